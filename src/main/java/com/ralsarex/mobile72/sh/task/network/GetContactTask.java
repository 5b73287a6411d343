/*
 * Binds the "getContact" command to a ListSmsContact reply, passing the caller's Bundle to the
 * base untouched; only subclasses can be created.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListSmsContact;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetContactTask extends AbstractAsyncRequestTask<ListSmsContact> {

	public GetContactTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getContact";
	}
}
