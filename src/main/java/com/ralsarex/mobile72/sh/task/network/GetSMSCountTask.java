/*
 * Binds "getSMSCount" to an SmsCount reply, adding type to the parameters.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.SmsCount;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

/** Fetches this month's message counts of one type. */
public abstract class GetSMSCountTask extends AbstractAsyncRequestTask<SmsCount> {

	public GetSMSCountTask(int type, Bundle params) {
		super(params);
		// Uses the inherited mParams, which is only available after super(params); type 3 is
		// stored as "3", replacing any earlier "type".
		mParams.putString("type", String.valueOf(type));
	}

	@Override
	protected String getCommand() {
		return "getSMSCount";
	}
}
