package com.ralsarex.mobile72.sh.task;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.http.ParamItem;
import com.ralsarex.mobile72.sh.http.WDJsonObjectMultipartRequest;
import com.ralsarex.mobile72.sh.http.WDJsonObjectRequest;

/**
 * Posts its command with the params Bundle and the account's token to the server. A reply with
 * ret 0 is read with Gson into T, taken from the generic superclass; any other ret fails with the
 * reply's msg. A param holding the path of a local file goes as a file part.
 */
public abstract class AbstractAsyncRequestTask<T> implements IManageableTask {

	protected final Bundle mParams;
	private RequestManager mManager;
	private Request<JSONObject> mRequest;
	private volatile boolean mStopped;
	private boolean mSucceed;

	public AbstractAsyncRequestTask(Bundle params) {
		mParams = params == null ? new Bundle() : params;
	}

	/** The commandtype the server knows this task by. */
	protected abstract String getCommand();

	protected abstract void onSucceed(T result);

	protected abstract void onFailed(Exception e);

	protected String getUrl() {
		return Consts.SERVER_URL;
	}

	/** Whether the account's token goes along; false only before login. */
	protected boolean needToken() {
		return true;
	}

	/**
	 * Sends the request; the outcome comes on the main thread. A task that no manager keeps yet
	 * is kept by the TaskManager's, so its stopTask and stopAll stop it.
	 */
	public void execute() {
		if (mManager == null && TaskManager.getInstance() != null) {
			TaskManager.getInstance().getManager().manageTask(this);
		}
		mRequest = createRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				deliver(response, null);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				deliver(null, error);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(mRequest, getClass().getName());
	}

	/** Sends the request and waits; the outcome comes on the caller's thread, not the main one. */
	public void syncExecute() {
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		mRequest = createRequest(future, future);
		future.setRequest(mRequest);
		BaseApplication.getInstance().addToRequestQueue(mRequest, getClass().getName());
		try {
			deliver(future.get(), null);
		} catch (InterruptedException e) {
			deliver(null, e);
		} catch (ExecutionException e) {
			deliver(null, e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
		}
	}

	public boolean isSucceed() {
		return mSucceed;
	}

	@Override
	public void stop() {
		mStopped = true;
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	@Override
	public void setManager(RequestManager manager) {
		mManager = manager;
	}

	private Request<JSONObject> createRequest(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();
		List<ParamItem> items = new ArrayList<ParamItem>();
		boolean multipart = false;
		params.put("commandtype", getCommand());
		items.add(new ParamItem("commandtype", getCommand(), ParamItem.TYPE_TEXT));
		for (String key : mParams.keySet()) {
			Object value = mParams.get(key);
			String text = value == null ? null : String.valueOf(value);
			if (text == null) {
				continue;
			}
			File file = new File(text);
			if (text.startsWith("/") && file.isFile()) {
				multipart = true;
				items.add(new ParamItem(key, file, ParamItem.TYPE_FILE));
			} else {
				params.put(key, text);
				items.add(new ParamItem(key, text, ParamItem.TYPE_TEXT));
			}
		}
		if (multipart) {
			return new WDJsonObjectMultipartRequest(getUrl(), Method.POST, items, needToken(),
					listener, errorListener);
		}
		return new WDJsonObjectRequest(getUrl(), Method.POST, params, needToken(), listener,
				errorListener);
	}

	private void deliver(JSONObject response, Exception error) {
		if (mManager != null) {
			mManager.finished(this);
		}
		if (mStopped) {
			return;
		}
		if (error != null) {
			onFailed(error);
			return;
		}
		if (response.optInt("ret", -1) != 0) {
			onFailed(new Exception(response.optString("msg", "请求失败")));
			return;
		}
		T result;
		try {
			result = new Gson().fromJson(response.toString(), resultType());
		} catch (RuntimeException e) {
			onFailed(e);
			return;
		}
		mSucceed = true;
		onSucceed(result);
	}

	/** T as the subclass fixed it. */
	private Type resultType() {
		Class<?> clazz = getClass();
		while (clazz != null) {
			Type type = clazz.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (!(argument instanceof TypeVariable)) {
					return argument;
				}
			}
			clazz = clazz.getSuperclass();
		}
		return Object.class;
	}
}
