/*
 * Shows one contact's detail screen and offers calling, texting and chat from it. onCreate reads
 * the contact passed in the launching intent and replaces it with the stored record for the same
 * id. It must set member and phone_num before initView and initData, because both read them. Grade
 * and class labels come from splitting the matching group's name at a hyphen.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.utils.ImageUtils;

import java.util.List;

public class ContactsMemberInfoActivity extends SchoolActivity{


	private LinearLayout title_left;
	private TextView clazz,grade;
	private LinearLayout im_layout;
	private TextView name_tv;
	ClazzWorkContact member;
	ImageView tel,message,im;
	String phone_num;
	private ImageView avatar_iv;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_info);
		member = (ClazzWorkContact) getIntent().getSerializableExtra("member");
		// The intent copy is swapped for the locally stored record, so a "member" extra must be
		// present and its id must exist in the store for the current account.
		member = getContact(member.id);
		// A missing number becomes "", so both click handlers only need one isEmpty check.
		phone_num = TextUtils.isEmpty(member.dn)?"":member.dn   ;
		
		// type stays null unless a non-empty "type" extra is passed.
		if(getIntent().getStringExtra("type") != null && !TextUtils.isEmpty(getIntent().getStringExtra("type"))){
			type = getIntent().getStringExtra("type");
		}
		
		
		initView();
		initData();

	}


	private void initData() {
		// Groups are looked up by the contact's class id. For a group named "Grade 3-Class 2" the
		// labels become "Grade 3" and "Class 2". A name with no hyphen throws at index 1 after
		// grade is already set, and the swallowed exception leaves the class label unchanged.
		List<ClazzWorkContactGroup> list = mDataSource.getGradeClassNamesGroupList(String.valueOf(member.classid));
		for(int i=0;i<list.size();i++){
			// Only a group whose id equals the contact's classid fills the labels; if several
			// match, the last one wins.
			if(member.classid == list.get(i).group_id){
				try {
					grade.setText(list.get(i).group_name.split("-")[0]);
					clazz.setText(list.get(i).group_name.split("-")[1]);
				} catch (Exception e) {
				}
			}
		}
	}


	private void initView() {
		grade = (TextView)findViewById(R.id.grade);
		clazz = (TextView)findViewById(R.id.clazz);
		avatar_iv = (ImageView) findViewById(R.id.avatar_iv);
		// The avatar URL is the contact's relative avatar_url appended to a fixed upload base, and
		// the contact's type is passed along with it.
		ImageUtils.displayAvatar("http://203.0.113.7/justtwonfs/manage/mms/upload"+member.avatar_url, avatar_iv, member.type);

		title_left = (LinearLayout) findViewById(R.id.title_left);
		im_layout = (LinearLayout) findViewById(R.id.im_layout);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText(member.name);
		tel = (ImageView)findViewById(R.id.tel);
		message = (ImageView)findViewById(R.id.message); 
		message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(phone_num)){
					Toast.makeText(ContactsMemberInfoActivity.this, "此用户没有电话号码！", 1000).show();
				}else{
					// An smsto: URI with an empty sms_body opens a messaging app addressed to the
					// contact, with no text filled in.
					Uri smsToUri = Uri.parse("smsto:"+ phone_num);  
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
					intent.putExtra("sms_body", "");  
					startActivity(intent);
				}
			}
		});
		im = (ImageView)findViewById(R.id.im);
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Teachers can open a chat only when the contact's userid does not start with "1"
				// (for example, 1024 does nothing). Parents can always open one, and any other
				// role gets no response.
				if(isTeacher() && !String.valueOf(member.userid).startsWith("1")){
					Intent intent = NewChatActivity.getIntent(ContactsMemberInfoActivity.this, member.id); 
					startActivity(intent);
				}else if(isParent()){
					Intent intent = NewChatActivity.getIntent(ContactsMemberInfoActivity.this, member.id); 
					startActivity(intent);
				}	

			}
		});  
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(phone_num)){
					Toast.makeText(ContactsMemberInfoActivity.this, "此用户没有电话号码！", 1000).show();
				}else{
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,  
							Uri.parse("tel:" + phone_num));  
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The lookup is scoped to the signed-in account's name, so the same id under another account
	 * is not found.
	 */
	private ClazzWorkContact getContact(long buddyId) {
		return mDataSource.getContactById(getAccountName(), buddyId);
	}

}
