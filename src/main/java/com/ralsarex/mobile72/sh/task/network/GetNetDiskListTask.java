/*
 * Binds "getNetDiskList" to a ListDiskRet reply, with parameters only from the caller's Bundle;
 * abstract, so each use is a subclass.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListDiskRet;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetNetDiskListTask extends AbstractAsyncRequestTask<ListDiskRet> {

	public GetNetDiskListTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getNetDiskList";
	}
}
