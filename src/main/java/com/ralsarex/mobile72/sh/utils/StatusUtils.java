/*
 * Turns a failed request into one toast: Volley timeouts, lost connections and HTTP status codes
 * each get their own text, and anything else gets a generic one.
 */
package com.ralsarex.mobile72.sh.utils;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/** Tells the user why a request failed. */
public class StatusUtils {

	public static void handleError(VolleyError error, Context context) {
		String text;
		if (error instanceof TimeoutError) {
			text = "连接超时，请稍后重试";
		} else if (error instanceof NoConnectionError) {
			text = "网络连接失败，请检查网络";
		} else if (error != null && error.networkResponse != null) {
			text = "服务器错误(" + error.networkResponse.statusCode + ")";
		} else {
			text = "请求失败";
		}
		UIUtilities.showToast(context, text);
	}

	public static void handleOtherError(String message, Context context) {
		UIUtilities.showToast(context, StringUtil.isNullOrEmpty(message) ? "请求失败" : message);
	}
}
