/*
 * Binds "updatePassword" to a Result reply, taking every parameter from the caller's Bundle;
 * abstract, so each use is a subclass.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.Result;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class UpdatePasswordTask extends AbstractAsyncRequestTask<Result> {

	public UpdatePasswordTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "updatePassword";
	}
}
