/*
 * Stands in for the main service's core commands (login, user, classes, messages, albums,
 * templates, class circle, net disk, class-work groups) on the stub server's in-memory state.
 */
package com.ralsarex.mobile72.stub;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralsarex.mobile72.stub.StubServer.Call;

class CoreCommands {

	private final StubServer server;
	private final Random random = new Random();
	private long discussImages;

	private CoreCommands(StubServer server) {
		this.server = server;
	}

	static void register(StubServer s) {
		new CoreCommands(s).registerAll(s);
	}

	private void registerAll(StubServer s) {
		s.register("login", call -> {
			for (JsonElement e : arr("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.get("account").getAsString().equals(call.param("username"))
						&& u.get("password").getAsString().equals(call.param("password"))) {
					JsonObject o = StubServer.ok();
					o.add("token", u.get("token"));
					o.add("userid", u.get("userid"));
					o.add("username", u.get("username"));
					o.add("usertype", u.get("usertype"));
					JsonArray classes = classesOf(u);
					if (classes.size() > 0) {
						o.add("classid", classes.get(0).getAsJsonObject().get("id"));
						o.add("classname", classes.get(0).getAsJsonObject().get("name"));
					}
					if (u.has("children")) {
						o.add("children", u.get("children"));
					}
					return o;
				}
			}
			return StubServer.fail("用户名或密码错误");
		});
		s.register("getUserInfo", call -> {
			JsonObject u = call.user();
			JsonObject o = StubServer.ok();
			o.add("profile_url", u.get("profile_url"));
			o.add("type", u.get("usertype"));
			o.add("sex", u.get("sex"));
			o.add("integral", u.get("integral"));
			return o;
		});
		s.register("uploadAvatar", call -> {
			JsonObject u = call.user();
			// The avatar keeps its url: the profile reloads the same profile_url after an upload.
			server.upload(URI.create(u.get("profile_url").getAsString()).getPath(),
					call.file("fileupload"));
			JsonObject o = StubServer.ok();
			o.add("profile_url", u.get("profile_url"));
			return o;
		});
		s.register("updatePassword", call -> {
			JsonObject u = call.user();
			if (!u.get("password").getAsString().equals(call.param("oldpassword"))) {
				return StubServer.fail("原密码错误");
			}
			u.addProperty("password", call.param("newpassword"));
			return StubServer.ok();
		});
		s.register("getVCode", call -> {
			JsonObject u = find(arr("users"), "account", call.param("phone"));
			if (u == null) {
				return StubServer.fail("该号码未注册");
			}
			u.addProperty("vcode", String.format(Locale.US, "%06d", random.nextInt(1000000)));
			return StubServer.ok();
		});
		s.register("resetPassword", call -> {
			JsonObject u = find(arr("users"), "account", call.param("phone"));
			if (u == null || !u.has("vcode")
					|| !u.get("vcode").getAsString().equals(call.param("vcode"))) {
				return StubServer.fail("验证码错误");
			}
			u.remove("vcode");
			u.addProperty("password", call.param("password"));
			return StubServer.ok();
		});
		s.register("checkPermission", call -> {
			JsonObject u = call.user();
			if (!u.getAsJsonArray("apps").contains(new JsonPrimitive(num(call, "app_type", 0)))) {
				return StubServer.fail("您没有使用该应用的权限");
			}
			return StubServer.ok();
		});
		s.register("getTeacherClass", call -> list(classesOf(call.user())));
		s.register("checkUpdate", call -> {
			call.user();
			JsonObject o = StubServer.ok();
			for (String key : server.state().getAsJsonObject("version").keySet()) {
				o.add(key, server.state().getAsJsonObject("version").get(key));
			}
			return o;
		});
		registerSms(s);
		registerAlbums(s);
		registerTemplates(s);
		registerDiscusses(s);
		registerGroups(s);
	}

	// ---- messages

