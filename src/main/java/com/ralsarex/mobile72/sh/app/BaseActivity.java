/*
 * Base screen with its own title bar. It takes the app object in onCreate, wires the back view
 * whenever content is set and copies titles into the bar. It reads the signed-in account through
 * BaseApplication.
 */
package com.ralsarex.mobile72.sh.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.datasource.DataHelper;

/** A screen with its own title bar: R.id.title shows the title, R.id.back closes the screen. */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected SchoolApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before using mApp.
		mApp = SchoolApp.getInstance();
	}

	@Override
	public void onContentChanged() {
		// Runs after every setContentView, so any layout with R.id.back gets the close action.
		super.onContentChanged();
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		View view = findViewById(R.id.title);
		// Without a TextView at R.id.title, the title only reaches the window title.
		if (view instanceof TextView) {
			((TextView) view).setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}

	public Account getCurAccount() {
		// Null when there is no account manager or no default account.
		return BaseApplication.getInstance().getDefaultAccount();
	}

	public String getAccountName() {
		Account account = getCurAccount();
		return account == null ? null : account.getAccountName();
	}

	public boolean isTeacher() {
		Account account = getCurAccount();
		return account != null && account.isTeacher();
	}

	public DataHelper getDBHelper() {
		return DataHelper.getHelper(this);
	}
}
