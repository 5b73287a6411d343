/*
 * Binds "getTeacherClass" to a ListTeacherClass reply; the caller's Bundle reaches the base
 * unchanged, and subclasses complete the class.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.ListTeacherClass;
import com.ralsarex.mobile72.sh.task.AbstractAsyncRequestTask;

public abstract class GetTeacherClassTask extends AbstractAsyncRequestTask<ListTeacherClass> {

	public GetTeacherClassTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getTeacherClass";
	}
}
