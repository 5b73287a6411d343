package com.ralsarex.mobile72.sh.app;

import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.datasource.DataSource;

/** Loads and saves the default account, the one signed in. */
public class AccountManager {

	private final DataSource mDataSource;
	private Account mDefaultAccount;

	public AccountManager(DataSource dataSource) {
		mDataSource = dataSource;
		mDefaultAccount = dataSource.getDefaultAccount();
	}

	public Account getDefaultAccount() {
		return mDefaultAccount;
	}

	/** Stores the account as the default one. */
	public void setDefaultAccount(Account account) {
		mDefaultAccount = account;
		mDataSource.saveDefaultAccount(account);
	}

	/** Writes the default account to the store when save is true, else reads it back. */
	public void sync(boolean save) {
		if (save && mDefaultAccount != null) {
			mDataSource.saveDefaultAccount(mDefaultAccount);
		} else if (!save) {
			mDefaultAccount = mDataSource.getDefaultAccount();
		}
	}
}
