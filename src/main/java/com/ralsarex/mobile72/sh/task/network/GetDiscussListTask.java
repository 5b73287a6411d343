/*
 * Binds "getDiscussList" to a ListDiscussResult reply, taking every parameter from the caller's
 * Bundle; abstract, so each use is a subclass.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListDiscussResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetDiscussListTask extends AbstractAsyncRequestTask<ListDiscussResult> {

	public GetDiscussListTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getDiscussList";
	}
}
