package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** The members of a group that messages can be sent to. */
public class ListSmsContact extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<SmsContact> list = new ArrayList<SmsContact>();

	/** One member of the group. */
	public static class SmsContact extends BaseData {

		private static final long serialVersionUID = 1L;

		public long id;
		public long userid;
		public String name;
		public String dn;
		public long classid;
		public String avatar_url;
		public int type;
	}
}
