/*
 * Base screen that takes the app's data source, task manager and account manager in onCreate. It
 * listens for task results only between onResume and onPause, so onUpdate runs only while the
 * screen is in front. Subclasses override onUpdate and pass failed results to onRequestFail.
 */
package com.ralsarex.mobile72.sh.activity.base;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import com.ralsarex.mobile72.sh.app.AccountManager;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.RemoteErrorData;
import com.ralsarex.mobile72.sh.datasource.DataSource;
import com.ralsarex.mobile72.sh.task.TaskManager;
import com.ralsarex.mobile72.sh.utils.StatusUtils;

/** A screen that hears the task manager's results while it is shown. */
public class SchoolActivity extends BaseActivity implements TaskManager.DataUpdateListener {

	protected DataSource mDataSource;
	protected TaskManager mTaskManager;
	protected AccountManager mAccountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataSource = mApp.getDataSource();
		mTaskManager = mApp.getTaskManager();
		mAccountManager = mApp.getAccountManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so a paused screen gets no updates.
		mTaskManager.registerDataListener(this);
	}

	@Override
	protected void onPause() {
		mTaskManager.unregisterDataListener(this);
		super.onPause();
	}

	public Account getAccount() {
		return getCurAccount();
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}

	public boolean isParent() {
		Account account = getAccount();
		return account != null && account.isParent();
	}

	/** Shows a dialog fragment of this class, once. */
	public void showDialog(Class<? extends DialogFragment> clazz) {
		// The class name is the tag, so at most one dialog of each class is shown. newInstance
		// needs a public no-argument constructor, and its failure is rethrown as
		// IllegalArgumentException.
		String tag = clazz.getName();
		if (getFragmentManager().findFragmentByTag(tag) != null) {
			return;
		}
		try {
			clazz.newInstance().show(getFragmentManager(), tag);
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void dismissDialog(Class<? extends DialogFragment> clazz) {
		Fragment dialog = getFragmentManager().findFragmentByTag(clazz.getName());
		// dismissAllowingStateLoss lets this run even after the activity's state has been saved.
		if (dialog instanceof DialogFragment) {
			((DialogFragment) dialog).dismissAllowingStateLoss();
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
	}

	/** Shows why a request failed. */
	public void onRequestFail(BaseData data) {
		// Only a RemoteErrorData carries a message; any other data, null included, passes null to
		// StatusUtils.
		String message = data instanceof RemoteErrorData ? ((RemoteErrorData) data).getMessage() : null;
		StatusUtils.handleOtherError(message, this);
	}
}
