/*
 * Stands in for the main service's temporary-group commands (list, detail, create, leave, rename,
 * new intro) on the stub server's in-memory state, key "tempGroups" of data.json: each group has
 * an id, name, intro, manager and members. findGroupList answers ret == 0, the others result == 1,
 * as their callers read them.
 */
package com.ralsarex.mobile72.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class TempGroupCommands {

	static void register(final StubServer server) {
		server.register("findGroupList", call -> {
			long me = call.user().get("userid").getAsLong();
			JsonArray data = new JsonArray();
			for (JsonElement e : groups(server)) {
				JsonObject g = e.getAsJsonObject();
				if (member(g, me) != null) {
					JsonObject o = new JsonObject();
					o.addProperty("groupId", g.get("groupId").getAsString());
					o.add("groupName", g.get("groupName"));
					data.add(o);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("data", data);
			return o;
		});
		server.register("getTempGroupDetail", call -> {
			long me = call.user().get("userid").getAsLong();
			JsonObject g = group(server, call.param("groupid"));
			if (g == null || member(g, me) == null) {
				return StubServer.refusal("result", "群组不存在");
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : g.getAsJsonArray("members")) {
				JsonObject m = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("userid", m.get("userid").getAsString());
				o.add("username", m.get("username"));
				o.add("userimg", m.get("userimg"));
				o.addProperty("userrole", m.get("userid").getAsLong() == g.get("managerId").getAsLong() ? 1 : 0);
				data.add(o);
			}
			JsonObject o = succeeded();
			o.add("groupname", g.get("groupName"));
			o.add("groupDesc", g.get("groupDesc"));
			o.add("data", data);
			return o;
		});
		server.register("tempGroupCreate", call -> {
			JsonObject me = call.user();
			JsonObject all = server.state().getAsJsonObject("tempGroups");
			int id = all.get("nextId").getAsInt();
			all.addProperty("nextId", id + 1);
			JsonObject g = new JsonObject();
			g.addProperty("groupId", id);
			g.addProperty("groupName", call.param("groupname"));
			g.addProperty("groupDesc", call.param("groupDesc"));
			g.add("managerId", me.get("userid"));
			g.add("members", new JsonArray());
			addMember(server, g, me.get("userid").getAsLong(), me.get("username").getAsString());
			for (JsonElement e : JsonParser.parseString(call.param("memberlist")).getAsJsonArray()) {
				JsonObject m = e.getAsJsonObject();
				addMember(server, g, m.get("userid").getAsLong(), m.get("username").getAsString());
			}
			all.getAsJsonArray("groups").add(g);
			JsonObject o = succeeded();
			o.addProperty("groupid", id);
			o.add("groupname", g.get("groupName"));
			return o;
		});
		server.register("exitTempGroup", call -> {
			long me = call.user().get("userid").getAsLong();
			JsonObject g = group(server, call.param("groupid"));
			JsonElement m = g == null ? null : member(g, me);
			if (m == null) {
				return StubServer.refusal("result", "群组不存在");
			}
			if (g.get("managerId").getAsLong() == me) {
				// The manager's leaving dissolves the group.
				groups(server).remove(g);
			} else {
				g.getAsJsonArray("members").remove(m);
			}
			return succeeded();
		});
		server.register("tempGroupModify", call -> modify(server, call, "groupName", call.param("groupname")));
		server.register("tempGroupIntroductionModify",
				call -> modify(server, call, "groupDesc", call.param("groupIntroduction")));
	}

	private static JsonObject modify(StubServer server, StubServer.Call call, String field, String value) {
		JsonObject g = group(server, call.param("groupid"));
		if (g == null || member(g, call.user().get("userid").getAsLong()) == null) {
			return StubServer.refusal("result", "群组不存在");
		}
		g.addProperty(field, value);
		return succeeded();
	}

	private static JsonArray groups(StubServer server) {
		return server.state().getAsJsonObject("tempGroups").getAsJsonArray("groups");
	}

	private static JsonObject group(StubServer server, String id) {
		for (JsonElement e : groups(server)) {
			if (e.getAsJsonObject().get("groupId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonElement member(JsonObject g, long userId) {
		for (JsonElement e : g.getAsJsonArray("members")) {
			if (e.getAsJsonObject().get("userid").getAsLong() == userId) {
				return e;
			}
		}
		return null;
	}

	/** Adds the user once, with the avatar of a known user or a placeholder one. */
	private static void addMember(StubServer server, JsonObject g, long userId, String name) {
		if (member(g, userId) != null) {
			return;
		}
		String img = "http://203.0.113.7/upload/avatar/" + userId + ".png";
		for (JsonElement e : server.state().getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("userid").getAsLong() == userId) {
				img = e.getAsJsonObject().get("profile_url").getAsString();
			}
		}
		JsonObject m = new JsonObject();
		m.addProperty("userid", userId);
		m.addProperty("username", name);
		m.addProperty("userimg", img);
		g.getAsJsonArray("members").add(m);
	}

	private static JsonObject succeeded() {
		JsonObject o = new JsonObject();
		o.addProperty("result", 1);
		return o;
	}
}
