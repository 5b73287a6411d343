package com.ralsarex.mobile72.sh.data;

/** This month's message counts of a user, per kind of message. */
public class SmsCount extends BaseData {

	private static final long serialVersionUID = 1L;

	public int homemsg;
	public int jobmsg;
	public int notice;
	public int score;
	public int safemsg;

	/** How many more messages of each kind one count holds than another. */
	public static class SmsCountDelta {
		public int homemsg_delta;
		public int jobmsg_delta;
		public int notice_delta;
		public int score_delta;
		public int safemsg_delta;
	}
}
