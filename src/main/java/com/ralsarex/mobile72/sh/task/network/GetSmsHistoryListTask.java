/*
 * Binds "getSmsHistoryList" to a ListSmsResult reply, the same reply type as GetSmsListTask and
 * GetSmsTask; subclasses complete it.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListSmsResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetSmsHistoryListTask extends AbstractAsyncRequestTask<ListSmsResult> {

	public GetSmsHistoryListTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getSmsHistoryList";
	}
}
