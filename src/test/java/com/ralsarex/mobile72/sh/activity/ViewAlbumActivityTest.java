package com.ralsarex.mobile72.sh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.data.Image;
import com.ralsarex.mobile72.stub.StubServer;
import com.ralsarex.ui.widget.PullToRefreshGridView;

@RunWith(RobolectricTestRunner.class)
public class ViewAlbumActivityTest {

	private static ViewAlbumActivity open(long classId, long albumId, String name) {
		return Robolectric.buildActivity(ViewAlbumActivity.class, ViewAlbumActivity.getIntent(
				RuntimeEnvironment.getApplication(), classId, albumId, name)).setup().get();
	}

	/** The pids the grid shows, newest first. */
	private static String pids(GridView grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			s.append(((Image) grid.getAdapter().getItem(i)).getPid()).append(' ');
		}
		return s.toString().trim();
	}

	private static void pull(View list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "h1000dp") // the whole grid fits: both of its ends can be pulled
	public void pagesUploadsAndDeletesTheAlbumsPictures() throws Exception {
		StubServer server = ServerTestSupport.server();
		ServerTestSupport.signIn("13800000001");
		JsonArray images = server.state().getAsJsonArray("albums").get(0).getAsJsonObject().getAsJsonArray("images");
		for (int pid = 201; pid <= 208; pid++) { // album 11 now holds 11 pictures
			images.add(JsonParser.parseString("{pid:" + pid + ",url:'http://203.0.113.7/upload/album/" + pid
					+ ".png',url_head:'http://203.0.113.7/upload/album/" + pid + "_s.png'}"));
		}
		final ViewAlbumActivity a = open(501, 11, "运动会");
		final PullToRefreshGridView list = (PullToRefreshGridView) a.findViewById(R.id.base_pull_grid);
		final GridView grid = list.getRefreshableView();
		ServerTestSupport.idleUntil(() -> grid.getAdapter().getCount() == 10);
		assertEquals(3, grid.getNumColumns());
		assertEquals("运动会", ((TextView) a.findViewById(R.id.title)).getText().toString());
		pull(list, 300, 100); // a full first page: pull up loads the rest
		ServerTestSupport.idleUntil(() -> grid.getAdapter().getCount() == 11);
		assertEquals("208 207 206 205 204 203 202 201 103 102 101", pids(grid));

		a.findViewById(R.id.title_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.ralsarex.mobile72.sh.photo.album", intent.getAction());
		TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(BindPersonActivityTest.picture()));
		ServerTestSupport.idleUntil(() -> images.size() == 12);
		pull(list, 100, 300); // reload lists the upload first
		ServerTestSupport.idleUntil(() -> pids(grid).startsWith("209 208"));

		grid.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pager = shadowOf(a).getNextStartedActivityForResult();
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, pager.intent).setup().get();
		p.findViewById(R.id.delete).performClick();
		ServerTestSupport.idleUntil(() -> p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		shadowOf(a).receiveResult(pager.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		ServerTestSupport.idleUntil(() -> pids(grid).startsWith("209 207"));
		assertEquals(11, images.size());
	}

	@Test
	public void anEmptyAlbumSaysSo() {
		ServerTestSupport.signIn("13800000001");
		final ViewAlbumActivity a = open(502, 13, "班级活动");
		final TextView empty = (TextView) a.findViewById(android.R.id.empty);
		ServerTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无照片", empty.getText().toString());
	}
}
