/*
 * Gives the main screen's tabs shared helpers: the app's task manager, the default account and its
 * role, and pass-throughs to the host SchoolActivity. The fragment is the task manager's data
 * listener only while resumed: registration starts in onResume and ends in onPause. Subclasses
 * override onUpdate to react to the results it receives in that window.
 */
package com.ralsarex.mobile72.sh.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.task.TaskManager;

/** A tab of the main screen; it hears the task manager's results while it is shown. */
public class SchoolFragment extends Fragment implements TaskManager.DataUpdateListener {

	/**
	 * Read when the fragment is constructed, so the SchoolApp instance must already exist by the
	 * time a tab is created.
	 */
	protected SchoolApp mSchoolApp = SchoolApp.getInstance();
	protected TaskManager mTaskManager = mSchoolApp.getTaskManager();

	@Override
	public void onResume() {
		super.onResume();
		mTaskManager.registerDataListener(this);
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so a paused tab never gets
		// onUpdate calls.
		mTaskManager.unregisterDataListener(this);
		super.onPause();
	}

	public View findViewById(int id) {
		// getView() is null before onCreateView returns and after the view is destroyed, so call
		// this only while the view exists.
		return getView().findViewById(id);
	}

	public SchoolActivity getSchoolActivity() {
		// The cast holds only when the host activity is a SchoolActivity, and the failure and
		// dialog helpers below depend on it.
		return (SchoolActivity) getActivity();
	}

	public Account getAccount() {
		return mSchoolApp.getDefaultAccount();
	}

	public String getAccountName() {
		Account account = getAccount();
		return account == null ? null : account.getAccountName();
	}

	public boolean isTeacher() {
		Account account = getAccount();
		// With no default account, getAccountName returns null and both role checks return false.
		return account != null && account.isTeacher();
	}

	public boolean isParent() {
		Account account = getAccount();
		return account != null && account.isParent();
	}

	public PackageManager getPackageManager() {
		return getActivity().getPackageManager();
	}

	public Context getApplicationContext() {
		return mSchoolApp;
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
	}

	public void onRequestFail(BaseData data) {
		getSchoolActivity().onRequestFail(data);
	}

	public void showDialog(Class<? extends DialogFragment> clazz) {
		getSchoolActivity().showDialog(clazz);
	}

	public void dismissDialog(Class<? extends DialogFragment> clazz) {
		getSchoolActivity().dismissDialog(clazz);
	}
}
