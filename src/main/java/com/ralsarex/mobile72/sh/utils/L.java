package com.ralsarex.mobile72.sh.utils;

import android.util.Log;

/** Logs under the simple class name of the object that logs. */
public class L {

	private static String tag(Object who) {
		return who == null ? "school" : who.getClass().getSimpleName();
	}

	public static void d(Object who, String msg) {
		Log.d(tag(who), msg);
	}

	public static void w(Object who, String msg) {
		Log.w(tag(who), msg);
	}

	public static void e(Object who, String msg) {
		Log.e(tag(who), msg);
	}

	public static void e(Object who, Throwable e) {
		Log.e(tag(who), String.valueOf(e), e);
	}
}
