/*
 * Binds "getUserInfo" to a User reply, with parameters only from the caller's Bundle; subclasses
 * complete the class.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.User;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetUserInfoTask extends AbstractAsyncRequestTask<User> {

	public GetUserInfoTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getUserInfo";
	}
}
