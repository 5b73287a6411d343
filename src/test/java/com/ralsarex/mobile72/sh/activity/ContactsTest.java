/*
 * Exercises the contacts tab and the group, member and search screens against the stub server and
 * the app's local store. Each test instance resets the stub state through its server field. tab()
 * shows the fragment in a plain activity and refreshes it through the UI. fetch() runs the group
 * task directly to fill the store, which the later screens read. Most checks tap a view and then
 * wait with idleUntil for the list, a toast or a started intent.
 */
package com.ralsarex.mobile72.sh.activity;

import static com.ralsarex.mobile72.sh.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.sh.datasource.DataSource;
import com.ralsarex.mobile72.sh.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.sh.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;
import com.ralsarex.mobile72.sh.widget.MyDialog;
import com.ralsarex.mobile72.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private static final String TEACHER = "13800000001", PARENT = "13900000002";
	/**
	 * JUnit builds one instance per test, so each test starts from freshly reset stub state.
	 */
	private final StubServer server = ServerTestSupport.server();
	/**
	 * The app's local store, keyed by account name; fetch fills it, and the screens and assertions
	 * read it.
	 */
	private final DataSource store = SchoolApp.getInstance().getDataSource();

	@Test
	public void tabFetchesAndListsByLetterWithTeacherSwitchAndGroups() {
		View v = tab(TEACHER);
		ListView list = (ListView) v.findViewById(R.id.contacts_list);
		// For a teacher the groups sit in one header row, so position 0 is the header and the
		// first contact is at position 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("家委会", text(v, R.id.name_tv1));
		assertEquals("(共2人)", text(v, R.id.name_detail_tv1));
		assertEquals(View.GONE, v.findViewById(R.id.add_group_layout2).getVisibility());
		assertEquals("高明", ((ClazzWorkContact) list.getItemAtPosition(1)).name);
		// After the switch the list holds 8 rows and the new-group slot is hidden.
		v.findViewById(R.id.button_two).performClick();
		idleUntil(() -> list.getCount() == 8);
		assertEquals(View.GONE, v.findViewById(R.id.new_group_layout).getVisibility());
		// Sections C H L S T W Z: a tap on H puts 何丽 at the top.
		View bar = v.findViewById(R.id.contacts_bladeview);
		// The index bar is taken as 27 equal cells; 8.5/27 of its height is the middle of cell 8,
		// counting from 0, so a bar 540 px high is touched at y = 170.
		float y = bar.getHeight() * 8.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		idleUntil(() -> list.getFirstVisiblePosition() == 2);
		assertEquals("何丽", ((ClazzWorkContact) list.getItemAtPosition(2)).name);

		// A parent gets no switch, no group header and 7 rows.
		View p = tab(PARENT);
		assertEquals(View.GONE, p.findViewById(R.id.layout_radio).getVisibility());
		assertEquals(0, ((ListView) p.findViewById(R.id.contacts_list)).getHeaderViewsCount());
		assertEquals(7, ((ListView) p.findViewById(R.id.contacts_list)).getCount());
	}

	@Test
	public void longPressDissolvesAGroupOrSaysItFailed() {
		View slot = tab(TEACHER).findViewById(R.id.add_group_layout1);
		// The signed-in account keeps the token signIn gave it, so changing the first stub user's
		// token makes the server reject the dissolve; putting it back lets the second try succeed.
		server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("token", "x");
		confirm(slot);
		idleUntil(() -> "解散失败".equals(ShadowToast.getTextOfLatestToast()));
		server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("token", "token-teacher");
		confirm(slot);
		idleUntil(() -> slot.getVisibility() == View.GONE);
		// Once the dissolve succeeds, the group is also gone from the teacher's stored groups.
		assertEquals(0, store.getContactGroups(TEACHER, true).size());
	}

	@Test
	public void releasingALongPressOnAGroupDoesNotOpenIt() {
		View slot = tab(TEACHER).findViewById(R.id.add_group_layout1);
		// Two seconds of looper time between down and up make this a long press, so the release
		// must not start any screen; the check is made on the application's shadow.
		slot.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		slot.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(SchoolApp.getInstance()).getNextStartedActivity());
	}

	@Test
	public void newGroupNeedsNameAndMembersThenIsCreatedAndStored() {
		// The creator lists contacts from the store, so the store is filled first.
		fetch(TEACHER);
		Activity a = Robolectric.buildActivity(ContactsCreatGroupActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.contacts_list);
		a.findViewById(R.id.title_right).performClick();
		// Validation checks the name before the members; the name is saved trimmed, so " 班委 " is
		// stored as "班委".
		assertEquals("群组名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.name_ed)).setText(" 班委 ");
		a.findViewById(R.id.title_right).performClick();
		assertEquals("请选择群组成员", ShadowToast.getTextOfLatestToast());
		// A null view is accepted here; positions 1 and 2 select two contacts.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		a.findViewById(R.id.title_right).performClick();
		idleUntil(a::isFinishing);
		// The new group is stored after the existing one, at index 1.
		ClazzWorkContactGroup g = store.getContactGroups(TEACHER, true).get(1);
		assertEquals("班委", g.group_name);
		List<ClazzWorkContact> members = store.getGroupMembers(TEACHER, g.group_id);
		assertEquals(list.getItemAtPosition(1).toString(), members.get(0).name);
		assertEquals(list.getItemAtPosition(2).toString(), members.get(1).name);
	}

	@Test
	public void groupMembersOpenDetailsAndRenameStoresTheNewName() {
		fetch(TEACHER);
		ClazzWorkContactGroup g = store.getContactGroups(TEACHER, true).get(0);
		ActivityController<ContactsGroupMembersActivity> c = Robolectric.buildActivity(
				ContactsGroupMembersActivity.class, new Intent().putExtra("group", g)).setup();
		Activity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.contacts_list);
		assertEquals("家委会", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals(2, list.getCount());
		// Tapping member 0 starts the member info screen with that member as a serializable extra.
		list.performItemClick(null, 0, 0);
		assertEquals("张伟", ((ClazzWorkContact) next(a, ContactsMemberInfoActivity.class).getSerializableExtra("member")).name);
		a.findViewById(R.id.title_right).performClick();
		ActivityController<ContactsSaveGroupNameActivity> sc = Robolectric.buildActivity(ContactsSaveGroupNameActivity.class, next(a, ContactsSaveGroupNameActivity.class)).setup();
		Activity s = sc.get();
		s.findViewById(R.id.title_right).performClick();
		assertEquals("群组名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.name_ed)).setText("家长委员会");
		s.findViewById(R.id.title_right).performClick();
		// As Android does, the screen is destroyed right after the message that finishes it.
		for (long end = System.currentTimeMillis() + 10000; !s.isFinishing() && System.currentTimeMillis() < end;) {
			shadowOf(getMainLooper()).runOneTask();
		}
		// Only after the saver screen is destroyed does the test wait for the store to hold the
		// new name; pause and resume then make the members screen show it.
		sc.pause().stop().destroy();
		idleUntil(() -> "家长委员会".equals(store.getContactGroups(TEACHER, true).get(0).group_name));
		c.pause().resume();
		assertEquals("家长委员会", text(a.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void memberDetailsShowClassAndActOnTheNumberAndRoleRules() {
		fetch(TEACHER);
		Activity a = member(2);
		assertEquals("李家长", text(a.getWindow().getDecorView(), R.id.name_tv));
		assertEquals("三年级", text(a.getWindow().getDecorView(), R.id.grade));
		assertEquals("二班", text(a.getWindow().getDecorView(), R.id.clazz));
		// The phone action starts ACTION_CALL with a tel: URI made from the member's number.
		a.findViewById(R.id.tel).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000002", call.getAction() + " " + call.getData());
		a.findViewById(R.id.im).performClick();
		assertEquals(2, next(a, NewChatActivity.class).getLongExtra("buddyId", 0));
		// For member 12 the chat button starts nothing.
		Activity teacher = member(12);
		teacher.findViewById(R.id.im).performClick();
		assertNull(shadowOf(teacher).getNextStartedActivity());
		// A member without a phone number gets a toast from the message button.
		member(5).findViewById(R.id.message).performClick();
		assertEquals("此用户没有电话号码！", ShadowToast.getTextOfLatestToast());

		// Signing in as the parent and filling the store again makes the parent the default
		// account, for whom chatting with member 1 is allowed.
		fetch(PARENT);
		Activity p = member(1);
		p.findViewById(R.id.im).performClick();
		assertEquals(1, next(p, NewChatActivity.class).getLongExtra("buddyId", 0));
	}

	@Test
	public void searchFetchesIntoAnEmptyStoreAndQueriesOnEveryKeystroke() {
		ServerTestSupport.signIn(PARENT);
		Activity a = Robolectric.buildActivity(ContactsSearchActivity.class).setup().get();
		View empty = a.findViewById(R.id.empty_layout);
		// The parent's store has no contacts yet, so the search screen shows its empty layout
		// until refresh is tapped.
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.shuaxin_tv).performClick();
		ListView list = (ListView) a.findViewById(R.id.contacts_list);
		idleUntil(() -> list.getAdapter() != null && list.getCount() == 7);
		EditText ed = (EditText) a.findViewById(R.id.name_ed);
		// Each text change runs a new query; this single character leaves one match.
		ed.setText("张");
		idleUntil(() -> list.getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("张伟", ((ClazzWorkContact) next(a, ContactsMemberInfoActivity.class).getSerializableExtra("member")).name);
		// A query with no match shows a toast and leaves the previous single row in place.
		ed.setText("无此人");
		idleUntil(() -> "没有搜索到相关人员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getCount());
	}

	/** The contacts tab of a signed-in user, hosted in a plain screen, after its refresh. */
	private View tab(String account) {
		ServerTestSupport.signIn(account);
		Activity host = Robolectric.buildActivity(SchoolActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its views can be found on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
		View v = host.findViewById(R.id.empty_layout);
		idleUntil(() -> v.getVisibility() == View.VISIBLE);
		host.findViewById(R.id.shuaxin_tv).performClick();
		// Waits for the content to be visible and for more than one row, which for a teacher means
		// the header plus at least one contact.
		idleUntil(() -> host.findViewById(R.id.contacts_content_container).getVisibility() == View.VISIBLE
				&& ((ListView) host.findViewById(R.id.contacts_list)).getCount() > 1);
		return host.getWindow().getDecorView();
	}

	private void confirm(View slot) {
		// The long press opens a MyDialog, and its positive button is tapped at once; callers do
		// the waiting.
		slot.performLongClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
	}

	private void fetch(final String account) {
		ServerTestSupport.signIn(account);
		// The one-element array lets the anonymous task set a flag the lambda reads; onFailed
		// leaves it false, so a failed fetch ends in idleUntil's 10 s failure.
		final boolean[] done = { false };
		new GetGroupTask(RequestUtils.createGetGroupParams("", "0", "")) {
			@Override
			protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
				store.insertContact(account, result.list);
				done[0] = true;
			}

			@Override
			protected void onFailed(Exception e) {
			}
		}.execute();
		idleUntil(() -> done[0]);
	}

	private Activity member(long id) {
		// The default account set by signIn names the store partition the member is read from.
		String account = SchoolApp.getInstance().getDefaultAccount().getAccountName();
		return Robolectric.buildActivity(ContactsMemberInfoActivity.class,
				new Intent().putExtra("member", store.getContactById(account, id))).setup().get();
	}

	private static Intent next(Activity a, Class<?> screen) {
		// Unlike the helper in the app-store tests, this returns the checked intent without
		// building the screen.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
