/*
 * Shows the signed-in user's profile and lets them pick which class the account works with.
 * onCreate binds the views, then initData fetches the user from the network and saves it to the
 * "user" file in app storage. The task manager then reports code 58 to onUpdate, which reads that
 * file back and calls initView. initView builds the class list and the spinner from the account.
 * If the account has never synced its classes, syncTeacherClass requests them, onUpdate code 2
 * starts SaveTask, and SaveTask rebuilds the list and spinner once the classes are stored.
 */
package com.ralsarex.mobile72.sh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.ListTeacherClass;
import com.ralsarex.mobile72.sh.data.ParentClass;
import com.ralsarex.mobile72.sh.data.TeacherClass;
import com.ralsarex.mobile72.sh.data.User;
import com.ralsarex.mobile72.sh.data.adapter.MyAdapter;
import com.ralsarex.mobile72.sh.data.adapter.UserClassListAdapter;
import com.ralsarex.mobile72.sh.data.adapter.UserClassListAdapter.UserClass;
import com.ralsarex.mobile72.sh.task.network.GetUserInfoTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;
import com.ralsarex.mobile72.sh.utils.FileUtil;
import com.ralsarex.mobile72.sh.utils.ImageUtils;
import com.ralsarex.mobile72.sh.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends SchoolActivity{
    RelativeLayout r4;
	RelativeLayout r5;
	RelativeLayout r6;
	RelativeLayout r_parent;
	TextView p_classname;
	TextView name_tv;
	private Animation mRotateUpAnima;
    private Animation mRotateDownAnima;
	
    private UserClassListAdapter mAdapter;
    
    /**
     * Saves the tapped entry as the account's current class through updateWidget; the grade,
     * school and class labels are left unchanged.
     */
    private OnItemClickListener mOnItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            UserClass user = mAdapter.getItem(position);
            updateWidget(user);
        }
    };
    private OnDismissListener mOnDismiss = new OnDismissListener() {

        @Override
        public void onDismiss() {
        }
    };
	RelativeLayout r_jifen;
	TextView tv_sex;
	TextView tv_grade;
	TextView tv_school;
	TextView tv_jifen;
	ImageView iv_photo;
	Spinner spinner;
	List<UserClass> userClass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		r4=(RelativeLayout) findViewById(R.id.r4);
		r5=(RelativeLayout) findViewById(R.id.r5);
		r6=(RelativeLayout) findViewById(R.id.r6);
		r_parent=(RelativeLayout) findViewById(R.id.r_parent);
		p_classname=(TextView) findViewById(R.id.p_classname);
		name_tv=(TextView) findViewById(R.id.name_tv);
		// The name comes straight from the account, so it shows before the network request
		// finishes.
		name_tv.setText(getAccount().getUserName().toString());
		
		
		  mRotateUpAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_up);
	        mRotateDownAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_down);
	        mAdapter = new UserClassListAdapter(this);

		
		r_jifen=(RelativeLayout) findViewById(R.id.r7);
		tv_sex=(TextView) findViewById(R.id.sex);
		tv_grade=(TextView) findViewById(R.id.grade);
		tv_school=(TextView) findViewById(R.id.school);
		tv_jifen=(TextView) findViewById(R.id.jifen);
		iv_photo=(ImageView) findViewById(R.id.photo);
		spinner=(Spinner) findViewById(R.id.spinner);
		userClass=new ArrayList<UserClass>();
		
		// The grade label, the school label and the parent class row are all just larger tap
		// targets that open the spinner's dropdown.
		tv_grade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
		});
		
		tv_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
		});
		
		r_parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
		});
		
		// Keeps the account and the labels in step with the spinner. Positions index userClass,
		// the same list MyAdapter shows. For a teacher, a name such as "A-3-2" splits on '-' into
		// school "A" and grade "3". A parent sees the clazzname field instead.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				System.out.println(userClass.get(position).toString());
				Account account = getAccount();
		        account.setClassId(userClass.get(position).id);
		        account.setClassName(userClass.get(position).name);
				if (isTeacher()) {
					tv_grade.setText(userClass.get(position).name.split("-")[1]);
					tv_school.setText(userClass.get(position).name.split("-")[0]);
				}else{
					p_classname.setText(userClass.get(position).clazzname);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Starts the network load; the rest of the screen fills in only after it succeeds.
		initData();
	}
	private void initData(){
		GetUserInfoTask getUserInfo=new GetUserInfoTask(RequestUtils.createLoginClazzWorkParams("")) {
			@Override
			protected void onFailed(Exception e) {
				L.e(this, "GetUserInfoTask is fail");
				L.e(this, e);
				Toast.makeText(UserInfoActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			protected void onSucceed(User result) {
				L.e(this, "GetUserInfoTask is success");
				// The user is written to disk before code 58 is posted because the code-58 branch
				// of onUpdate and initView read the user back from this file rather than from the
				// result.
				FileUtil.saveUser(result,getFilesDir() + "/user");
				getTaskManager().updateResult(58, null, true);
			}
		};
		getUserInfo.execute();
	}
	/**
	 * Expects the "user" file to exist already. If loadUser returns null, the avatar, sex and
	 * points are left as they are.
	 */
	private void initView(){
		System.out.println("initView..........");
		loadUserClass();
		initSpinner();
		User user = FileUtil.loadUser(getFilesDir() + "/user");
		if (user != null) {
			ImageUtils.displayAvatar(user.profile_url, iv_photo,user.type);
			tv_sex.setText(user.sex);
			user.toString();
		}
		// The points row is shown only to teachers. Its text is set only when the stored user has
		// a non-null integral.
		if (isTeacher()) {
			r_jifen.setVisibility(View.VISIBLE);
			if (user != null && user.integral!=null) {
				tv_jifen.setText(user.integral);
			}
		}
		iv_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToAvatarSettingActivity();
			}
		});
	}

	/**
	 * This local MyAdapter hides the mAdapter field, so the spinner and the item-click listener
	 * use different adapters.
	 */
	private void initSpinner(){
		System.out.println("initSpinner..........");
		MyAdapter mAdapter = new MyAdapter(this, userClass);
		spinner.setAdapter(mAdapter);
		if (getAccount().getClassName()!=null) {
			// The loop does not stop at the first match, so with duplicate class names the last
			// match sets the selection and labels.
			for (int i=0;i<userClass.size();i++) {
				if (getAccount().getClassName().equals(userClass.get(i).name)) {
					spinner.setSelection(i);
					if (isTeacher()) {
						tv_grade.setText(userClass.get(i).name.split("-")[1]);
						tv_school.setText(userClass.get(i).name.split("-")[0]);
					} else {
						p_classname.setText(userClass.get(i).clazzname);
					}
				}
			}
		}
	}
	private void syncTeacherClass() {
        mTaskManager.getTeacherClass();
    }
	/**
	 * Rebuilds userClass from the account's stored classes and shows the teacher rows or the
	 * parent row. A user who is neither teacher nor parent gets an empty list.
	 */
	private void loadUserClass() {
        userClass.clear();
        if (isTeacher()) {
        	r4.setVisibility(View.VISIBLE);
        	r5.setVisibility(View.VISIBLE);
        	r6.setVisibility(View.VISIBLE);
        	r_parent.setVisibility(View.GONE);
            // A last-sync value of 0 means no classes are stored yet. The list stays empty for
            // now, and SaveTask calls this method again after the fetched classes are saved.
            if (getAccount().getLastSyncTeacherClass() == 0) {
                syncTeacherClass();
            } else {
                TeacherClass[] teacherClass = getAccount().getTeacherClass();
                for (TeacherClass tc: teacherClass) {
                    System.out.println(tc.getName());
                	UserClass uc=new UserClass();
                	uc.id=tc.getId();
                	uc.name=tc.getName();
                	// A third '-' part becomes the class label; a name without one is its own label.
                	String[] parts = tc.getName().split("-");
                	uc.clazzname = parts.length > 2 ? parts[2] : tc.getName();
                	userClass.add(uc);
                }
            }
        } else if (isParent()) {
        	r4.setVisibility(View.GONE);
        	r5.setVisibility(View.GONE);
        	r6.setVisibility(View.GONE);
        	r_parent.setVisibility(View.VISIBLE);
            // Parents use the same sync timestamp and the same fetch as teachers.
            if (getAccount().getLastSyncTeacherClass() == 0) {
                syncTeacherClass();
            } else {
                ParentClass[] parentClass = getAccount().getParentClass();
                for (ParentClass tc: parentClass) {
                	UserClass uc=new UserClass();
                	uc.id=tc.getClassId();
                	uc.name=tc.getClassName();
                	// Parent classes have one name, so it serves both as the match key and as the
                	// label.
                	uc.clazzname=tc.getClassName();
                	userClass.add(uc);
                }
            }
        }

    }
    
    
    private void updateWidget(UserClass user) {
        Account account = getAccount();
        account.setClassId(user.id);
        account.setClassName(user.name);
    }
	private void sendToAvatarSettingActivity() {
		showChoseImageDialog();
	}
	/**
	 * Offers the takePhoto_method choices; picking one starts the avatar photo screen with the
	 * chosen index as "type".
	 */
	private void showChoseImageDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.takePhoto_method));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.avatar_up).setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("com.ralsarex.mobile72.sh.photo.avatar");
				intent.putExtra("type", which);
				// Only the first two choices start the screen, with request code 2; any other
				// index is ignored.
				switch (which) {
				case 0:
				case 1:
					startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
			}
		}).create().show();
	}
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		Log.e("***********", "onUpdate==========="+what);
		// Code 2 is the reply to syncTeacherClass; a failure is swallowed by the empty
		// onGetTeacherClassFail.
		if (what == 2) {
            if (successed) {
                onGetTeacherClassSucced(data);
            } else {
                onGetTeacherClassFail();
            }
        }
		// Code 58 follows the user-info load. Both image caches are cleared first, so the avatar
		// is fetched again instead of being served from cache.
		if (what== 58) {
			if (successed) {
				ImageLoader.getInstance().clearMemoryCache();
		        ImageLoader.getInstance().clearDiscCache();
				User mUser = FileUtil.loadUser(getFilesDir() + "/user");
				if (mUser != null) {
					ImageUtils.displayAvatar(mUser.profile_url, iv_photo,mUser.type);
				}
				initView();
			}else{
				onRequestFail(data);
			}
			
		}
   }
    
    private void onGetTeacherClassSucced(BaseData data) {
        // Expects the code-2 payload to be a ListTeacherClass.
        ListTeacherClass list = (ListTeacherClass) data;
        new SaveTask(list.getTeacherClass()).execute();
    }
    
    private void onGetTeacherClassFail() {
    }
    
    /**
     * Stores fetched teacher classes off the UI thread, then redraws the class picker.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        
        private List<TeacherClass> list;
        
        public SaveTask(List<TeacherClass> list) {
            this.list = list;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The sync time is recorded only after the insert succeeds, so a failed save leaves
            // the account looking unsynced and the next loadUserClass fetches again.
            boolean succed = mDataSource.insertTeacherClass(getAccount().getAccountName(), list);
            if (succed) {
                mDataSource.updateAccountSyncTeacherClassTime(getAccount().getAccountName(),
                        System.currentTimeMillis());
                mAccountManager.sync(false);
            }
            return succed;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread; on failure the list and spinner keep their earlier, possibly
            // empty, contents.
            if (result) {
                loadUserClass();
                initSpinner();
            }
        }
        
    }

}
