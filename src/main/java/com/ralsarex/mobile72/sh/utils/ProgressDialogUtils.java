/*
 * Keeps at most one ProgressDialog in a static field; showing another first dismisses and drops
 * the current one.
 */
package com.ralsarex.mobile72.sh.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time. */
public class ProgressDialogUtils {

	private static ProgressDialog sDialog;

	public static void showProgressDialog(String message, Context context, boolean cancelable) {
		dismissProgressBar();
		sDialog = new ProgressDialog(context);
		sDialog.setMessage(message);
		sDialog.setCancelable(cancelable);
		sDialog.show();
	}

	public static void dismissProgressBar() {
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				try {
					sDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// its window is gone with its activity
				}
			}
			// Cleared even if the dialog was already hidden, so a second call does nothing and the
			// field no longer holds the dialog.
			sDialog = null;
		}
	}
}
