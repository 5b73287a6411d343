/*
 * Drives TaskManager's network calls against the test server. It records each result the manager
 * reports to its data listener as {what, data, ok}. The tests cover login, stopping a task before
 * its reply is delivered, uploads that can be fetched back, plain queries, discussion posts,
 * verification codes and a broadcast the manager turns into a result.
 */
package com.ralsarex.mobile72.sh.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.CommonRet;
import com.ralsarex.mobile72.sh.data.Discuss;
import com.ralsarex.mobile72.sh.data.ListCommentResult;
import com.ralsarex.mobile72.sh.data.ListDiscussResult;
import com.ralsarex.mobile72.sh.data.ListDiskRet;
import com.ralsarex.mobile72.sh.data.ListForwardResult;
import com.ralsarex.mobile72.sh.data.ListImageResult;
import com.ralsarex.mobile72.sh.data.ListSmsContact;
import com.ralsarex.mobile72.sh.data.ListTeacherClass;
import com.ralsarex.mobile72.sh.data.LoginResult;
import com.ralsarex.mobile72.sh.data.RemoteErrorData;
import com.ralsarex.mobile72.sh.data.Result;
import com.ralsarex.mobile72.sh.data.TempInfo;
import com.ralsarex.mobile72.sh.data.VersionInfo;
import com.ralsarex.mobile72.sh.task.network.GetTeacherClassTask;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	/**
	 * Filled only by the listener added in setUp, in the order the manager reports results. It is
	 * never cleared within a test.
	 */
	private final List<Object[]> results = new ArrayList<Object[]>();
	private TaskManager manager;

	@Before
	public void setUp() {
		// The server is started before the manager is fetched, so every call in the test reaches
		// it.
		ServerTestSupport.server();
		manager = SchoolApp.getInstance().getTaskManager();
		manager.registerDataListener(new TaskManager.DataUpdateListener() {
			public void onUpdate(int what, BaseData data, boolean ok) {
				results.add(new Object[] { what, data, ok });
			}
		});
	}

	/** Runs the call and waits for its result: {code, data, ok}. */
	private Object[] reply(Runnable call) {
		// Taking the size first means the result returned is the first one added by this call, not
		// one left from an earlier call.
		final int before = results.size();
		call.run();
		ServerTestSupport.idleUntil(() -> results.size() > before);
		return results.get(before);
	}

	/** The data of a successful call. */
	private Object data(Runnable call) {
		// Fails unless the call succeeded, so each later cast sees real data rather than a
		// RemoteErrorData.
		Object[] result = reply(call);
		assertEquals(true, result[2]);
		return result[1];
	}

	@Test
	public void loginGivesTheReplyOrTheServersMessage() {
		// Login reports code 1. With the right password, the reply carries the parent's token and
		// a child in class 501.
		manager.login("13900000002", "123456", 0, "ua", "15", "imei", "iccid");
		ServerTestSupport.idleUntil(() -> results.size() == 1);
		assertEquals(1, results.get(0)[0]);
		assertEquals(true, results.get(0)[2]);
		LoginResult login = (LoginResult) results.get(0)[1];
		assertEquals("token-parent", login.token);
		assertEquals(501, login.children.get(0).getClassId());

		// A wrong password also reports code 1, but with ok false. The data is then a
		// RemoteErrorData holding the server's message.
		manager.login("13900000002", "wrong", 0, "ua", "15", "imei", "iccid");
		ServerTestSupport.idleUntil(() -> results.size() == 2);
		assertEquals(1, results.get(1)[0]);
		assertEquals(false, results.get(1)[2]);
		assertEquals("用户名或密码错误", ((RemoteErrorData) results.get(1)[1]).getMessage());
	}

	@Test
	public void aStoppedTaskReportsNothing() throws InterruptedException {
		ServerTestSupport.signIn("13800000001");
		manager.getTeacherClass();
		// Stop it once its reply waits on the main looper to be delivered.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		manager.stopTask(GetTeacherClassTask.class);
		// Running the looper now delivers whatever was queued. Nothing reaches the listener, and
		// the manager no longer lists the task.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
		assertEquals(0, manager.getManager().size());

		// A new teacher-class task after the stop still runs and reports both classes.
		manager.getTeacherClass();
		ServerTestSupport.idleUntil(() -> results.size() == 1);
		assertEquals(2, ((ListTeacherClass) results.get(0)[1]).getTeacherClass().size());
	}

	@Test
	public void anUploadGoesAsAFilePartAndIsListed() throws Exception {
		ServerTestSupport.signIn("13800000001");
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// The upload reports code 59. Listing album 12 of class 501 afterwards finds two images,
		// the first of which is the uploaded file.
		manager.uploadPhotoImage(photo.getAbsolutePath(), "12", "合影", "501", "王老师");
		ServerTestSupport.idleUntil(() -> results.size() == 1);
		assertEquals(59, results.get(0)[0]);
		assertEquals(true, results.get(0)[2]);
		manager.getAlbumImages(501, 12);
		ServerTestSupport.idleUntil(() -> results.size() == 2);
		assertEquals(2, ((ListImageResult) results.get(1)[1]).getCount());
		String url = ((ListImageResult) results.get(1)[1]).getImages().get(0).getUrl();
		// Fetching the listed URL returns the three bytes written, so the file went up unchanged.
		assertArrayEquals(new byte[] { 1, 2, 3 }, ServerTestSupport.fetch(url));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void repliesReachTheListenerWithTheirData() {
		ServerTestSupport.signIn("13800000001");
		assertEquals("1.1", ((VersionInfo) data(() -> manager.checkVersionInfo("android"))).version_name);
		assertEquals("张伟", ((ListSmsContact) data(() -> manager.getSmsContact(1, 1, 501))).list.get(2).name);
		assertEquals("天气转凉，请给孩子添加衣物。", ((CommonRet<List<TempInfo>>) data(
				() -> manager.getPublicTempList(20, 1))).list.get(1).content);
		assertEquals("课程表.png", ((ListDiskRet) data(() -> manager.getNetDiskList("501", 0, 25))).list
				.get(0).filename);
	}

	@Test
	public void aPostKeepsItsUploadedPictureAndIsListedAmongTheForwards() throws Exception {
		ServerTestSupport.signIn("13800000001");
		File photo = File.createTempFile("discuss", ".png");
		Files.write(photo.toPath(), new byte[] { 4, 5, 6 });
		// The image is uploaded first, so the post can carry its URL. The fetch shows the server
		// kept the bytes.
		final String url = ((Result) data(() -> manager.uploadDiscussImage(photo.getAbsolutePath(), 501))).url;
		assertArrayEquals(new byte[] { 4, 5, 6 }, ServerTestSupport.fetch(url));

		// The post forwards post 1 (its o_id). After that, the newest post in class 501 carries
		// the picture URL, and post 1's forwards start with this text.
		data(() -> manager.writeDiscuss("转发欢迎词", 501, url, 1, "王老师"));
		final Discuss post = ((ListDiscussResult) data(() -> manager.getDiscusses(501))).list.get(0);
		assertEquals(url, post.picpath);
		assertEquals(1, post.o_id);
		assertEquals("王老师", ((Discuss) data(() -> manager.getDiscussDetail(post.id))).username);
		assertEquals("转发欢迎词", ((ListForwardResult) data(() -> manager.getDiscussForwards(1))).list
				.get(0).content);
		// Forwarding adds no comment to post 1.
		assertEquals(0, ((ListCommentResult) data(() -> manager.getDiscussComments(1))).list.size());
	}

	@Test
	public void onlyTheNewestCodeIssuedForANumberResetsItsPassword() {
		// The parent is the second user in the server's state. The same JSON object is read after
		// each call, so it must reflect the server's updates as they happen.
		JsonObject parent = ServerTestSupport.server().state().getAsJsonArray("users").get(1).getAsJsonObject();
		data(() -> manager.getVCode("13900000002"));
		String first = parent.get("vcode").getAsString();
		data(() -> manager.getVCode("13900000002"));
		String second = parent.get("vcode").getAsString();
		// Each request issues a fresh code, so the two codes differ.
		assertNotEquals(first, second);

		// The first code is refused once a newer one exists. The newest code then resets the
		// password, and login with the new password succeeds.
		Object[] refused = reply(() -> manager.resetPassword("13900000002", 1, first, "654321"));
		assertEquals("验证码错误", ((RemoteErrorData) refused[1]).getMessage());
		data(() -> manager.resetPassword("13900000002", 1, second, "654321"));
		data(() -> manager.login("13900000002", "654321", 0, "ua", "15", "imei", "iccid"));
	}

	@Test
	public void theAvatarBroadcastReachesTheListeners() {
		SchoolApp app = SchoolApp.getInstance();
		// The intent is limited to the app's own package. Running the main looper delivers it, and
		// the manager reports code 58 with data that is not an error.
		app.sendBroadcast(new Intent("com.ralsarex.mobile72.sh.action.AVATAR_CHANGED")
				.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(58, results.get(0)[0]);
		assertFalse(results.get(0)[1] instanceof RemoteErrorData);
	}
}
