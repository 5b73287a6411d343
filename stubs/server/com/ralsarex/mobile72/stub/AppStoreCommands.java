/*
 * Stands in for the app store's server: the app detail (Consts.SERVER_AppDetailInfo) and ordering
 * and cancelling (Consts.SERVER_appCompanyGrant), on the apps under "apps" in data.json. It is also
 * the store's billing stand-in: a free entry (inapp_mode "0") is granted, a priced one is refused
 * as unpaid unless a test marked it paid for that user with markPaid.
 */
package com.ralsarex.mobile72.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AppStoreCommands {

	private static StubServer sServer;

	static void register(final StubServer server) {
		sServer = server;
		server.registerPath("/appstore/api/appDetailInfo", call -> {
			JsonObject user = call.user();
			JsonObject app = app(call.param("id"));
			if (app == null) {
				return StubServer.fail("该应用不存在或已下架");
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : app.getAsJsonArray("entries")) {
				JsonObject entry = e.getAsJsonObject().deepCopy();
				JsonElement ordered = entry.remove("ordered_by");
				entry.remove("paid_by");
				boolean mine = ordered != null && ordered.getAsJsonArray().contains(user.get("userid"));
				entry.addProperty("order_mode", mine ? "1" : "0");
				entry.addProperty("openid", "oid-" + user.get("userid").getAsString());
				data.add(entry);
			}
			JsonObject o = StubServer.ok();
			o.add("data", data);
			return o;
		});
		server.registerPath("/appstore/api/companyAppGrant", call -> {
			JsonElement userid = call.user().get("userid");
			JsonObject entry = entry(call.param("id"));
			if (entry == null) {
				return StubServer.fail("该应用不存在或已下架");
			}
			JsonArray ordered = array(entry, "ordered_by");
			JsonObject o = StubServer.ok();
			if ("1".equals(call.param("type"))) {
				if (ordered.contains(userid)) {
					return StubServer.fail("您已开通该应用");
				}
				if (!"0".equals(entry.get("inapp_mode").getAsString())
						&& !array(entry, "paid_by").contains(userid)) {
					return StubServer.fail("订购未成功：该应用需付费，尚未完成支付");
				}
				ordered.add(userid);
				o.addProperty("msg", "开通成功");
			} else {
				if (!ordered.remove(userid)) {
					return StubServer.fail("您尚未开通该应用");
				}
				o.addProperty("msg", "退订成功");
			}
			return o;
		});
	}

	/** The billing stand-in's record of a payment: that user has paid for that entry. */
	public static void markPaid(String account, String entryId) {
		synchronized (sServer) {
			for (JsonElement u : sServer.state().getAsJsonArray("users")) {
				if (account.equals(u.getAsJsonObject().get("account").getAsString())) {
					array(entry(entryId), "paid_by").add(u.getAsJsonObject().get("userid"));
				}
			}
		}
	}

	private static JsonObject app(String id) {
		for (JsonElement a : sServer.state().getAsJsonArray("apps")) {
			if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
				return a.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject entry(String id) {
		for (JsonElement a : sServer.state().getAsJsonArray("apps")) {
			for (JsonElement e : a.getAsJsonObject().getAsJsonArray("entries")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonArray array(JsonObject entry, String key) {
		if (!entry.has(key)) {
			entry.add(key, new JsonArray());
		}
		return entry.getAsJsonArray(key);
	}
}
