/*
 * Robolectric tests for the news list, articles, the profile screen, class albums and number
 * binding, run against the stub server. Screens are driven by real touch events and clicks. Photo
 * choice is simulated: picked() writes a PNG into the cache, pickInPhotoScreen answers
 * TakePhotoActivity's request with it, and the pick helpers do the same for the bind form's
 * dialog. Setup and results are checked through server().state(), the JSON the stub serves and
 * records, and waits go through idleUntil.
 */
package com.ralsarex.mobile72.sh.activity;

import static com.ralsarex.mobile72.sh.ServerTestSupport.fetch;
import static com.ralsarex.mobile72.sh.ServerTestSupport.idleUntil;
import static com.ralsarex.mobile72.sh.ServerTestSupport.server;
import static com.ralsarex.mobile72.sh.ServerTestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.data.Article;
import com.ralsarex.mobile72.sh.data.Image;
import com.ralsarex.mobile72.stub.StubServer;
import com.ralsarex.ui.widget.PullToRefreshGridView;
import com.ralsarex.ui.widget.PullToRefreshListView;

/** News, article, profile, class album and number binding against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsProfileAlbumTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Looks the view up from the decor view so that any view in the activity's window can be read.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A finger drawn from fromY to toY over the view. */
	private static void pull(View view, float fromY, float toY) {
		// All four events share one down time and are spaced 10 ms apart. pull(v, 600, 100) sends
		// down at 600, moves to 350 and 100, and lifts at 100, an upward drag. The main looper is
		// then idled so refresh callbacks run before the caller checks.
		long t = SystemClock.uptimeMillis();
		float[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 50, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 16x16 red PNG (the stub's placeholder is grey). */
	private static final byte[] RED_PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
			+ "AAAAFklEQVR42mM4o6REEmIY1TCqYfhqAABFfxAQTX2wewAAAABJRU5ErkJggg==");

	/** The red PNG, as a gallery hands it over. */
	private static Intent picked() throws Exception {
		// Writes the bytes to picked.png in the cache directory and returns an intent whose data
		// is that file's Uri, the shape of a picker's result.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(file.toPath(), RED_PNG);
		return new Intent().setData(Uri.fromFile(file));
	}

	/** Starts the photo screen as the host would for this intent and picks a gallery picture. */
	private static TakePhotoActivity pickInPhotoScreen(Intent intent) throws Exception {
		// On setup the photo screen starts an activity for result. The test answers that exact
		// intent with RESULT_OK and the picked file.
		TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, picked());
		return photo;
	}

	private static int rows(ListView list) {
		// Header views, such as the pushed-message header, are counted by the adapter, so they are
		// subtracted to give news rows.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** The news row as the list binds it. */
	private static View row(ListView list, int row) {
		// Asks the adapter for a new row view with no convertView, so any row can be inspected
		// whether or not it is on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
	}

	@Test
	@Config(qualifiers = "h3000dp") // all rows fit: both ends of the list can be pulled
	public void newsListsPagesInRowsOfFourUnderThePushedMessageAndOpensAnArticle() {
		signIn("13800000001");
		// Seeds the pushed-message title and url in shared preferences, under keys ending in the
		// user id 1001; the list shows the title in its header.
		SchoolApp.getInstance().getSp().edit().putString("exticed_msg_title1001", "期末放假通知")
				.putString("exticed_msg_url1001", "http://203.0.113.7/notice/1.html").commit();
		NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		// While the news list is open, the chat service's active buddy is 9.
		assertEquals(9L, SchoolApp.getInstance().getChatService().getActiveBuddyId());
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.base_pull_list);
		final ListView list = pull.getRefreshableView();
		// Page 1 holds 12 articles, shown four to a row, so 3 rows.
		idleUntil(() -> rows(list) == 3); // page 1: 12 articles
		assertEquals("期末放假通知", text(a, R.id.newMsgTitle));
		View first = row(list, 0);
		assertEquals("2026-12-28", text(first, R.id.time_title));
		assertEquals("市教育局发布寒假安全提示", text(first, R.id.first_text));
		assertEquals(View.GONE, first.findViewById(R.id.second_pic).getVisibility());

		// Page 2 holds 6 articles: one full row of four is added, and the 2 left over do not form
		// a row.
		pull(pull, 600, 100); // page 2: 6 articles, one row, the last two dropped
		idleUntil(() -> rows(list) == 4);
		assertEquals("春季研学活动安排", text(row(list, 3), R.id.first_text));
		// A downward pull reloads page 1 and replaces the rows shown, so the count drops back to
		// 3.
		pull(pull, 100, 600); // page 1 again, in place of the rows shown
		idleUntil(() -> rows(list) == 3 && !pull.isRefreshing());
		pull(pull, 600, 100); // page 2 again
		idleUntil(() -> rows(list) == 4);
		assertEquals("交通安全主题班会纪实", text(row(list, 3), R.id.four_text));
		// An empty page 3 ends the refresh without adding rows.
		pull(pull, 600, 100); // page 3 holds no articles: the pull completes
		idleUntil(() -> !pull.isRefreshing());
		assertEquals(4, rows(list));

		// The third cell of row 1 opens article 107, passed as a serializable extra.
		row(list, 1).findViewById(R.id.three).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("107", ((Article) opened.getSerializableExtra("article")).getTopic_id());
	}

	private static ArticleActivity openArticle(String id) {
		// Gson reads this lenient JSON, with single quotes and unquoted names, into an Article
		// whose title and time stand in until the server answers.
		Article article = new Gson().fromJson("{topic_id:'" + id + "',topic_title:'列表标题',time:'昨天'}",
				Article.class);
		return Robolectric.buildActivity(ArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ArticleActivity.class).putExtra("article", article)).setup().get();
	}

	@Test
	public void articleShowsTheServersArticle() {
		server();
		final ArticleActivity a = openArticle("103");
		idleUntil(() -> text(a, R.id.sub_content).length() > 0);
		assertEquals("校园开放日活动报名开始", text(a, R.id.sub_title));
		assertEquals("2026-12-26", text(a, R.id.sub_time));
		assertEquals("校园开放日活动报名开始。  详情请关注学校通知。", text(a, R.id.sub_content));
		// The article image loads separately from the text, so it gets its own wait.
		idleUntil(() -> ((ImageView) a.findViewById(R.id.sub_image)).getDrawable() != null);
	}

	@Test
	public void anUnknownArticleShowsTheServersMessageUnderTheListsTitle() {
		server();
		ArticleActivity a = openArticle("999");
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该资讯不存在或已删除", ShadowToast.getTextOfLatestToast());
		// When the server reports the article missing, the screen keeps the list's title and time.
		assertEquals("列表标题", text(a, R.id.sub_title));
		assertEquals("昨天", text(a, R.id.sub_time));
		// An intent from getNotifyIntent carries no article, and that screen finishes during
		// setup.
		assertTrue(Robolectric.buildActivity(ArticleActivity.class,
				ArticleActivity.getNotifyIntent(RuntimeEnvironment.getApplication())).setup().get().isFinishing());
	}

	@Test
	public void profileShowsTheTeacherStoresAPickedClassAndUploadsANewAvatar() throws Exception {
		StubServer server = server();
		signIn("13800000001");
		// Renames the second class on the server. After it is selected, the screen shows "实验小学" as
		// the school and "四年级" as the grade, the parts either side of the hyphen.
		server.state().getAsJsonArray("classes").get(1).getAsJsonObject().addProperty("name", "实验小学-四年级");
		ActivityController<UserInfoActivity> teacherScreen = Robolectric.buildActivity(UserInfoActivity.class).setup();
		final UserInfoActivity a = teacherScreen.get();
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		idleUntil(() -> spinner.getCount() == 2 && "三年级".equals(text(a, R.id.grade)));
		assertEquals("王老师", text(a, R.id.name_tv));
		assertEquals("女", text(a, R.id.sex));
		assertEquals("120", text(a, R.id.jifen));
		assertEquals(View.VISIBLE, a.findViewById(R.id.r7).getVisibility());
		// Both classes are also stored locally for this teacher.
		assertEquals(2, SchoolApp.getInstance().getDataSource().getTeacherClasses("13800000001").size());

		spinner.setSelection(1);
		idleUntil(() -> "四年级".equals(text(a, R.id.grade)));
		assertEquals("实验小学", text(a, R.id.school));
		assertEquals(502, a.getAccount().getClassId());
		assertEquals("实验小学-四年级", a.getAccount().getClassName());

		final ImageView avatar = (ImageView) a.findViewById(R.id.photo);
		idleUntil(() -> avatar.getDrawable() != null);
		// Clears the avatar so that the later wait for a drawable proves a new image was set.
		avatar.setImageDrawable(null);
		avatar.performClick();
		// Item 1 of the avatar dialog starts the photo screen for result, with the avatar action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.ralsarex.mobile72.sh.photo.avatar", intent.getAction());
		assertTrue(pickInPhotoScreen(intent).isFinishing());
		final JsonObject teacher = server.state().getAsJsonArray("users").get(0).getAsJsonObject();
		// An empty task manager shows the upload has finished; the redrawn avatar shows the screen
		// refreshed.
		idleUntil(() -> SchoolApp.getInstance().getTaskManager().getManager().size() == 0
				&& avatar.getDrawable() != null);
		// The avatar keeps its url, which now serves the upload.
		assertEquals("http://203.0.113.7/upload/avatar/1001.png", teacher.get("profile_url").getAsString());
		// Fetching the unchanged url returns exactly the uploaded bytes.
		assertArrayEquals(RED_PNG, fetch(teacher.get("profile_url").getAsString()));

		// Pausing the teacher's screen stops it listening, so switching accounts does not update
		// it.
		teacherScreen.pause(); // as when another screen comes to the front: it stops listening
		signIn("13900000002");
		final UserInfoActivity p = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		idleUntil(() -> ((Spinner) p.findViewById(R.id.spinner)).getCount() == 1);
		// The parent account belongs to the single class 501.
		assertEquals(501, p.getAccount().getClassId());
	}

	private static ViewAlbumActivity openAlbum(long classId, long albumId, String name) {
		return Robolectric.buildActivity(ViewAlbumActivity.class, ViewAlbumActivity.getIntent(
				RuntimeEnvironment.getApplication(), classId, albumId, name)).setup().get();
	}

	/** The pids the grid shows, newest first. */
	private static String pids(GridView grid) {
		// Each pid is followed by a space, including the last, which is why the expected strings
		// end with one.
		String s = "";
		for (int i = 0; i < grid.getCount(); i++) {
			s += ((Image) grid.getItemAtPosition(i)).getPid() + " ";
		}
		return s;
	}

	@Test
	@Config(qualifiers = "h1000dp") // the whole grid fits: both of its ends can be pulled
	public void albumPagesUploadsAndDeletesItsPictures() throws Exception {
		signIn("13800000001");
		JsonArray images = server().state().getAsJsonArray("albums").get(0)
				.getAsJsonObject().getAsJsonArray("images");
		// Album 11 starts with pids 101 to 103. Adding 201 to 208 gives 11 pictures, so the first
		// page shows 10.
		for (int pid = 201; pid <= 208; pid++) { // album 11 now holds 11 pictures
			images.add(JsonParser.parseString("{pid:" + pid + ",url_head:'http://203.0.113.7/a/" + pid + ".png'}"));
		}
		final ViewAlbumActivity a = openAlbum(501, 11, "运动会");
		final PullToRefreshGridView list = (PullToRefreshGridView) a.findViewById(R.id.base_pull_grid);
		final GridView grid = list.getRefreshableView();
		idleUntil(() -> grid.getCount() == 10);
		// Because the first page was full, an upward pull loads a second page holding the 11th
		// picture.
		pull(list, 300, 100); // a full first page: pull up loads the rest
		idleUntil(() -> grid.getCount() == 11);
		assertEquals("208 207 206 205 204 203 202 201 103 102 101 ", pids(grid));

		a.findViewById(R.id.title_right).performClick();
		// The same dialog choice as for avatars, but the request carries the album action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.ralsarex.mobile72.sh.photo.album", intent.getAction());
		pickInPhotoScreen(intent);
		// The upload is recorded on the server as a twelfth image; the reload below shows it
		// first, as 209.
		idleUntil(() -> images.size() == 12);
		pull(list, 100, 300); // reload lists the upload first
		idleUntil(() -> pids(grid).startsWith("209 208 "));

		// Position 1 is pid 208. The image pager is started for result, and its delete finishes
		// with RESULT_OK.
		grid.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pager = shadowOf(a).getNextStartedActivityForResult();
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, pager.intent).setup().get();
		p.findViewById(R.id.delete).performClick();
		idleUntil(() -> p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// Handing the pager's result back to the album makes it reload without 208.
		shadowOf(a).receiveResult(pager.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idleUntil(() -> pids(grid).startsWith("209 207 "));
		assertEquals(11, images.size());
	}

	@Test
	public void anEmptyAlbumSaysSo() {
		signIn("13800000001");
		// Album 13 of class 502 holds no pictures on the server.
		final ViewAlbumActivity a = openAlbum(502, 13, "班级活动");
		final TextView empty = (TextView) a.findViewById(android.R.id.empty);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无照片", empty.getText().toString());
	}

	private static void refused(BindPersonActivity a, String message) {
		// The form validates before sending, and the toast names the first field still empty.
		a.findViewById(R.id.bind_btn).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void pick(BindPersonActivity a, int slot) throws Exception {
		pick(a, slot, R.id.gallery, picked());
	}

	/**
	 * Taps a photo slot, presses the gallery or camera button in the dialog it opens, and answers
	 * the started request with the given intent, which may be null.
	 */
	private static void pick(BindPersonActivity a, int slot, int button, Intent result) {
		a.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	/**
	 * Native graphics mode decodes images for real, so the non-picture file below fails to decode
	 * as a bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bindRefusesEachMissingFieldInTurnThenSendsTheFormAndCloses() throws Exception {
		StubServer server = server();
		signIn("13800000001");
		// Grants storage and camera permissions, so the picture dialog can start its requests.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		final BindPersonActivity a = Robolectric.buildActivity(BindPersonActivity.class).setup().get();
		refused(a, "兑换姓名不能为空");
		((EditText) a.findViewById(R.id.name)).setText("王老师");
		refused(a, "兑换号码不能为空");
		((EditText) a.findViewById(R.id.convert_number)).setText("13812345678");
		refused(a, "身份证前面不能为空");
		a.findViewById(R.id.sfz_front_r).performClick();
		// Cancelling the dialog leaves the slot empty, so the same refusal repeats.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		refused(a, "身份证前面不能为空");
		// A text file, a file that does not exist, and a camera result with no data: none of them
		// fills the slot, as the refusal after them shows.
		File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		Files.write(notAPicture.toPath(), "不是图片".getBytes("UTF-8"));
		pick(a, R.id.sfz_front_r, R.id.gallery, new Intent().setData(Uri.fromFile(notAPicture)));
		pick(a, R.id.sfz_front_r, R.id.gallery, new Intent().setData(Uri.fromFile(new File(notAPicture + ".gone"))));
		pick(a, R.id.sfz_front_r, R.id.camera, null);
		refused(a, "身份证前面不能为空");
		pick(a, R.id.sfz_front_r);
		refused(a, "身份证背部不能为空");
		pick(a, R.id.sfz_back_r);
		refused(a, "教师证不能为空");
		pick(a, R.id.jsz_r);
		a.findViewById(R.id.bind_btn).performClick();
		idleUntil(() -> a.isFinishing());
		// The stub records each bind request; jsz_bytes above zero shows the third picture was
		// sent.
		JsonObject bind = server.state().getAsJsonArray("binds").get(0).getAsJsonObject();
		assertEquals("13812345678", bind.get("convert_number").getAsString());
		assertTrue(bind.get("jsz_bytes").getAsInt() > 0);
		// After the bind succeeds, the app broadcasts the jifen action.
		assertEquals("com.ralsarex.mobile72.res.jifen",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
