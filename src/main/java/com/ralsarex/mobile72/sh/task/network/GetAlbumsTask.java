/*
 * Binds the "getAlbums" command to a ListAlbumResult reply; it adds nothing to the caller's
 * Bundle, and concrete subclasses complete it.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListAlbumResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetAlbumsTask extends AbstractAsyncRequestTask<ListAlbumResult> {

	public GetAlbumsTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getAlbums";
	}
}
