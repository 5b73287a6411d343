/*
 * Robolectric tests that drive the main tabs, the message box, class space and the find tab
 * against the stub server, using the ServerTestSupport helpers to start the server, sign in and
 * wait. Much of the work runs off the main thread, so each check follows an idleUntil wait instead
 * of asserting right after a click. The tests share the SchoolApp singleton and the SmsCountUtils
 * store. That store keys counts by account and month, and the tests compare its old and latest
 * counts to see which types are new. Some tests edit server().state() directly to shape what the
 * app will fetch next.
 */
package com.ralsarex.mobile72.sh.activity;

import static com.ralsarex.mobile72.sh.ServerTestSupport.idleUntil;
import static com.ralsarex.mobile72.sh.ServerTestSupport.server;
import static com.ralsarex.mobile72.sh.ServerTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.SmsCount;
import com.ralsarex.mobile72.sh.fragment.main.SchoolHomeFragment;
import com.ralsarex.mobile72.sh.fragment.main.SmsBroadCastReceiver;
import com.ralsarex.mobile72.sh.utils.DateUtils;
import com.ralsarex.mobile72.sh.utils.SmsCountUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The month key used by SmsCountUtils and the task manager, built from the current calendar so
	 * the test reads the same slot the app writes at that moment.
	 */
	private static String month() {
		return DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
	}

	/**
	 * The app's count store; getinstance is given the Robolectric application, so tests and app
	 * code work on the same counts.
	 */
	private static SmsCountUtils counts() {
		return SmsCountUtils.getinstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fragments fill their lists after async loads. This waits until the view exists and has at
	 * least one laid-out child, so getChildAt on the result does not return null.
	 */
	private static ListView list(MainActivity activity, int id) {
		idleUntil(() -> activity.findViewById(id) != null
				&& ((ListView) activity.findViewById(id)).getChildCount() > 0);
		return (ListView) activity.findViewById(id);
	}

	/**
	 * Reads a TextView inside a list row; the cast fails if the id belongs to another kind of
	 * view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void loginRefusesAWrongPasswordThenShowsTheTabsAndFetchesCounts() {
		// Starts the stub server only; unlike the other tests, this one signs in through the login
		// form.
		server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account)).setText("13900000002");
		((EditText) activity.findViewById(R.id.login_password)).setText("wrong");
		activity.findViewById(R.id.login_button).performClick();
		// The refusal arrives as a toast after the request completes, and no default account may
		// be stored afterwards.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(SchoolApp.getInstance().getDefaultAccount());

		((EditText) activity.findViewById(R.id.login_password)).setText("123456");
		activity.findViewById(R.id.login_button).performClick();
		// A notice count above zero shows that the count fetch after a successful login has stored
		// counts for this account and month.
		idleUntil(() -> counts().getCountLasted("13900000002", month()).notice > 0);
		assertNotNull(activity.findViewById(R.id.main_tabs));
		assertEquals("13900000002",
				SchoolApp.getInstance().getDataSource().getDefaultAccount().getAccountName());
		assertTrue(SchoolApp.getInstance().getDefaultAccount().isParent());

		// A second, fresh MainActivity skips the login form and shows the tabs, because the stored
		// default account persists in SchoolApp.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(again.findViewById(R.id.main_tabs));
		assertNull(again.findViewById(R.id.login_button));
	}

	@Test
	public void homeTabMarksNewMessagesUntilTheEntryIsOpened() {
		signIn("13900000002");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = list(activity, R.id.sc_listView);
		// Fetching counts for type 2 makes the latest count differ from the old one, which the
		// home list shows as a badge on row 0.
		SchoolApp.getInstance().getTaskManager().getsmsCount(2, counts(), "13900000002", month());
		assertEquals(5, home.getCount());
		assertEquals("平安短信", text(home.getChildAt(2), R.id.sc_it_text));
		idleUntil(() -> home.getChildAt(0).findViewById(R.id.sc_it_num).getVisibility() == View.VISIBLE);

		// The click hides the badge at once, before any async work, and opens the message box for
		// type 2.
		shadowOf(home).performItemClick(0);
		assertEquals(View.GONE, home.getChildAt(0).findViewById(R.id.sc_it_num).getVisibility());
		Intent box = shadowOf(activity).getNextStartedActivity();
		assertEquals(SmsBoxActivity.class.getName(), box.getComponent().getClassName());
		assertEquals(2, box.getIntExtra("type", 0));

		shadowOf(home).performItemClick(3);
		assertEquals(NewsListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCountReplyWhileTheMarksUpdateRunsStillMarks() {
		signIn("13900000002");
		// Runs AsyncTask background work inline, so the update that the fragment's onResume starts
		// reads the counts at once, while its result still waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity host = Robolectric.buildActivity(SchoolActivity.class).setup().get();
		SchoolHomeFragment tab = new SchoolHomeFragment();
		// commitNow attaches the fragment, and so starts that update, before the new count below
		// is stored.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// The update onResume started has read the counts; its result waits for the main looper.
		SmsCount count = new SmsCount();
		count.notice = 1;
		// Stores a count with one notice and delivers it as a reply while the earlier update's
		// result is still pending. The badge must still appear once that stale result is applied.
		counts().setCountLasted(false, "13900000002", month(), count);
		tab.onUpdate(60, count, true);
		ListView home = (ListView) host.findViewById(R.id.sc_listView);
		idleUntil(() -> home.getChildCount() > 2 && home.getChildAt(0).findViewById(R.id.sc_it_num).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theReadmesEntryPointsAndAvatarReceiverAreExported() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (Class<?> c : new Class<?>[] { UserInfoActivity.class, BindPersonActivity.class,
				ArticleActivity.class, ViewAlbumActivity.class, ContactsSearchActivity.class }) {
			// The class name is the assertion message, so a failure names the activity that is not
			// exported.
			assertTrue(c.getName(), pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), c), 0).exported);
		}
		assertTrue(pm.getReceiverInfo(new ComponentName(RuntimeEnvironment.getApplication(), SmsBroadCastReceiver.class), 0).exported);
	}

	@Test
	public void messageBoxListsTheTypeAndMarksItSeen() {
		signIn("13900000002");
		// Fetches counts before opening the box, so the box has a latest count to mark as seen.
		SchoolApp.getInstance().getTaskManager().getsmsCount(2, counts(), "13900000002", month());
		idleUntil(() -> counts().getCountLasted("13900000002", month()).notice > 0);
		SmsBoxActivity box = Robolectric.buildActivity(SmsBoxActivity.class,
				SmsBoxActivity.getIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
		ListView list = (ListView) box.findViewById(android.R.id.list);
		idleUntil(() -> list.getCount() > 0);
		assertTrue(list.getAdapter().getItem(0).toString().contains("春游"));
		// A zero notice delta between old and latest means that opening the box copied the latest
		// type-2 count into the old one.
		assertEquals(0, SmsCountUtils.compare(counts().getCountOld("13900000002", month()),
				counts().getCountLasted("13900000002", month())).notice_delta);

		JsonArray sms = server().state().getAsJsonArray("sms");
		// Removes type-4 messages from the stub's state. Iterating backwards keeps the remaining
		// indexes valid while removing.
		for (int i = sms.size() - 1; i >= 0; i--) {
			if (sms.get(i).getAsJsonObject().get("type").getAsInt() == 4) {
				sms.remove(i);
			}
		}
		SmsBoxActivity empty = Robolectric.buildActivity(SmsBoxActivity.class,
				SmsBoxActivity.getIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
		TextView emptyView = (TextView) empty.findViewById(android.R.id.empty);
		idleUntil(() -> emptyView.getVisibility() == View.VISIBLE);
		assertEquals("本月暂无消息", emptyView.getText().toString());
	}

	@Test
	public void classSpaceListsTheClassAlbumsAndOpensOne() {
		// Signs in as the teacher account, whose classes have albums on the stub server.
		signIn("13800000001");
		ClassSpaceActivity space = Robolectric.buildActivity(ClassSpaceActivity.class).setup().get();
		ListView list = (ListView) space.findViewById(android.R.id.list);
		idleUntil(() -> list.getCount() > 0);
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("春游"));
		shadowOf(list).performItemClick(0);
		Intent album = shadowOf(space).getNextStartedActivity();
		assertEquals(ViewAlbumActivity.class.getName(), album.getComponent().getClassName());
	}

	@Test
	public void findTabSplitsAppsAndChecksPermissionBeforeStartingOne() {
		signIn("13900000002");
		// One signature is set both on this app and on the installed package, so the two match.
		// The second package is installed with no signatures.
		Signature ours = new Signature("0123");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] { ours };
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.ralsarex.babycar";
		installed.signatures = new Signature[] { ours };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		PackageInfo efudao = new PackageInfo();
		efudao.packageName = "com.ralsarex.efudao";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(efudao);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tab_find).performClick();
		ListView find = list(activity, R.id.find_list);
		// Three entries: the installed-apps header at 0, then the two installed packages.
		assertEquals(3, find.getCount());
		assertEquals("已安装应用", text(find.getChildAt(0), R.id.find_app_title));
		View car = find.getChildAt(1);
		assertEquals("宝宝直通车", text(car, R.id.app_name));
		assertEquals("启动", text(car, R.id.btn_down));

		// With matching signatures, the launch intent carries the password extra.
		car.findViewById(R.id.btn_down).performClick();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.ralsarex.babycar", "com.ralsarex.babycar.MainActivity"),
				start.getComponent());
		assertEquals("123456", start.getStringExtra("pwd"));
		// Giving the installed package a different signature makes the next launch omit the
		// password.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(installed.packageName).signatures = new Signature[] { new Signature("4567") };
		car.findViewById(R.id.btn_down).performClick();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("pwd"));

		// The package installed without signatures is refused with a permission toast instead of
		// being started.
		find.getChildAt(2).findViewById(R.id.btn_down).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您没有使用该应用的权限", ShadowToast.getTextOfLatestToast());

		// Once that package is removed, a freshly built tab shows it as a not-installed entry at
		// child 3, whose download button opens FindAppInfoActivity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(efudao.packageName);
		MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
		fresh.findViewById(R.id.tab_find).performClick();
		View notInstalled = list(fresh, R.id.find_list).getChildAt(3);
		assertEquals("下载", text(notInstalled, R.id.btn_down));
		notInstalled.findViewById(R.id.btn_down).performClick();
		assertEquals(FindAppInfoActivity.class.getName(),
				shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SchoolApp.getInstance().getDefaultAccount().isTeacher());
	}
}
