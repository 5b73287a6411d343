/*
 * Names the command "getAlbumImages" and types its reply as ListImageResult; the caller's Bundle
 * passes straight to the base, and subclasses complete it.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListImageResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetAlbumImagesTask extends AbstractAsyncRequestTask<ListImageResult> {

	public GetAlbumImagesTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getAlbumImages";
	}
}
