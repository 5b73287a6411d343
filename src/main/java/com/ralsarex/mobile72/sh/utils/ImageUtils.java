package com.ralsarex.mobile72.sh.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Shows pictures from the web through the app's image loader. */
public class ImageUtils {

	private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private static final DisplayImageOptions IN_MEMORY = new DisplayImageOptions.Builder()
			.cacheInMemory(true).build();

	public static void displayWebImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, CACHED);
	}

	/** Like displayWebImage, keeping the picture in memory only. */
	public static void displayWebImage1(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, IN_MEMORY);
	}

	/** A user's picture; type is the user's kind, which the picture does not change. */
	public static void displayAvatar(String url, ImageView view, int type) {
		ImageLoader.getInstance().displayImage(url, view, CACHED);
	}

	public static void displayCacheInMemImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, IN_MEMORY);
	}
}
