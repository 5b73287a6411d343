package com.ralsarex.mobile72.sh.app;

import java.util.ArrayList;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.Person;

/** The app's request queue, image loader, default account and preferences. */
public class BaseApplication extends Application {

	private static BaseApplication sInstance;

	/** Set for a guest, who may look but not order or open apps. */
	public boolean isNoLogin;

	protected AccountManager mAccountManager;
	private RequestQueue mRequestQueue;
	private ArrayList<Person> mTempSelectPersons;

	public static BaseApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mRequestQueue = Volley.newRequestQueue(this);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public void cancelPendingRequests(String tag) {
		mRequestQueue.cancelAll(tag);
	}

	public Account getDefaultAccount() {
		return mAccountManager == null ? null : mAccountManager.getDefaultAccount();
	}

	public SharedPreferences getSp() {
		return getSharedPreferences("school", Context.MODE_PRIVATE);
	}

	/** The persons last picked for a temporary group, handed from the picker to its caller. */
	public ArrayList<Person> getTempSelectPersons() {
		return mTempSelectPersons;
	}

	public void setTempSelectPersons(ArrayList<Person> persons) {
		mTempSelectPersons = persons;
	}
}
