/*
 * Receiver that, on each broadcast it gets, logs a line and calls getAVATAR_chage on the
 * application-wide TaskManager.
 */
package com.ralsarex.mobile72.sh.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.task.TaskManager;

public class SmsBroadCastReceiver extends BroadcastReceiver implements
		TaskManager.DataUpdateListener, Consts.DATA_TYPE {

	/**
	 * The task manager comes from the SchoolApp singleton rather than the given context, and the
	 * intent is not read.
	 */
	public void onReceive(Context context, Intent intent) {

		Log.e("", "SmsBroadCastReceiver===========");
		SchoolApp mApp = SchoolApp.getInstance();
		TaskManager mTaskManager = mApp.getTaskManager();
		mTaskManager.getAVATAR_chage();

	}

	/**
	 * Required by DataUpdateListener; task updates cause no action.
	 */
	@Override
	public void onUpdate(int taskId, BaseData data, boolean successed) {

	}

}
