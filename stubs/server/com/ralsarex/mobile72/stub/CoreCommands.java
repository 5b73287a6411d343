/*
 * Stands in for the main service's core commands (login, user, classes, messages, albums,
 * templates, class-work groups) on the stub server's in-memory state.
 */
package com.ralsarex.mobile72.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CoreCommands {

	static void register(final StubServer server) {
		server.register("login", call -> {
			for (JsonElement e : server.state().getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.get("account").getAsString().equals(call.param("username"))
						&& u.get("password").getAsString().equals(call.param("password"))) {
					JsonObject o = StubServer.ok();
					o.add("token", u.get("token"));
					o.add("userid", u.get("userid"));
					o.add("username", u.get("username"));
					o.add("usertype", u.get("usertype"));
					return o;
				}
			}
			return StubServer.fail("用户名或密码错误");
		});
		server.register("getUserInfo", call -> {
			JsonObject u = call.user();
			JsonObject o = StubServer.ok();
			o.add("profile_url", u.get("profile_url"));
			o.add("type", u.get("usertype"));
			o.add("sex", u.get("sex"));
			o.add("integral", u.get("integral"));
			return o;
		});
	}
}
