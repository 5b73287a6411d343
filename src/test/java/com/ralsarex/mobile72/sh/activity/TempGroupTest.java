/*
 * Robolectric tests for temporary group chats: listing and storing groups, creating, renaming,
 * leaving and dissolving them, and sending chat messages. JUnit builds a new instance for each
 * test, so the server field starts a fresh stub server before each one. The helpers at the end
 * read three stores the app writes to: the local database through the DataHelper DAOs, the chat
 * thread content provider, and the stub's tempGroups.groups JSON. start() builds each screen from
 * an intent, and next() returns the intent a screen started, so one screen's output can be fed
 * into the next.
 */
package com.ralsarex.mobile72.sh.activity;

import static com.ralsarex.mobile72.sh.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.data.Contact;
import com.ralsarex.mobile72.sh.data.Group;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.datasource.DataHelper;
import com.ralsarex.mobile72.sh.im.provider.Ws;
import com.ralsarex.mobile72.stub.StubServer;
import com.ralsarex.ui.widget.PullToRefreshListView;

import info.emm.messenger.ChatManager;
import info.emm.messenger.MQ;

@RunWith(RobolectricTestRunner.class)
public class TempGroupTest {

	private static final String TEACHER = "13800000001";
	private static final String PARENT = "13900000002";

	private final SchoolApp app = SchoolApp.getInstance();
	/**
	 * Runs as a field initializer, so every test in this class has a stub server before its body
	 * runs.
	 */
	private final StubServer server = ServerTestSupport.server();

	@Test
	public void myGroupsAreListedStoredReloadedAndSearched() throws Exception {
		ServerTestSupport.signIn(TEACHER);
		MyGroupActivity a = start(MyGroupActivity.class, new Intent());
		assertEquals("创建", text(a, R.id.set));
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView);
		final ListView list = pull.getRefreshableView();
		idleUntil(() -> list.getCount() == 2);
		// The list loads first. Storing groups and their members in the local database finishes
		// separately, so it gets its own wait: 5 members for group 57 and 2 for group 58.
		idleUntil(() -> stored().size() == 2 && members(57).size() == 5 && members(58).size() == 2);

		// Renames group 57 on the server, so a reload has to fetch again to show the new name.
		group(57).addProperty("groupName", "家委会");
		// A press near the top followed by a move 295 pixels down is a pull to refresh. The list
		// is emptied at once, then refilled by the reload.
		touch(pull, MotionEvent.ACTION_DOWN, 5);
		touch(pull, MotionEvent.ACTION_MOVE, 300);
		touch(pull, MotionEvent.ACTION_UP, 300);
		assertEquals(0, list.getCount());
		idleUntil(() -> list.getCount() == 2 && "家委会".equals(((Group) list.getItemAtPosition(0)).getName()));
		assertFalse(pull.isRefreshing());

		list.performItemClick(null, 0, 0);
		// Clicking group 57 starts a chat whose data bundle carries the group id and the updated
		// name.
		Bundle data = next(a).getBundleExtra("data");
		assertEquals("57", data.getString("chatid"));
		assertEquals("家委会", data.getString("name"));
		// With the token marked expired the reload fails, and the pull still has to stop
		// refreshing.
		server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("token", "expired");
		touch(pull, MotionEvent.ACTION_DOWN, 5);
		touch(pull, MotionEvent.ACTION_MOVE, 300);
		touch(pull, MotionEvent.ACTION_UP, 300);
		idleUntil(() -> !pull.isRefreshing());