	private void registerSms(StubServer s) {
		s.register("getSMSCount", call -> {
			long uid = call.user().get("userid").getAsLong();
			int[] byType = new int[5];
			for (JsonObject m : messages(uid, 0, month(null))) {
				int t = m.get("type").getAsInt();
				if (t > 0 && t < byType.length) {
					byType[t]++;
				}
			}
			JsonObject o = StubServer.ok();
			boolean teacher = call.user().get("usertype").getAsInt() == 1;
			o.addProperty("homemsg", teacher ? byType[2] : 0);
			o.addProperty("jobmsg", teacher ? byType[1] : 0);
			o.addProperty("notice", teacher ? 0 : byType[2]);
			o.addProperty("score", byType[3]);
			o.addProperty("safemsg", teacher ? 0 : byType[4]);
			return o;
		});
		s.register("getSmsList", call -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			long below = num(call, "msgid", 0);
			String query = call.param("query");
			for (JsonObject m : messages(call.user().get("userid").getAsLong(),
					(int) num(call, "type", 0), month(call.param("month")))) {
				if ((below <= 0 || m.get("id").getAsLong() < below) && (query == null
						|| m.get("content").getAsString().contains(query))) {
					found.add(m);
				}
			}
			return list(smsReply(found, 0, (int) num(call, "page_size", 20)));
		});
		s.register("getSms", call -> list(smsReply(messages(call.user().get("userid")
				.getAsLong(), (int) num(call, "type", 0), month(call.param("month"))), 0, 1000)));
		s.register("getSmsHistoryList", call -> {
			String other = call.param("id");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject m : messages(call.user().get("userid").getAsLong(),
					(int) num(call, "type", 0), month(call.param("month")))) {
				if (other == null || other.isEmpty() || involves(m, Long.parseLong(other))) {
					found.add(m);
				}
			}
			int size = (int) num(call, "page_size", 20);
			return list(smsReply(found, Math.max(0, (int) num(call, "page", 1) - 1) * size, size));
		});
		s.register("sendSms", call -> addSms(call, (int) num(call, "type", 1), call.param("content")));
		s.register("sendVoiceOrPic", call -> addSms(call, (int) num(call, "sendmsgtype", 1),
				call.param("filename")));
		s.register("getContact", call -> {
			JsonObject g = group(call.user(), call.param("group_id"));
			return list(g == null ? new JsonArray() : g.getAsJsonArray("members"));
		});
	}

	private JsonObject addSms(Call call, int type, String content) {
		JsonObject u = call.user();
		JsonArray receivers = new JsonArray();
		for (String id : split(call.param("receiver_ids"))) {
			receivers.add(Long.parseLong(id));
		}
		for (String classId : split(call.param("receiver_class_ids"))) {
			JsonObject g = find(arr("clazzwork_groups"), "group_id", classId);
			for (JsonElement m : g == null ? new JsonArray() : g.getAsJsonArray("members")) {
				JsonElement id = m.getAsJsonObject().get("userid");
				if (!id.equals(u.get("userid")) && !receivers.contains(id)) {
					receivers.add(id);
				}
			}
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId(arr("sms"), "id"));
		m.addProperty("type", type);
		m.add("sender", u.get("userid"));
		m.add("sender_name", u.get("username"));
		m.add("receivers", receivers);
		m.addProperty("content", content);
		m.addProperty("url", keepFile(call, "sms", m.get("id")));
		m.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		arr("sms").add(m);
		return StubServer.ok();
	}

	/** The user's messages of the type (0: every type) in the month, newest first. */
	private List<JsonObject> messages(long uid, int type, String month) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : arr("sms")) {
			JsonObject m = e.getAsJsonObject();
			if (involves(m, uid) && (type == 0 || m.get("type").getAsInt() == type)
					&& time(m).startsWith(month)) {
				found.add(m);
			}
		}
		found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		return found;
	}

	private boolean involves(JsonObject m, long uid) {
		return m.get("sender").getAsLong() == uid
				|| m.getAsJsonArray("receivers").contains(new JsonPrimitive(uid));
	}

	/** A seeded message has a day and a clock of the current month; a sent one its own time. */
	private String time(JsonObject m) {
		if (m.has("time")) {
			return m.get("time").getAsString();
		}
		Calendar now = Calendar.getInstance();
		int day = Math.min(m.get("day").getAsInt(), now.get(Calendar.DAY_OF_MONTH));
		return String.format(Locale.US, "%s-%02d %s", month(null), day, m.get("clock").getAsString());
	}

	private String month(String requested) {
		if (requested != null && !requested.isEmpty()) {
			return requested;
		}
		return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
	}

	private JsonArray smsReply(List<JsonObject> found, int from, int size) {
		JsonArray out = new JsonArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			JsonObject m = found.get(i);
			JsonObject o = new JsonObject();
			o.add("id", m.get("id"));
			o.add("type", m.get("type"));
			o.add("content", m.get("content"));
			o.add("sender_name", m.get("sender_name"));
			o.add("url", m.get("url"));
			o.addProperty("time", time(m));
			out.add(o);
		}
		return out;
	}

	// ---- albums

	private void registerAlbums(StubServer s) {
		s.register("getAlbums", call -> {
			call.user();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : arr("albums")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("clazz_id").getAsString().equals(call.param("clazz_id"))) {
					JsonObject o = new JsonObject();
					o.add("id", a.get("id"));
					o.add("name", a.get("name"));
					o.addProperty("count", a.getAsJsonArray("images").size());
					o.add("time", a.get("time"));
					found.add(o);
				}
			}
			return list(page(found, "id", num(call, "msgid", 0), (int) num(call, "page_size", 25)));
		});
		s.register("addAlbum", call -> {
			call.user();
			JsonObject a = new JsonObject();
			a.addProperty("id", nextId(arr("albums"), "id"));
			a.addProperty("clazz_id", num(call, "clazz_id", 0));
			a.addProperty("name", call.param("name"));
			a.addProperty("time", call.param("time"));
			a.add("images", new JsonArray());
			arr("albums").add(a);
			JsonObject o = StubServer.ok();
			o.add("id", a.get("id"));
			return o;
		});
		s.register("deleteAlbum", call -> {
			call.user();
			return arr("albums").remove(find(arr("albums"), "id", call.param("aid"))) ? StubServer.ok()
					: StubServer.fail("相册不存在");
		});
		s.register("getAlbumImages", call -> {
			call.user();
			JsonObject a = find(arr("albums"), "id", call.param("aid"));
			if (a == null) {
				return StubServer.fail("相册不存在");
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : a.getAsJsonArray("images")) {
				found.add(e.getAsJsonObject());
			}
			return list(page(found, "pid", num(call, "msgid", 0), (int) num(call, "page_size", 25)));
		});
		s.register("deleteAlbumImage", call -> {
			call.user();
			JsonObject a = find(arr("albums"), "id", call.param("aid"));
			JsonObject image = a == null ? null : find(a.getAsJsonArray("images"), "pid", call.param("pid"));
			return image != null && a.getAsJsonArray("images").remove(image) ? StubServer.ok()
					: StubServer.fail("照片不存在");
		});
		s.register("uploadPhoto", call -> {
			call.user();
			JsonObject a = find(arr("albums"), "id", call.param("aid"));
			if (a == null) {
				return StubServer.fail("相册不存在");
			}
			long pid = 100;
			for (JsonElement e : arr("albums")) {
				pid = Math.max(pid, nextId(e.getAsJsonObject().getAsJsonArray("images"), "pid"));
			}
			JsonObject image = new JsonObject();
			image.addProperty("pid", pid);
			image.addProperty("url", server.upload("/upload/album/" + pid + ".png", call.file("fileupload")));
			image.addProperty("url_head", server.upload("/upload/album/" + pid + "_s.png",
					call.file("fileupload")));
			image.addProperty("caption", call.param("caption"));
			a.getAsJsonArray("images").add(image);
			return StubServer.ok();
		});
	}

	// ---- message templates

	private void registerTemplates(StubServer s) {
		s.register("getTempPublic", call -> {
			call.user();
			return list(pageOf(templates("public"), call));
		});
		s.register("getTempPrivate", call -> {
			JsonElement uid = call.user().get("userid");
			JsonArray mine = new JsonArray();
			for (JsonElement e : templates("private")) {
				if (e.getAsJsonObject().get("userid").equals(uid)) {
					mine.add(e);
				}
			}
			return list(pageOf(mine, call));
		});
		s.register("addTempToPrivate", call -> {
			JsonObject t = find(templates("public"), "id", call.param("temp_id"));
			if (t == null) {
				return StubServer.fail("模板不存在");
			}
			JsonObject mine = new JsonObject();
			mine.addProperty("id", nextId(templates("private"), "id"));
			mine.add("userid", call.user().get("userid"));
			mine.add("content", t.get("content"));
			templates("private").add(mine);
			return StubServer.ok();
		});
		s.register("deleteTempFromPrivate", call -> {
			JsonObject t = find(templates("private"), "id", call.param("id"));
			if (t == null || !t.get("userid").equals(call.user().get("userid"))) {
				return StubServer.fail("模板不存在");
			}
			templates("private").remove(t);
			return StubServer.ok();
		});
	}

	private JsonArray templates(String kind) {
		return server.state().getAsJsonObject("templates").getAsJsonArray(kind);
	}

	/** Page number "page" (from 1) of "page_size" items. */
	private JsonArray pageOf(JsonArray all, Call call) {
		int size = (int) num(call, "page_size", 20);
		int from = Math.max(0, (int) num(call, "page", 1) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	// ---- class circle and net disk

	private void registerDiscusses(StubServer s) {
		s.register("getDiscussList", call -> classPage(call, "discusses"));
		s.register("getDiscussDetail", call -> {
			call.user();
			JsonObject d = find(arr("discusses"), "id", call.param("discuss_id"));
			if (d == null) {
				return StubServer.fail("内容不存在");
			}
			JsonObject o = d.deepCopy();
			o.addProperty("ret", 0);
			return o;
		});
		s.register("getDiscussComments", call -> comments(call, 0));
		s.register("getDiscussForwards", call -> comments(call, 1));
		s.register("addDiscussComment", call -> addComment(call, call.param("content")));
		s.register("addDiscussCommentFile", call -> addComment(call, call.param("filename")));
		s.register("writeDiscuss", call -> addDiscuss(call, call.param("content")));
		s.register("writeDiscussFile", call -> addDiscuss(call, call.param("filename")));
		s.register("uploadDiscussImage", call -> {
			call.user();
			JsonObject o = StubServer.ok();
			o.addProperty("url", keepFile(call, "discuss", ++discussImages));
			return o;
		});
		s.register("getNetDiskList", call -> classPage(call, "netdisk"));
		s.register("uploadNetDiskFile", call -> {
			JsonObject f = new JsonObject();
			long id = nextId(arr("netdisk"), "id");
			f.addProperty("id", id);
			f.addProperty("clazz_id", num(call, "clazz_id", 0));
			f.addProperty("filename", call.param("filename"));
			f.addProperty("url", keepFile(call, "disk", id));
			f.add("username", call.user().get("username"));
			arr("netdisk").add(f);
			return StubServer.ok();
		});
	}

	/** The requested class's items under key, a page of them by "msgid" and "page_size". */
	private JsonObject classPage(Call call, String key) {
		call.user();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : arr(key)) {
			if (e.getAsJsonObject().get("clazz_id").getAsString().equals(call.param("clazz_id"))) {
				found.add(e.getAsJsonObject());
			}
		}
		return list(page(found, "id", num(call, "msgid", 0), (int) num(call, "page_size", 25)));
	}

	private JsonObject comments(Call call, int forward) {
		call.user();
		JsonObject d = find(arr("discusses"), "id", call.param("id"));
		if (d == null) {
			return StubServer.fail("内容不存在");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : d.getAsJsonArray("comments")) {
			if (e.getAsJsonObject().get("forwardflag").getAsInt() == forward) {
				found.add(e.getAsJsonObject());
			}
		}
		return list(page(found, "id", num(call, "msgid", 0), (int) num(call, "page_size", 25)));
	}

	private JsonObject addComment(Call call, String content) {
		call.user();
		JsonObject d = find(arr("discusses"), "id", call.param("id"));
		if (d == null) {
			return StubServer.fail("内容不存在");
		}
		JsonObject c = comment(d, num(call, "forwardflag", 0), call.param("username"), content);
		c.addProperty("url", keepFile(call, "comment", d.get("id") + "_" + c.get("id")));
		return StubServer.ok();
	}

	/** Adds a comment (forwardflag 1: a forward) to the post d; answers it. */
	private JsonObject comment(JsonObject d, long forwardflag, String username, String content) {
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId(d.getAsJsonArray("comments"), "id"));
		c.addProperty("forwardflag", forwardflag);
		c.addProperty("username", username);
		c.addProperty("content", content);
		d.getAsJsonArray("comments").add(c);
		return c;
	}

	/** A post; one with an o_id is a forward of that post and is listed among its forwards. */
	private JsonObject addDiscuss(Call call, String content) {
		call.user();
		JsonObject original = find(arr("discusses"), "id", call.param("o_id"));
		JsonObject d = new JsonObject();
		d.addProperty("id", nextId(arr("discusses"), "id"));
		d.addProperty("clazz_id", num(call, "clazz_id", 0));
		d.addProperty("username", call.param("username"));
		d.addProperty("content", content);
		d.addProperty("picpath", call.param("picpath"));
		d.addProperty("url", keepFile(call, "discuss", "post" + d.get("id")));
		d.addProperty("o_id", original == null ? 0 : num(call, "o_id", 0));
		d.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		d.add("comments", new JsonArray());
		arr("discusses").add(d);
		if (original != null) {
			comment(original, 1, call.param("username"), content);
		}
		return StubServer.ok();
	}

	// ---- class-work groups

	private void registerGroups(StubServer s) {
		s.register("getGroup", call -> {
			JsonObject u = call.user();
			String type = call.param("group_type");
			String id = call.param("group_id");
			String keyword = call.param("keyword");
			JsonArray out = new JsonArray();
			for (JsonElement e : arr("clazzwork_groups")) {
				JsonObject g = e.getAsJsonObject();
				if (!g.getAsJsonArray("users").contains(u.get("userid"))
						|| (type != null && !type.isEmpty() && !"0".equals(type)
								&& !type.equals(g.get("group_type").getAsString()))
						|| (id != null && !id.isEmpty() && !id.equals(g.get("group_id").getAsString()))) {
					continue;
				}
				JsonArray members = new JsonArray();
				for (JsonElement m : g.getAsJsonArray("members")) {
					JsonObject mo = m.getAsJsonObject();
					if (keyword == null || keyword.isEmpty()
							|| mo.get("name").getAsString().contains(keyword)
							|| mo.get("dn").getAsString().contains(keyword)) {
						members.add(mo);
					}
				}
				JsonObject o = new JsonObject();
				o.add("group_id", g.get("group_id"));
				o.add("group_name", g.get("group_name"));
				o.add("group_type", g.get("group_type"));
				o.addProperty("group_members_count", g.getAsJsonArray("members").size());
				o.add("members", members);
				out.add(o);
			}
			return list(out);
		});
		s.register("dissolveGroup", call -> {
			JsonObject g = group(call.user(), call.param("group_id"));
			if (g == null) {
				return StubServer.fail("群组不存在");
			}
			arr("clazzwork_groups").remove(g);
			return StubServer.ok();
		});
		s.register("modifyGroupName", call -> {
			JsonObject g = group(call.user(), call.param("group_id"));
			if (g == null) {
				return StubServer.fail("群组不存在");
			}
			g.addProperty("group_name", call.param("group_name"));
			return StubServer.ok();
		});
	}

	/** The user's class-work group with that id, or null. */
	private JsonObject group(JsonObject user, String id) {
		for (JsonElement e : arr("clazzwork_groups")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("group_id").getAsString().equals(id)
					&& g.getAsJsonArray("users").contains(user.get("userid"))) {
				return g;
			}
		}
		return null;
	}

	// ---- helpers

	/** A teacher's classes, or the classes of a parent's children, as {id, name}. */
	private JsonArray classesOf(JsonObject u) {
		JsonArray out = new JsonArray();
		if (u.has("children")) {
			for (JsonElement e : u.getAsJsonArray("children")) {
				JsonObject c = new JsonObject();
				c.add("id", e.getAsJsonObject().get("classId"));
				c.add("name", e.getAsJsonObject().get("className"));
				if (!out.contains(c)) {
					out.add(c);
				}
			}
			return out;
		}
		for (JsonElement e : arr("classes")) {
			if (e.getAsJsonObject().getAsJsonArray("teachers").contains(u.get("userid"))) {
				JsonObject c = new JsonObject();
				c.add("id", e.getAsJsonObject().get("id"));
				c.add("name", e.getAsJsonObject().get("name"));
				out.add(c);
			}
		}
		return out;
	}

	/** Items whose key is below "below" (all when it is 0 or less), newest first, at most size. */
	private JsonArray page(List<JsonObject> items, String key, long below, int size) {
		items.sort((a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject o : items) {
			if (out.size() < size && (below <= 0 || o.get(key).getAsLong() < below)) {
				out.add(o);
			}
		}
		return out;
	}

	private JsonObject list(JsonArray items) {
		JsonObject o = StubServer.ok();
		o.add("list", items);
		return o;
	}

	private JsonArray arr(String key) {
		return server.state().getAsJsonArray(key);
	}

	private JsonObject find(JsonArray items, String key, String value) {
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	private long nextId(JsonArray items, String key) {
		long max = 0;
		for (JsonElement e : items) {
			max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
		}
		return max + 1;
	}

	private long num(Call call, String name, long fallback) {
		String v = call.param(name);
		try {
			return v == null || v.isEmpty() ? fallback : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Keeps the request's file part (fileupload) under /upload/dir/ as name plus the extension of
	 * the sent filename; answers the url it is served at, or null when the request has none.
	 */
	private String keepFile(Call call, String dir, Object name) {
		String filename = call.param("filename");
		String ext = filename != null && filename.lastIndexOf('.') >= 0
				? filename.substring(filename.lastIndexOf('.')) : ".png";
		return call.file("fileupload") == null ? null
				: server.upload("/upload/" + dir + "/" + name + ext, call.file("fileupload"));
	}

	private List<String> split(String ids) {
		List<String> out = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					out.add(id.trim());
				}
			}
		}
		return out;
	}
}
