/*
 * Binds the "getDiscussDetail" command to a single Discuss reply; parameters come only from the
 * caller's Bundle, and subclasses complete the class.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.Discuss;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetDiscussDetailTask extends AbstractAsyncRequestTask<Discuss> {

	public GetDiscussDetailTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getDiscussDetail";
	}
}