		a.findViewById(R.id.search_btn).performClick();
		LocalSearchResultActivity s = start(LocalSearchResultActivity.class, next(a));
		((EditText) s.findViewById(R.id.search_input)).setText("教研");
		ListView found = (ListView) s.findViewById(R.id.search_list);
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		Intent chat = next(s);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("58", chat.getBundleExtra("data").getString("chatid"));
	}

	@Test
	public void teacherCreatesGroupFromPickedContacts() throws Exception {
		ServerTestSupport.signIn(TEACHER);
		ClazzWorkContactGroup clazz = new ClazzWorkContactGroup();
		clazz.group_id = 501;
		clazz.group_type = "1";
		// Stores a class with two contacts, so the member picker has someone to list; the second
		// one has an avatar path.
		clazz.members = Arrays.asList(contact(11, 2001, "李家长"), contact(12, 2002, "张家长"));
		clazz.members.get(1).avatar_url = "/avatar/2002.png";
		app.getDataSource().insertContact(TEACHER, Arrays.asList(clazz));
		CreateAndShowGroupActivity a = start(CreateAndShowGroupActivity.class,
				new Intent().putExtra("isCreate", true));
		a.findViewById(R.id.config_button).performClick();
		assertEquals("你还未选择成员，不可创建", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.linear_group_name).performClick();
		Intent edit = next(a);
		GroupEditActivity e = start(GroupEditActivity.class, edit);
		((EditText) e.findViewById(R.id.edt_input)).setText("一二三四五六七八九十一二三四五六七八九十多余");
		assertEquals("0", text(e, R.id.text_num));
		e.findViewById(R.id.set).performClick();
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("一二三四五六七八九十一二三四五六七八九十", text(a, R.id.group_name));

		a.findViewById(R.id.linear_mng_member).performClick();
		Intent pick = next(a);
		GroupMemberListActivity p = start(GroupMemberListActivity.class, pick);
		ListView list = (ListView) p.findViewById(R.id.member_list);
		assertEquals(2, list.getCount());
		// Position 1 is the second contact, user 2002.
		list.performItemClick(null, 1, 1);
		p.findViewById(R.id.member_ok).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("1人", text(a, R.id.number));
		GridView grid = (GridView) a.findViewById(R.id.grid_avaters);
		// Waits for at least two grid cells, with the first showing an avatar.
		idleUntil(() -> grid.getChildCount() > 1 && ((ImageView) grid.getChildAt(0).findViewById(R.id.item_img)).getDrawable() != null);

		a.findViewById(R.id.config_button).performClick();
		idleUntil(a::isFinishing);
		// The server gives the new group id 59. Its manager is the teacher, 1001, and its members
		// are the teacher plus the picked 2002.
		JsonObject created = group(59);
		assertEquals(1001, created.get("managerId").getAsInt());
		assertEquals("[1001,2002]", ids(created));
		List<MQ.VYMessage> sent = ChatManager.getInstance().getConversation("103159");
		// The new group's conversation receives a notice naming the group.
		assertEquals("新建临时群组:一二三四五六七八九十一二三四五六七八九十", sent.get(sent.size() - 1).getText());

		MyGroupActivity m = start(MyGroupActivity.class, new Intent());
		ListView groups = ((PullToRefreshListView) m.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		idleUntil(() -> groups.getCount() == 3);
	}

	@Test
	public void managerSeesSettingsAndRenamesGroup() throws Exception {
		ServerTestSupport.signIn(TEACHER);
		// Group 57 is stored locally so the rename can update the stored row. The chat is opened
		// before the rename, so its title can be checked after a resume.
		Group row = new Group();
		row.setGroupId(57);
		row.setName("三年级二班家委会");
		row.setLoginName(TEACHER);
		DataHelper.getHelper(app).getGroupDao().create(row);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent(57)).setup();

		CreateAndShowGroupActivity a = start(CreateAndShowGroupActivity.class, new Intent().putExtra("groupId", 57L));
		// Five members, an intro and the dissolve button show that the teacher is seen as this
		// group's manager.
		idleUntil(() -> "5人".equals(text(a, R.id.number)));
		assertEquals("家委会日常沟通", text(a, R.id.group_intro));
		assertEquals("解散群组", text(a, R.id.config_button));
		assertEquals(5, ((GridView) a.findViewById(R.id.grid_avaters)).getAdapter().getCount());

		a.findViewById(R.id.linear_group_name).performClick();
		Intent edit = next(a);
		GroupEditActivity e = start(GroupEditActivity.class, edit);
		((EditText) e.findViewById(R.id.edt_input)).setText("家委会");
		e.findViewById(R.id.set).performClick();
		idleUntil(e::isFinishing);
		// A successful rename updates the locally stored row as well as the server.
		idleUntil(() -> "家委会".equals(stored().get(0).getName()));
		// The result carries no intent; the settings screen still shows the new name.
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), null);
		idleUntil(() -> "家委会".equals(text(a, R.id.group_name)));
		assertEquals("家委会", group(57).get("groupName").getAsString());
		// Pausing and resuming the chat makes it read the stored name again for its title.
		chat.pause().resume();
		assertEquals("家委会", text(chat.get(), R.id.title));
	}

	@Test
	public void renamingAGroupNotStoredYetWorks() throws Exception {
		ServerTestSupport.signIn(TEACHER);
		Throwable[] crash = { null };
		// Records uncaught exceptions from any thread, since the rename runs on a background
		// thread whose failure would not reach this test.
		Thread.setDefaultUncaughtExceptionHandler((t, x) -> crash[0] = x);
		GroupEditActivity e = start(GroupEditActivity.class, new Intent().putExtra("isGroupName", true)
				.putExtra("groupId", 58L).putExtra("input", "教研小组"));
		((EditText) e.findViewById(R.id.edt_input)).setText("教研组");
		e.findViewById(R.id.set).performClick();
		// Waits until the screen has finished and no thread whose class name starts with
		// GroupEditActivity's is alive. Then the handler is restored and the test checks that
		// nothing failed.
		idleUntil(() -> e.isFinishing() && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(GroupEditActivity.class.getName())));
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		// Group 58 was never stored locally, yet the server still receives the new name.
		assertEquals("教研组", group(58).get("groupName").getAsString());
	}

	@Test
	public void leavingClearsTheChatAndTheManagersLeavingDissolves() throws Exception {
		ServerTestSupport.signIn(PARENT);
		ChatActivity chat = start(ChatActivity.class, chatIntent(57));
		((EditText) chat.findViewById(R.id.chat_input)).setText("明天见");
		// Sends a message first, so leaving has a stored conversation to clear.
		chat.findViewById(R.id.chat_send).performClick();
		CreateAndShowGroupActivity a = start(CreateAndShowGroupActivity.class, new Intent().putExtra("groupId", 57L));
		idleUntil(() -> "退出群组".equals(text(a, R.id.config_button)));
		a.findViewById(R.id.config_button).performClick();
		idleUntil(a::isFinishing);
		// Leaving finishes the open chat, drops the conversation from ChatManager and deletes its
		// stored messages. Four member ids remain on the server.
		assertTrue(chat.isFinishing());
		idleUntil(() -> ChatManager.getInstance().getConversation("103157") == null);
		assertEquals(0, messages(PARENT, "103157").getCount());
		assertEquals("[1001,2002,2003,2004]", ids(group(57)));

		MyGroupActivity m = start(MyGroupActivity.class, new Intent());
		// A parent has no create button. The list is read once the loading dialog closes, and is
		// empty because the parent left group 57.
		assertEquals(View.GONE, m.findViewById(R.id.set).getVisibility());
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((PullToRefreshListView) m.findViewById(R.id.pullToRefreshListView)).getRefreshableView().getCount());

		ServerTestSupport.signIn(TEACHER);
		// The teacher manages group 57, so the same button dissolves it and the server drops the
		// group.
		CreateAndShowGroupActivity b = start(CreateAndShowGroupActivity.class, new Intent().putExtra("groupId", 57L));
		idleUntil(() -> "解散群组".equals(text(b, R.id.config_button)));
		b.findViewById(R.id.config_button).performClick();
		idleUntil(b::isFinishing);
		assertNull(group(57));
	}

	@Test
	public void chatListsItsStoredMessagesAndSendsText() {
		ServerTestSupport.signIn(TEACHER);
		// Messages are stored for two conversations, and only the one for group 57 appears in its
		// chat.
		storeMessage(TEACHER, "103157", "欢迎");
		storeMessage(TEACHER, "103158", "别的群");
		ChatActivity c = start(ChatActivity.class, chatIntent(57));
		assertEquals("三年级二班家委会", text(c, R.id.title));
		ListView list = (ListView) c.findViewById(R.id.chat_list);
		assertEquals(1, list.getCount());
		((EditText) c.findViewById(R.id.chat_input)).setText("大家好");
		c.findViewById(R.id.chat_send).performClick();
		// A sent message is added to the list and to the provider at once, and goes to ChatManager
		// as a group message.
		assertEquals(2, list.getCount());
		assertEquals(2, messages(TEACHER, "103157").getCount());
		List<MQ.VYMessage> sent = ChatManager.getInstance().getConversation("103157");
		assertEquals("大家好", sent.get(sent.size() - 1).getText());
		assertEquals(MQ.VYMessage.ChatType.CHATTYPE_GROUP, sent.get(sent.size() - 1).getChatType());
		// While this chat is open, the chat service marks it as the active group conversation.
		assertEquals(103157L, app.getChatService().getActiveBuddyId());
		assertEquals(1, app.getChatService().getActiveChatType());

		ClazzWorkContactGroup clazz = new ClazzWorkContactGroup();
		clazz.members = Arrays.asList(contact(11, 2001, "李家长"));
		app.getDataSource().insertContact(TEACHER, Arrays.asList(clazz));
		// Opening a new chat with contact id 11 starts a chat whose chatid is that contact's user
		// id, 2001.
		NewChatActivity n = start(NewChatActivity.class, NewChatActivity.getIntent(app, 11));
		Bundle data = next(n).getBundleExtra("data");
		assertEquals("2001", data.getString("chatid"));
		assertEquals("李家长", data.getString("name"));
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// Sets the component on the intent itself, so an intent captured with next() can also be
		// handed back through receiveResult.
		return Robolectric.buildActivity(c, intent.setClass(SchoolApp.getInstance(), c)).setup().get();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float y) {
		// Every event uses down time 0, and the tests send them one at a time in down, move, up
		// order.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	private static Intent chatIntent(int groupId) {
		// The bundle ChatActivity reads: group id as chatid, chat type 1, the temp-group flag and
		// a display name.
		Bundle data = new Bundle();
		data.putString("chatid", "" + groupId);
		data.putInt("chattype", 1);
		data.putBoolean("isTempGroup", true);
		data.putString("name", "三年级二班家委会");
		return new Intent().putExtra("data", data);
	}

	private static ClazzWorkContact contact(long id, long userid, String name) {
		ClazzWorkContact c = new ClazzWorkContact();
		c.id = id;
		c.userid = userid;
		c.name = name;
		return c;
	}

	private List<Group> stored() {
		try {
			// Groups stored locally under the teacher's login; a SQLException fails the test as an
			// unchecked exception.
			return DataHelper.getHelper(app).getGroupDao().queryForEq("loginName", TEACHER);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Contact> members(long groupId) {
		try {
			// Group members are contact rows whose usertype column holds the group id.
			return DataHelper.getHelper(app).getContactData().queryBuilder().where()
					.eq("loginName", TEACHER).and().eq("usertype", groupId).query();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject group(int id) {
		// Scans the stub's groups and returns null when no group has that id, which the dissolve
		// check relies on.
		for (JsonElement g : server.state().getAsJsonObject("tempGroups").getAsJsonArray("groups")) {
			if (g.getAsJsonObject().get("groupId").getAsInt() == id) {
				return g.getAsJsonObject();
			}
		}
		return null;
	}

	private static String ids(JsonObject group) {
		StringBuilder ids = new StringBuilder();
		for (JsonElement m : group.getAsJsonArray("members")) {
			// Builds a list such as "[1001,2002]" from members in server order; a group with no
			// members gives "]".
			ids.append(ids.length() == 0 ? "[" : ",").append(m.getAsJsonObject().get("userid").getAsInt());
		}
		return ids.append("]").toString();
	}

	private void storeMessage(String account, String buddyId, String content) {
		ContentValues values = new ContentValues();
		// Inserts through the content provider, the same route the chat screen reads stored
		// messages from.
		values.put(Ws.ThreadTable.ACCOUNT_NAME, account);
		values.put(Ws.ThreadTable.BUDDY_ID, buddyId);
		values.put(Ws.ThreadTable.MSG_TYPE, 1);
		values.put(Ws.ThreadTable.CONTENT, content);
		app.getContentResolver().insert(Ws.ThreadTable.CONTENT_URI, values);
	}

	private Cursor messages(String account, String buddyId) {
		// Queries by account and buddy id; callers only read the count.
		return app.getContentResolver().query(Ws.ThreadTable.CONTENT_URI, null, "account_name=? AND buddy_id=?",
				new String[] { account, buddyId }, null);
	}
}
