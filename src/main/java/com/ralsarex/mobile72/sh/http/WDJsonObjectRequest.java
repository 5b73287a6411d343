/*
 * A Volley request that sends a form-encoded parameter map and, on success, hands the reply to its
 * listener as a JSONObject. The parameter map is fixed at construction. The token is looked up
 * each time the params are built, so it matches the default account at send time.
 */
package com.ralsarex.mobile72.sh.http;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.Account;

/**
 * Posts its params as a form and delivers the reply as a JSONObject. With needToken the signed-in
 * account's token goes along, so the server knows the user.
 */
public class WDJsonObjectRequest extends Request<JSONObject> {

	private final Map<String, String> mParams;
	private final boolean mNeedToken;
	private final Listener<JSONObject> mListener;

	public WDJsonObjectRequest(String url, int method, Map<String, String> params,
			boolean needToken, Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		// Null params become an empty map, so getParams always has a map to copy.
		mParams = params == null ? new HashMap<String, String>() : params;
		mNeedToken = needToken;
		mListener = listener;
	}

	/** The account's token when the request needs it, else null. */
	protected String getToken() {
		if (!mNeedToken || BaseApplication.getInstance() == null) {
			return null;
		}
		Account account = BaseApplication.getInstance().getDefaultAccount();
		return account == null ? null : account.getToken();
	}

	@Override
	protected Map<String, String> getParams() {
		// Working on a copy leaves mParams unchanged. When a token exists, it overwrites any token
		// key the caller supplied.
		Map<String, String> params = new HashMap<String, String>(mParams);
		String token = getToken();
		if (token != null) {
			params.put("token", token);
		}
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and defaults to UTF-8. A body that is
			// not a JSON object becomes a ParseError, which goes to the error listener instead.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
