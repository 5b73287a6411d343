/*
 * Binds "getDiscussForwards" to a ListForwardResult reply; all parameters come from the caller's
 * Bundle, passed to the base constructor unchanged, and subclasses complete it.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListForwardResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetDiscussForwardsTask extends AbstractAsyncRequestTask<ListForwardResult> {

	public GetDiscussForwardsTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getDiscussForwards";
	}
}
