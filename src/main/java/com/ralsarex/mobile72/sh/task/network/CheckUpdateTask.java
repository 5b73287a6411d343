/*
 * Sends commandtype checkUpdate with the caller's params, and a reply with ret 0 is read into a
 * VersionInfo.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.VersionInfo;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class CheckUpdateTask extends AbstractAsyncRequestTask<VersionInfo> {

	public CheckUpdateTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "checkUpdate";
	}
}
