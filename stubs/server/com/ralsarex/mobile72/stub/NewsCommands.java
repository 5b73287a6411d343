/*
 * Stands in for the news server (the topic list and article detail under /hexiaoyuan/api/client/)
 * and for the main service's bindPersonNumber command, on the stub server's in-memory state:
 * "news" holds the articles, newest first; "binds" the number bindings sent.
 */
package com.ralsarex.mobile72.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class NewsCommands {

	static void register(final StubServer server) {
		// A page of topics: "pages" counts from 1. A page past the last holds no topics; a page or
		// size below 1 is refused.
		server.registerPath("/hexiaoyuan/api/client/gettopicinfolist", call -> {
			JsonArray all = server.state().getAsJsonArray("news");
			int page = Integer.parseInt(call.param("pages"));
			int size = Integer.parseInt(call.param("pagesize"));
			int from = (page - 1) * size;
			if (page < 1 || size < 1) {
				return StubServer.refusal("result", "请求有误");
			}
			JsonArray list = new JsonArray();
			for (int i = from; i < Math.min(from + size, all.size()); i++) {
				JsonObject a = all.get(i).getAsJsonObject();
				JsonObject item = new JsonObject();
				for (String key : new String[] { "topic_id", "topic_title", "topic_img", "time" }) {
					item.add(key, a.get(key));
				}
				list.add(item);
			}
			JsonObject o = new JsonObject();
			o.addProperty("result", 1);
			o.add("msglist", list);
			return o;
		});
		server.registerPath("/hexiaoyuan/api/client/getinfodetail", call -> {
			for (JsonElement e : server.state().getAsJsonArray("news")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("topic_id").getAsString().equals(call.param("id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("result", 1);
					o.add("title", a.get("topic_title"));
					o.add("time", a.get("time"));
					o.add("content", a.get("content"));
					o.add("img_path", a.get("topic_img"));
					return o;
				}
			}
			return StubServer.refusal("result", "该资讯不存在或已删除");
		});
		// Stores the binding with the sizes of its three pictures. Its caller reads ret 1 as
		// success, so a refusal here is ret 0 (not StubServer.fail, whose ret is 1).
		server.register("bindPersonNumber", call -> {
			JsonObject user = call.user();
			JsonObject bind = new JsonObject();
			bind.add("userid", user.get("userid"));
			for (String field : new String[] { "name", "convert_number" }) {
				if (call.param(field) == null || call.param(field).isEmpty()) {
					return StubServer.refusal("ret", "缺少" + field);
				}
				bind.addProperty(field, call.param(field));
			}
			for (String part : new String[] { "sfz_front", "sfz_back", "jsz" }) {
				byte[] bytes = call.file(part);
				if (bytes == null || bytes.length == 0) {
					return StubServer.refusal("ret", "缺少图片" + part);
				}
				bind.addProperty(part + "_bytes", bytes.length);
			}
			server.state().getAsJsonArray("binds").add(bind);
			JsonObject o = new JsonObject();
			o.addProperty("ret", 1);
			return o;
		});
	}
}
