/*
 * members starts empty. DataSource.insertContact walks it to store each member, while queryGroups
 * returns groups with it left empty. group_members_count is stored on its own, not taken from
 * members.
 */
package com.ralsarex.mobile72.sh.data.clazzwork;

import java.util.ArrayList;
import java.util.List;

import com.ralsarex.mobile72.sh.data.BaseData;

/** A class-work group with its members. */
public class ClazzWorkContactGroup extends BaseData {

	private static final long serialVersionUID = 1L;

	public long group_id;
	public String group_name;
	public int group_members_count;
	public String group_type;
	public List<ClazzWorkContact> members = new ArrayList<ClazzWorkContact>();
}
