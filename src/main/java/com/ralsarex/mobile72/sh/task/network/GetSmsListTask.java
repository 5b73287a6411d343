/*
 * Binds "getSmsList" to a ListSmsResult reply, taking every parameter from the caller's Bundle;
 * abstract, so each use is a subclass.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListSmsResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetSmsListTask extends AbstractAsyncRequestTask<ListSmsResult> {

	public GetSmsListTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getSmsList";
	}
}
