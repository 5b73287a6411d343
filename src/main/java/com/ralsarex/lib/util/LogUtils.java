/*
 * Sends every message to android.util.Log at error, verbose, debug or info level, always under the
 * one fixed tag.
 */
package com.ralsarex.lib.util;

import android.util.Log;

/** Logs under one tag. */
public class LogUtils {

	private static final String TAG = "school";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
