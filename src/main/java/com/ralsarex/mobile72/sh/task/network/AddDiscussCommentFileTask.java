/*
 * Sends commandtype addDiscussCommentFile, and a param holding a local file path goes as a file
 * part.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.Result;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class AddDiscussCommentFileTask extends AbstractAsyncRequestTask<Result> {

	public AddDiscussCommentFileTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "addDiscussCommentFile";
	}
}
