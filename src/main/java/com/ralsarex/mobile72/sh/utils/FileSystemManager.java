package com.ralsarex.mobile72.sh.utils;

import java.io.File;

import android.content.Context;

/** Where the app keeps its files. */
public class FileSystemManager {

	/** A folder for temporary files; the path ends with "/". */
	public static String getTemporaryPath(Context context) {
		File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir(), "temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
