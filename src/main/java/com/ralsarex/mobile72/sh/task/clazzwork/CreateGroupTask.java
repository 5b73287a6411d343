package com.ralsarex.mobile72.sh.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.Result;

/** Creates a class-work group of the teacher's with a name and members. */
public abstract class CreateGroupTask extends BaseClazzWorkRequestTask<Result> {

	public CreateGroupTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "createGroup";
	}
}
