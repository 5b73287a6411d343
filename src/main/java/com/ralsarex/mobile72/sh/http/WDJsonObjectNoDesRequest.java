package com.ralsarex.mobile72.sh.http;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/** The same form request, for the servers whose replies come as plain JSON. */
public class WDJsonObjectNoDesRequest extends WDJsonObjectRequest {

	public WDJsonObjectNoDesRequest(String url, int method, Map<String, String> params,
			boolean needToken, Listener<JSONObject> listener, ErrorListener errorListener) {
		super(url, method, params, needToken, listener, errorListener);
	}
}
