package com.ralsarex.mobile72.sh.activity.base;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.ui.widget.PullToRefreshGridView;

/**
 * A screen around a pull-to-refresh grid. The subclass's layout holds R.id.base_pull_grid, a
 * progress view R.id.progress_container, the empty text android.R.id.empty and the title bar's
 * right button R.id.title_right.
 */
public class SchoolGridActivity extends SchoolActivity {

	protected PullToRefreshGridView mList;
	protected View mProgressBar;
	protected TextView mEmpty;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mList = (PullToRefreshGridView) findViewById(R.id.base_pull_grid);
		mProgressBar = findViewById(R.id.progress_container);
		mEmpty = (TextView) findViewById(android.R.id.empty);
	}

	public void setTitleInfo(String title) {
		setTitle(title);
	}

	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}

	/**
	 * 
	 * @param show
	 *            显示或隐藏空列表提示
	 */
	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows the title bar's right button with this text and left icon (0 for none). */
	public void showRightButton(int textRes, int iconRes, OnClickListener listener) {
		TextView button = (TextView) findViewById(R.id.title_right);
		if (textRes != 0) {
			button.setText(textRes);
		}
		button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
