package com.ralsarex.mobile72.sh.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

/** The class-work calls: same contract as every other request task. */
public abstract class BaseClazzWorkRequestTask<T> extends AbstractAsyncRequestTask<T> {

	public BaseClazzWorkRequestTask(Bundle params) {
		super(params);
	}
}
