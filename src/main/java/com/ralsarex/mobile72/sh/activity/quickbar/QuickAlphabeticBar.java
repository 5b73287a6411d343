package com.ralsarex.mobile72.sh.activity.quickbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters the contacts are filed under. Touching or sliding over a letter
 * hands it to the listener; the letter of the section the list shows is drawn highlighted.
 */
public class QuickAlphabeticBar extends View {

	public interface OnLetterClickListener {
		void onItemClick(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnLetterClickListener mListener;
	private int mChoose = -1;
	private String mCurrent;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnLetterClickListener listener) {
		mListener = listener;
	}

	/** Highlights the letter of the section at the top of the list. */
	public void setCurrentLetter(String letter) {
		if (letter != null && !letter.equals(mCurrent)) {
			mCurrent = letter;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(LETTERS[i].equals(mCurrent) || i == mChoose ? 0xFF1E88E5 : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onItemClick(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		default:
			mChoose = -1;
			invalidate();
			return true;
		}
	}
}
