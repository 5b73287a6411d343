/*
 * Sends commandtype dissolveGroup with the caller's params, and a reply with ret 0 is read into a
 * Result.
 */
package com.ralsarex.mobile72.sh.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.Result;

/** Dissolves a class-work group. */
public abstract class DissolveGroupTask extends BaseClazzWorkRequestTask<Result> {

	public DissolveGroupTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "dissolveGroup";
	}
}
