/*
 * Restyles the radio buttons inflated into the group: each loses its round check mark and takes
 * the segment_button background.
 */
package com.ralsarex.mobile72.sh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.sh.R;

/** A row of radio buttons drawn as joined segments; the checked one is filled. */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once after inflation, so buttons added later in code keep their default look; other
		// child views are left alone.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setButtonDrawable(null);
				child.setBackgroundResource(R.drawable.segment_button);
			}
		}
	}
}
