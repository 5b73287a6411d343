package com.ralsarex.mobile72.sh.utils;

import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Installed apps: whether one is there, and starting it with parameters. */
public class Utils {

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the package's launch activity with the params as string extras. */
	public static void runAppByParam(Context context, String packageName,
			Map<String, Object> params) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent == null) {
			UIUtilities.showToast(context, "无法启动该应用");
			return;
		}
		start(context, intent, params);
	}

	/** Starts the given activity of the package with the params as string extras. */
	public static void runAppByParam(Context context, String packageName,
			String className, Map<String, Object> params) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(packageName, className);
		start(context, intent, params);
	}

	private static void start(Context context, Intent intent,
			Map<String, Object> params) {
		for (Map.Entry<String, Object> param : params.entrySet()) {
			intent.putExtra(param.getKey(), String.valueOf(param.getValue()));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
