package com.ralsarex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header label, the refreshable view and a footer label.
 * Pulling down at the top of the content (or up at its bottom, when the mode allows that end)
 * past a threshold starts a refresh; the label of that end shows until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** Pull down from the top only. */
		PULL_FROM_START,
		/** The same as PULL_FROM_START. */
		PULL_DOWN_TO_REFRESH,
		/** Pull down from the top and up from the bottom. */
		BOTH;

		boolean permitsPullFromEnd() {
			return this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mPullThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownY;
	/** The label of the end being pulled, null when no pull is under way. */
	private TextView mPulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mHeader = createLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooter = createLabel(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		label.setVisibility(GONE);
		return label;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	/** Whether the content cannot scroll further in that direction (-1 towards its top, 1 towards its end). */
	private boolean isAtEdge(int direction) {
		if (mRefreshableView instanceof AbsListView) {
			return !((AbsListView) mRefreshableView).canScrollList(direction);
		}
		return !mRefreshableView.canScrollVertically(direction);
	}

	/** Starts a pull when the move goes past the touch slop from an edge that the mode allows. */
	private void checkPullStart(MotionEvent event) {
		float dy = event.getY() - mDownY;
		if (mPulling != null || mRefreshing) {
			return;
		}
		if (dy > mTouchSlop && isAtEdge(-1)) {
			mPulling = mHeader;
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isAtEdge(1)) {
			mPulling = mFooter;
		} else {
			return;
		}
		mPulling.setText("松开刷新");
		mPulling.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPulling = null;
		} else if (action == MotionEvent.ACTION_MOVE) {
			checkPullStart(event);
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child takes the touch (e.g. the list is hidden while empty).
			mDownY = event.getY();
			mPulling = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(event);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			TextView pulled = mPulling;
			mPulling = null;
			if (pulled == null) {
				return true;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(event.getY() - mDownY) >= mPullThreshold) {
				startRefresh(pulled == mHeader);
			} else {
				pulled.setVisibility(GONE);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		TextView label = fromStart ? mHeader : mFooter;
		label.setText("正在刷新…");
		label.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
