/*
 * Sends a POST through WDJsonObjectRequest on the app's Volley queue to the test server after a
 * parent account signs in. It checks the user info that comes back.
 */
package com.ralsarex.mobile72.sh.http;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.ServerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class WDJsonObjectRequestTest {

	@Test
	public void postReachesTheServerThroughTheProxyWithTheToken() {
		ServerTestSupport.signIn("13900000002");
		// Holds either the JSON reply or the VolleyError, whichever listener fires first. The wait
		// loop stops once it is set.
		final AtomicReference<Object> reply = new AtomicReference<Object>();
		Map<String, String> params = new HashMap<String, String>();
		// "getUserInfo" is the command the server answers. With the parent signed in, it reports
		// ret 0 and user type 2.
		params.put("commandtype", "getUserInfo");
		// The last argument, "test", is the tag the request is queued under.
		SchoolApp.getInstance().addToRequestQueue(new WDJsonObjectRequest(Consts.SERVER_URL,
				Method.POST, params, true, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						reply.set(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						reply.set(error);
					}
				}), "test");
		ServerTestSupport.idleUntil(() -> reply.get() != null);
		// If the error listener fired instead, this cast throws and the test fails on the error
		// object.
		JSONObject user = (JSONObject) reply.get();
		assertEquals(0, user.optInt("ret"));
		assertEquals(2, user.optInt("type"));
	}
}
