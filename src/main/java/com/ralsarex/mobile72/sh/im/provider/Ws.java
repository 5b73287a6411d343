package com.ralsarex.mobile72.sh.im.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/** The chat store's contract: the table of chat messages, served by WsProvider. */
public final class Ws {

	public static final String AUTHORITY = "com.ralsarex.mobile72.sh.im.provider";

	private Ws() {
	}

	/** One row per chat message of an account. */
	public static final class ThreadTable implements BaseColumns {

		public static final String TABLE_NAME = "thread";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		public static final String ACCOUNT_NAME = "account_name";
		/** The chat's id: a contact's id, or "1031" and the group id for a temporary group. */
		public static final String BUDDY_ID = "buddy_id";
		/** 1 text, 2 picture, 3 voice. */
		public static final String MSG_TYPE = "msg_type";
		public static final String CONTENT = "content";
		public static final String DATE = "date";

		public static final int MSG_TYPE_TEXT = 1;

		private ThreadTable() {
		}
	}
}
