/*
 * Stands in for the main service's class-work group creation (commandtype createGroup) on the
 * groups under "clazzwork_groups" in data.json; fetch, rename and dissolve are in CoreCommands.
 */
package com.ralsarex.mobile72.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ContactsCommands {

	static void register(final StubServer server) {
		// A teacher's own group (type "3") named group_name, of the contacts whose record ids are
		// listed in member_ids (comma-separated) among the groups the teacher sees.
		server.register("createGroup", call -> {
			JsonObject user = call.user();
			String name = call.param("group_name");
			String ids = call.param("member_ids");
			if (name == null || name.trim().isEmpty() || ids == null || ids.isEmpty()) {
				return StubServer.fail("群组名字和成员不能为空");
			}
			JsonArray groups = server.state().getAsJsonArray("clazzwork_groups");
			long groupId = 0, memberId = 0;
			for (JsonElement e : groups) {
				groupId = Math.max(groupId, e.getAsJsonObject().get("group_id").getAsLong());
				for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
					memberId = Math.max(memberId, m.getAsJsonObject().get("id").getAsLong());
				}
			}
			JsonArray members = new JsonArray();
			for (String id : ids.split(",")) {
				JsonObject found = null;
				for (JsonElement e : groups) {
					if (!e.getAsJsonObject().getAsJsonArray("users").contains(user.get("userid"))) {
						continue;
					}
					for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
						if (m.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
							found = m.getAsJsonObject();
						}
					}
				}
				if (found == null) {
					return StubServer.fail("成员不存在");
				}
				JsonObject member = found.deepCopy();
				member.addProperty("id", ++memberId);
				members.add(member);
			}
			JsonObject group = new JsonObject();
			group.addProperty("group_id", groupId + 1);
			group.addProperty("group_name", name.trim());
			group.addProperty("group_type", "3");
			JsonArray users = new JsonArray();
			users.add(user.get("userid"));
			group.add("users", users);
			group.add("members", members);
			groups.add(group);
			JsonObject o = StubServer.ok();
			o.addProperty("group_id", groupId + 1);
			return o;
		});
	}
}
