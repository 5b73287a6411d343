/*
 * Shows a list of companion apps described by parallel string-array resources, split into an
 * installed and a not-installed section, each led by a text header row. getData builds one AppInfo
 * per resource entry and checks through PackageManager whether it is installed, showData orders
 * the entries into a mixed list of header strings and AppInfo objects, and AppListAdapter draws
 * each kind with its own row layout. Tapping an installed app runs a CheckPermissionTask before
 * start launches it, while tapping a missing app opens FindAppInfoActivity. The whole list is
 * rebuilt on each onResume so install state follows changes made while the fragment was hidden.
 */
package com.ralsarex.mobile72.sh.fragment.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.FindAppInfoActivity;
import com.ralsarex.mobile72.sh.data.AppInfo;
import com.ralsarex.mobile72.sh.data.RemoteErrorData;
import com.ralsarex.mobile72.sh.fragment.SchoolFragment;
import com.ralsarex.mobile72.sh.task.network.CheckPermissionTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;
import com.ralsarex.mobile72.sh.utils.FileUtil;
import com.ralsarex.mobile72.sh.utils.ImageUtils;
import com.ralsarex.mobile72.sh.utils.L;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FindFragment extends SchoolFragment {

	private ListView mList;
	/**
	 * When true, getData skips the entry named "E辅导". It starts true and is set to isTeacher()
	 * only after the first showData() in onActivityCreated, so that first list omits the entry and
	 * later rebuilds in onResume use the role value.
	 */
	private boolean isHas = true;

	private AppListAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mList = (ListView) findViewById(R.id.find_list);
		mAdapter = new AppListAdapter(showData());
		mList.setAdapter(mAdapter);
		isHas = isTeacher();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.find, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		// Replaces the adapter contents rather than appending, so apps installed or removed
		// meanwhile move to the right section; mAdapter exists because onActivityCreated runs
		// before onResume.
		mAdapter.add(showData(), false);
		super.onResume();
	}

	/**
	 * Because both sections are filled with add(0, …), each section is in reverse resource order,
	 * and because the installed block is prepended last it comes first. Example: A installed, B
	 * missing, C installed gives ["已安装应用", C, A, "未安装应用", B]. A section with no apps gets no
	 * header.
	 */
	private List<Object> showData() {
		List<AppInfo> list = getData();
		List<Object> showLst = new ArrayList<Object>();
		List<AppInfo> onList = new ArrayList<AppInfo>();
		List<AppInfo> unList = new ArrayList<AppInfo>();
		for (AppInfo info : list) {
			if (info.isExist()) {
				onList.add(0, info);
			} else {
				unList.add(0, info);
			}
		}
		if (unList.size() > 0) {
			showLst.addAll(0, unList);
			showLst.add(0, "未安装应用");
		}
		if (onList.size() > 0) {
			showLst.addAll(0, onList);
			showLst.add(0, "已安装应用");
		}
		return showLst;
	}

	/**
	 * The seven arrays are read by the same index, and the loop is bounded only by app_names, so
	 * every other array needs at least as many entries or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	private List<AppInfo> getData() {
		String[] app_names = getResources().getStringArray(R.array.app_name);
		String[] app_pack = getResources().getStringArray(R.array.app_package);
		String[] app_url = getResources().getStringArray(R.array.app_url);
		String[] app_img = getResources().getStringArray(R.array.app_img);
		String[] app_activity = getResources().getStringArray(
				R.array.app_activity);
		String[] app_introduct = getResources().getStringArray(
				R.array.app_description);
		String[] app_introImage = getResources().getStringArray(
				R.array.app1);

		List<AppInfo> list = new ArrayList();
		for (int i = 0; i < app_names.length; i++) {
			if (isHas && "E辅导".equals(app_names[i])) {
				continue;
			}
			AppInfo appInfo = new AppInfo();
			appInfo.setName(app_names[i]);
			appInfo.setPackage_name(app_pack[i]);
			appInfo.setFileurl(app_url[i]);
			appInfo.setImg(app_img[i]);
			appInfo.setIntroImage(app_introImage[i]);
			appInfo.setDescription(app_introduct[i]);
			appInfo.setStartActivity(app_activity[i]);

			// Install state is checked once per build; the list does not notice later changes
			// until the next rebuild.
			appInfo.setExist(checkAppIsExist(app_pack[i].toString()));
			list.add(appInfo);
		}

		return list;

	}

	@Override
	public void onDestroy() {
		mTaskManager.stopTask(CheckPermissionTask.class);
		super.onDestroy();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
	 * to false; flags 0 asks for basic package info only.
	 */
	private boolean checkAppIsExist(String name) {
		boolean isexist = false;
		try {
			PackageInfo packageinfo = getPackageManager().getPackageInfo(name,
					0);
			if (packageinfo != null) {
				isexist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isexist = false;
		}
		return isexist;

	}

	/**
	 * Starts the explicit component pack/plus with the account name under "usertel".
	 */
	private void start(String pack, String plus) {
		ComponentName componetName = new ComponentName(pack, plus);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("usertel", getAccountName());
		// Only an app signed with this app's key is handed the password.
		if (getPackageManager().checkSignatures(getActivity().getPackageName(), pack) == PackageManager.SIGNATURE_MATCH) {
			bundle.putString("pwd", getAccount().getAccountPassword());
		}
		intent.putExtras(bundle);
		intent.setComponent(componetName);
		getActivity().startActivity(intent);
	}

	private class AppListAdapter extends BaseAdapter {

		private List<Object> mData = new ArrayList<Object>();

		/**
		 * A null list becomes an empty one; otherwise the caller's list is held as is, so clear
		 * and add change that same list.
		 */
		public AppListAdapter(List<Object> data) {
			if (data == null) {
				mData = new ArrayList<Object>();
			} else {
				mData = data;
			}
		}

		public void clear() {
			mData.clear();
			notifyDataSetChanged();
		}

		/**
		 * With append false the old rows are dropped first; the list is then redrawn through
		 * notifyDataSetChanged.
		 */
		public void add(List<Object> data, boolean append) {
			if (!append) {
				mData.clear();
			}
			mData.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call whatever convertView holds, so a recycled header
		 * view is never bound as an app row or the reverse.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			final Object obj = getItem(position);
			if(obj instanceof String){
				convertView = LinearLayout.inflate(getSchoolActivity(),
						R.layout.find_list_item1, null);
				TextView txt = (TextView)convertView.findViewById(R.id.find_app_title);
				txt.setText(obj.toString());
			}
			if(obj instanceof AppInfo){
				convertView = LinearLayout.inflate(getSchoolActivity(),
						R.layout.find_list_item, null);
				final ViewHolder holder = new ViewHolder();
				holder.app_image = (ImageView) convertView
						.findViewById(R.id.app_image);
				holder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.downbtn = (Button) convertView.findViewById(R.id.btn_down);
				convertView.setTag(holder);
				

				// Captured at bind time and used by the click handler, so the button acts on the
				// install state from the last rebuild.
				final boolean app_isInstall = ((AppInfo) obj).isExist();
				ImageUtils.displayCacheInMemImage(((AppInfo)obj).getImg(), holder.app_image);
				holder.app_name.setText(((AppInfo)obj).getName());

				if (app_isInstall) {
					holder.downbtn.setText(R.string.app_start);
				} else {
					holder.downbtn.setText(R.string.download);
				}
				String fileURL = URLDecoder.decode(((AppInfo)obj).getFileurl());
				FileUtil.doesExisted(mSchoolApp
						.getWorkspaceDownload().getAbsolutePath(),
						((AppInfo)obj).getName() + "."
								+ FileUtil.getFileExtension(fileURL));
				holder.downbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For installed apps only the names "E辅导" and "宝宝直通车" do anything; they
						// send permission checks with 2 and 1 respectively, and the app is
						// launched only from onSucceed, while a failure goes to onRequestFail.
						if (app_isInstall) {
							if ("E辅导".equals(((AppInfo) obj).getName())) {
								CheckPermissionTask checkTask = new CheckPermissionTask(
										RequestUtils
												.createCheckPermissionParams(2)) {

									@Override
									protected void onFailed(Exception e) {
										L.w(this, "CheckPermissionTask  error");
										onRequestFail(new RemoteErrorData(e));
									}

									@Override
									protected void onSucceed(
											com.ralsarex.mobile72.sh.data.Result result) {
										start(((AppInfo) obj)
												.getPackage_name(),
												((AppInfo) obj)
														.getStartActivity());
									}

								};
								checkTask.execute();
							}
							if ("宝宝直通车".equals(((AppInfo) obj).getName())) {
								CheckPermissionTask checkTask = new CheckPermissionTask(
										RequestUtils
												.createCheckPermissionParams(1)) {

									@Override
									protected void onFailed(Exception e) {
										L.w(this, "CheckPermissionTask  error");
										onRequestFail(new RemoteErrorData(e));
									}

									@Override
									protected void onSucceed(
											com.ralsarex.mobile72.sh.data.Result result) {
										start(((AppInfo) obj)
												.getPackage_name(),
												((AppInfo) obj)
														.getStartActivity());
									}

								};
								checkTask.execute();
							}
						} else {
							// Apps that are not installed open the detail screen with the full
							// AppInfo.
							FindAppInfoActivity.start(getActivity(),
									((AppInfo) obj));
						}

					}
				});

			}

			return convertView;
		}

	}

	private class ViewHolder {
		public ImageView app_image;
		public TextView app_name;
		public Button downbtn;
	}

}
