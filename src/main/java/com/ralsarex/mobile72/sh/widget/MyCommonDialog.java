/*
 * Sets up the whole dialog in its constructor from dialog_common; afterwards only the two setters
 * change it, by attaching click listeners to the kept buttons.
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

/**
 * A dialog with a title, a message and two buttons. An empty cancel text hides the cancel button.
 */
public class MyCommonDialog extends Dialog {

	private Button cancel, ok;

	public MyCommonDialog(Context context, String title, String message,
			String cancelText, String okText) {
		super(context);
		// Must come before setContentView, which fixes the window's features; Android throws if a
		// feature is requested later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		cancel = (Button) findViewById(R.id.dialog_cancel);
		ok = (Button) findViewById(R.id.dialog_ok);
		cancel.setText(cancelText);
		ok.setText(okText);
		// TextUtils treats null as empty too, so a null cancelText also hides the button.
		if (TextUtils.isEmpty(cancelText)) {
			cancel.setVisibility(View.GONE);
		}
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	public void setOkListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}
}
