package com.ralsarex.mobile72.sh.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.ListImageResult;
import com.ralsarex.mobile72.sh.data.ListTeacherClass;
import com.ralsarex.mobile72.sh.data.LoginResult;
import com.ralsarex.mobile72.sh.data.RemoteErrorData;
import com.ralsarex.mobile72.sh.task.network.GetTeacherClassTask;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	private final List<Object[]> results = new ArrayList<Object[]>();
	private TaskManager manager;

	@Before
	public void setUp() {
		ServerTestSupport.server();
		manager = SchoolApp.getInstance().getTaskManager();
		manager.registerDataListener(new TaskManager.DataUpdateListener() {
			public void onUpdate(int what, BaseData data, boolean ok) {
				results.add(new Object[] { what, data, ok });
			}
		});
	}

	@Test
	public void loginGivesTheReplyOrTheServersMessage() {
		manager.login("13900000002", "123456", 0, "ua", "15", "imei", "iccid");
		ServerTestSupport.idleUntil(() -> results.size() == 1);
		assertEquals(1, results.get(0)[0]);
		assertEquals(true, results.get(0)[2]);
		LoginResult login = (LoginResult) results.get(0)[1];
		assertEquals("token-parent", login.token);
		assertEquals(501, login.children.get(0).getClassId());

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
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
		assertEquals(0, manager.getManager().size());

		manager.getTeacherClass();
		ServerTestSupport.idleUntil(() -> results.size() == 1);
		assertEquals(2, ((ListTeacherClass) results.get(0)[1]).getTeacherClass().size());
	}

	@Test
	public void anUploadGoesAsAFilePartAndIsListed() throws Exception {
		ServerTestSupport.signIn("13800000001");
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		manager.uploadPhotoImage(photo.getAbsolutePath(), "12", "合影", "501", "王老师");
		ServerTestSupport.idleUntil(() -> results.size() == 1);
		assertEquals(59, results.get(0)[0]);
		assertEquals(true, results.get(0)[2]);
		manager.getAlbumImages(501, 12);
		ServerTestSupport.idleUntil(() -> results.size() == 2);
		assertEquals(2, ((ListImageResult) results.get(1)[1]).getCount());
	}

	@Test
	public void theAvatarBroadcastReachesTheListeners() {
		SchoolApp app = SchoolApp.getInstance();
		app.sendBroadcast(new Intent("com.ralsarex.mobile72.sh.action.AVATAR_CHANGED")
				.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(58, results.get(0)[0]);
		assertFalse(results.get(0)[1] instanceof RemoteErrorData);
	}
}
