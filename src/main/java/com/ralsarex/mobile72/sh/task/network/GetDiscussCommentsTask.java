/*
 * Binds the "getDiscussComments" command to a ListCommentResult reply; the Bundle reaches the base
 * unchanged, and the class must be subclassed before use.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListCommentResult;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetDiscussCommentsTask extends AbstractAsyncRequestTask<ListCommentResult> {

	public GetDiscussCommentsTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getDiscussComments";
	}
}
