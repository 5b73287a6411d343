/*
 * Binds "getTempPublic" to a CommonRet reply holding a List of TempInfo, as GetTempPrivateTask
 * does; the caller's Bundle passes to the base unchanged.
 */
package com.ralsarex.mobile72.sh.task.network;

import java.util.List;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.CommonRet;
import com.ralsarex.mobile72.sh.data.TempInfo;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetTempPublicTask extends AbstractAsyncRequestTask<CommonRet<List<TempInfo>>> {

	public GetTempPublicTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getTempPublic";
	}
}
