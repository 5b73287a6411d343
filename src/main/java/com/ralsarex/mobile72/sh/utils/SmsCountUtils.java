package com.ralsarex.mobile72.sh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralsarex.mobile72.sh.data.SmsCount;

/**
 * Keeps two message counts per account and month: the last one fetched and the one the user has
 * seen ("old"). Their difference marks new messages.
 */
public class SmsCountUtils {

	private static SmsCountUtils sInstance;

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final Gson mGson = new Gson();

	private SmsCountUtils(Context context) {
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences("sms_count",
				Context.MODE_PRIVATE);
	}

	/** The one instance of the running application. */
	public static synchronized SmsCountUtils getinstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new SmsCountUtils(context);
		}
		return sInstance;
	}

	public SmsCount getCountOld(String account, String month) {
		return read("old_" + account + "_" + month);
	}

	public SmsCount getCountLasted(String account, String month) {
		return read("lasted_" + account + "_" + month);
	}

	/** Stores count as the seen one when old is true, else as the last fetched one. */
	public void setCountLasted(boolean old, String account, String month, SmsCount count) {
		mPrefs.edit().putString((old ? "old_" : "lasted_") + account + "_" + month,
				mGson.toJson(count)).apply();
	}

	/** How many more messages of each kind lasted holds than old. */
	public static SmsCount.SmsCountDelta compare(SmsCount old, SmsCount lasted) {
		SmsCount.SmsCountDelta delta = new SmsCount.SmsCountDelta();
		delta.homemsg_delta = lasted.homemsg - old.homemsg;
		delta.jobmsg_delta = lasted.jobmsg - old.jobmsg;
		delta.notice_delta = lasted.notice - old.notice;
		delta.score_delta = lasted.score - old.score;
		delta.safemsg_delta = lasted.safemsg - old.safemsg;
		return delta;
	}

	private SmsCount read(String key) {
		String json = mPrefs.getString(key, null);
		return json == null ? new SmsCount() : mGson.fromJson(json, SmsCount.class);
	}
}
