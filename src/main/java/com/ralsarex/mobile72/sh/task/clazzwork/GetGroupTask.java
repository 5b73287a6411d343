/*
 * Sends commandtype getGroup, and Gson reads a reply with ret 0 into the full generic type
 * CommonRet<List<ClazzWorkContactGroup>>, which it finds through BaseClazzWorkRequestTask.
 */
package com.ralsarex.mobile72.sh.task.clazzwork;

import java.util.List;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.data.clazzwork.CommonRet;

/** Fetches the class-work groups with their members. */
public abstract class GetGroupTask extends
		BaseClazzWorkRequestTask<CommonRet<List<ClazzWorkContactGroup>>> {

	public GetGroupTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommand() {
		return "getGroup";
	}
}
