/*
 * Built fully in its constructor from my_dialog; callers reach the buttons through the public
 * positive and negative fields.
 */
package com.ralsarex.mobile72.sh.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;

/** A confirm dialog: a title, an optional message and two buttons whose clicks the caller sets. */
public class MyDialog extends Dialog {

	public Button positive;
	public Button negative;

	public MyDialog(Context context, String title, String message, String positiveText, String negativeText) {
		super(context);
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		TextView messageView = (TextView) findViewById(R.id.dialog_message);
		messageView.setText(message);
		// Sets both states explicitly, so the layout's default visibility does not matter; null or
		// empty text hides the line.
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		positive = (Button) findViewById(R.id.positive);
		positive.setText(positiveText);
		negative = (Button) findViewById(R.id.negative);
		negative.setText(negativeText);
	}
}
