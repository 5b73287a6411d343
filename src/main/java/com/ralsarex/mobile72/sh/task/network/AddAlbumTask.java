/*
 * Sends commandtype addAlbum with the caller's params, and a reply with ret 0 is read into a
 * Result.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.Result;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class AddAlbumTask extends AbstractAsyncRequestTask<Result> {

	public AddAlbumTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "addAlbum";
	}
}
