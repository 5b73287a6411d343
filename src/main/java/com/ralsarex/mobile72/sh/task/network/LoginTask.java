/*
 * Binds "login" to a LoginResult reply and, alone among these tasks, overrides needToken to return
 * false; parameters come from the caller's Bundle.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.LoginResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class LoginTask extends AbstractAsyncRequestTask<LoginResult> {

	public LoginTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "login";
	}

	@Override
	protected boolean needToken() {
		return false;
	}
}
