/*
 * Starts the app. With no stored account it shows the login form; otherwise it shows the tabs.
 * Login goes through the task manager. onUpdate handles result code 1 only while the login form is
 * up. It builds an Account from the typed name, the password and the server's answer, stores the
 * children's classes, makes the account the default and switches to the tabs. showTabs selects the
 * home tab and requests this month's message counts, one request per type for the account's role.
 * Checking a tab replaces the content with a newly created fragment each time.
 */
package com.ralsarex.mobile72.sh.activity;

import java.util.Calendar;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.LoginResult;
import com.ralsarex.mobile72.sh.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.sh.fragment.main.FindFragment;
import com.ralsarex.mobile72.sh.fragment.main.SchoolHomeFragment;
import com.ralsarex.mobile72.sh.utils.DateUtils;
import com.ralsarex.mobile72.sh.utils.SmsCountUtils;

/**
 * The launcher: a login form while no account is stored, then the three tabs over a bottom
 * switch. On showing the tabs it fetches this month's message counts.
 */
public class MainActivity extends SchoolActivity implements RadioGroup.OnCheckedChangeListener {

	/** The message types whose counts the home tab marks, per role. */
	private static final int[] TEACHER_SMS_TYPES = { 1, 2, 3 };
	/**
	 * Teachers request types 1, 2 and 3, and parents request types 2, 3 and 4, with one request
	 * per type.
	 */
	private static final int[] PARENT_SMS_TYPES = { 2, 3, 4 };

	private EditText mAccountView;
	private EditText mPasswordView;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getAccount() == null) {
			showLogin();
		} else {
			showTabs();
		}
	}

	private void showLogin() {
		setContentView(R.layout.login);
		mAccountView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is kept exactly as typed, without trimming, so the stored account
				// holds the same value that was sent.
				mPassword = mPasswordView.getText().toString();
				mTaskManager.login(mAccountView.getText().toString().trim(), mPassword, 0,
						"android", Build.VERSION.RELEASE, "", "");
			}
		});
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// mAccountView is null once the tabs are shown, so a later result with code 1 does not log
		// in again.
		if (what != 1 || mAccountView == null) {
			return;
		}
		if (!successed) {
			onRequestFail(data);
			return;
		}
		LoginResult result = (LoginResult) data;
		Account account = new Account();
		account.setAccountName(mAccountView.getText().toString().trim());
		account.setAccountPassword(mPassword);
		account.setToken(result.token);
		account.setUserId(result.userid);
		account.setUserName(result.username);
		account.setUserType(result.usertype);
		account.setClassId(result.classid);
		account.setClassName(result.classname);
		mDataSource.insertParentClass(account.getAccountName(), result.children);
		mAccountManager.setDefaultAccount(account);
		// This is cleared before showTabs so that onUpdate ignores further login results.
		mAccountView = null;
		showTabs();
	}

	private void showTabs() {
		setContentView(R.layout.activity_main);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(this);
		tabs.check(R.id.tab_home);
		// The month comes from the current date. All requests share it and the same SmsCountUtils
		// instance.
		String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
		SmsCountUtils counts = SmsCountUtils.getinstance(this);
		for (int type : getAccount().isTeacher() ? TEACHER_SMS_TYPES : PARENT_SMS_TYPES) {
			mTaskManager.getsmsCount(type, counts, getAccountName(), month);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment tab;
		if (checkedId == R.id.tab_contacts) {
			tab = new ContactsFragment();
		} else if (checkedId == R.id.tab_find) {
			tab = new FindFragment();
		} else {
			// Any other id, the home tab included, shows the home fragment.
			tab = new SchoolHomeFragment();
		}
		// replace removes the previous tab's fragment, and nothing is added to the back stack.
		getFragmentManager().beginTransaction().replace(R.id.main_content, tab).commit();
	}
}
