package com.ralsarex.mobile72.sh.data.clazzwork;

import com.ralsarex.mobile72.sh.data.BaseData;

/** A member of a class-work group, as the server sends it and the local store keeps it. */
public class ClazzWorkContact extends BaseData {

	private static final long serialVersionUID = 1L;

	public long id;
	public long userid;
	public String name;
	/** The member's phone number. */
	public String dn;
	public long classid;
	public String avatar_url;
	public int type;
	/** The group the member was stored under. */
	public long group_id;

	@Override
	public String toString() {
		return name;
	}
}
