/*
 * Drives a PullToRefreshListView with synthetic touch gestures inside a live activity. It checks
 * which refresh callback fires for each pull direction and mode, and when the view reports
 * refreshing.
 */
package com.ralsarex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralsarex.ui.widget.PullToRefreshBase.Mode;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	private PullToRefreshListView mList;
	/**
	 * Each callback appends "down" or "up", so the list's text shows the order and count of
	 * refreshes.
	 */
	private final List<String> mCalls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new PullToRefreshListView(activity, null);
		mList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCalls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCalls.add("up");
			}
		});
		// The view is attached and the looper run, so it is laid out before any touch arrives.
		activity.setContentView(mList);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches down at fromY, moves in steps to toY and lifts there. */
	private void pull(float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		mList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten even steps. For example, pull(40, 240) moves 20 px a step: 60, 80, … 240.
			float y = fromY + (toY - fromY) * i / 10;
			mList.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		// The lift comes 120 ms after the touch-down, after the last move at 100 ms.
		mList.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bothEndsRefreshUntilComplete() {
		mList.setMode(Mode.BOTH);
		pull(40, 240);
		assertEquals("[down]", mCalls.toString());
		assertTrue(mList.isRefreshing());
		// This pull arrives while the first refresh is still running. The later "[down, up]" shows
		// it added no call.
		pull(40, 240); // no second refresh while one runs
		mList.onRefreshComplete();
		assertFalse(mList.isRefreshing());
		// An upward pull, from 240 to 40, triggers the pull-up callback once the first refresh has
		// completed.
		pull(240, 40);
		assertEquals("[down, up]", mCalls.toString());
		assertTrue(mList.isRefreshing());
	}

	@Test
	public void pullFromStartRefreshesOnlyAtTheTop() {
		mList.setMode(Mode.PULL_FROM_START);
		// In this mode an upward pull starts no refresh, and neither does the 15 px pull. Only the
		// long downward pull adds "down".
		pull(240, 40);
		pull(40, 55); // past the touch slop, short of the threshold
		assertFalse(mList.isRefreshing());
		pull(40, 240);
		assertEquals("[down]", mCalls.toString());
		assertTrue(mList.isRefreshing());
	}
}
