package com.ralsarex.mobile72.sh.activity.quickbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the header of the section at its top pinned there; the next section's header
 * pushes it up. The adapter says the header's state and fills it.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		View createPinnedHeader(ViewGroup parent);

		/** The state for the adapter position at the top of the list. */
		int getPinnedHeaderState(int position);

		/** Shows the section of that position in the header. */
		void configurePinnedHeader(View header, int position);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private boolean mIsNeedTopFlag = true;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether a header is pinned while the list's own header views are still at the top. */
	public void setIsNeedTopFlag(boolean isNeedTopFlag) {
		mIsNeedTopFlag = isNeedTopFlag;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
		mHeaderView = mAdapter == null ? null : mAdapter.createPinnedHeader(this);
		mHeaderViewVisible = false;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places the pinned header for the list position at the top. */
	public void configureHeaderView(int firstVisiblePosition) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int position = firstVisiblePosition - getHeaderViewsCount();
		if (position < 0 && !mIsNeedTopFlag) {
			mHeaderViewVisible = false;
			return;
		}
		position = Math.max(0, position);
		int height = mHeaderView.getHeight();
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), height);
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int y = first == null ? 0 : Math.min(0, first.getBottom() - height);
			mAdapter.configurePinnedHeader(mHeaderView, position);
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
