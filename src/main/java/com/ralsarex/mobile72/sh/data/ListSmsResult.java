/*
 * One page of messages, each a record of public fields. The list starts empty, so a page with no
 * messages reads as size 0, not null.
 */
package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** A page of messages. */
public class ListSmsResult extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<Sms> list = new ArrayList<Sms>();

	/** One message. */
	public static class Sms extends BaseData {

		private static final long serialVersionUID = 1L;

		public long id;
		public int type;
		public String content;
		public String sender_name;
		public String time;
	}
}
