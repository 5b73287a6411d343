/*
 * Holds the SQLite schema as string and integer constants, one nested interface per table. Each
 * interface names its table and columns and builds a CREATE statement and a DROP statement from
 * them, so a column rename changes the CREATE text too. Most tables carry an account_name column,
 * which lets rows for several logged-in accounts share one table. The only behavior the schema
 * itself adds is in three triggers: deleting a contact group deletes its contacts, and inserting
 * an account clears the default flag on the others.
 */
package com.ralsarex.mobile72.sh.datasource.database;

import android.provider.BaseColumns;

/**
 * Every field here is implicitly public static final, and each nested interface is implicitly
 * public and static, so callers reach columns as DataSchema.SmsTable.SMS_ID without any instance.
 */
public interface DataSchema {

	public static final int DATABASE_VERSION_1 = 1;

	public static final int DATABASE_VERSION = 14;

	public static final String DATABASE_NAME = "school_hj.db ";

	/**
	 * The trailing space is what separates the keywords from the table name: DROP_TABLE + "sms"
	 * gives "drop table if exists sms". "if exists" makes the drop a no-op rather than an error
	 * when the table was never created.
	 */
	public static final String DROP_TABLE = "drop table if exists ";

	/**
	 * Extending BaseColumns supplies the _ID constant "_id", which every CREATE statement below
	 * uses as its autoincrement primary key.
	 */
	static interface HistoryAccountTable extends BaseColumns {
		static final String TABLE_NAME = "historyaccounts";
		static final String ACCOUNT_NAME = "account_name";
		/**
		 * Nothing here makes account_name unique, so saving the same name twice gives two rows.
		 */
		static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT" + ");";
		final static String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface SMSNoticeTable extends BaseColumns {
		static final String TABLE_NAME = "smsnotice";
		static final String SMSID = "smsid";

		/**
		 * The unique constraint on smsid makes a second insert of the same smsid hit a constraint
		 * conflict, so each notice id appears at most once. The doubled space in "text  not null"
		 * does not affect SQLite.
		 */
		static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SMSID
				+ " text  not null,unique (" + SMSID + "));";
		final static String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface SchoolNewsTable extends BaseColumns {
		static final String TABLE_NAME = "schoolnews";
		static final String SCHOOL_NEWS = "school_news";
		static final String ACCOUNT_NAME = "account_name";
		/**
		 * The school_news BLOB holds raw bytes per account. SQLite does not interpret them, so
		 * whatever writes the column decides their format.
		 */
		static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + SCHOOL_NEWS + " BLOB" + ");";
		final static String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface SmsTable extends BaseColumns {
		static final String TABLE_NAME = "sms";
		static final String SMS_ID = "sms_id";
		static final String SMS_TYPE = "sms_type";
		static final String SMS_RECEIVER_ID = "sms_receiver_id";
		static final String SMS_QUERY_TYPE = "sms_query_type";
		static final String SMS_CONTENT = "sms_content";
		static final String SMS_TIMESTAMP = "sms_timestamp";
		static final String SMS_RECEIVER_NAME = "sms_receiver_name";
		static final String SMS_SENDER_ID = "sms_sender_id";
		static final String SMS_SENDER_NAME = "sms_sender_name";
		/** INTEGER */
		static final String SMS_FLAG_READ = "sms_flag_read";
		/** INTEGER */
		static final String SMS_FLAG_FAVORITE = "sms_flag_favorite";
		static final String SMS_SESSION_ID = "sms_session_id";
		static final String SMS_RECODE_TIME = "sms_recode_time";
		static final String SMS_OUTBOUND_STATUS = "sms_outbound_status";
		static final String SMS_MONTH = "sms_month";

		static final String ACCOUNT_NAME = "account_name";
		/**
		 * Builds a 17-column table counting _id. Only account_name is NOT NULL, so every other
		 * column may be absent on insert. sms_timestamp is stored as text, while sms_recode_time
		 * is an integer.
		 */
		static final String CREATE_SMS_TABLE_SQL = "create table " + TABLE_NAME + "("
				+ _ID + " integer primary key autoincrement," + ACCOUNT_NAME
				+ " text not null," + SMS_ID + " integer," + SMS_TYPE + " integer,"
				+ SMS_RECEIVER_ID + " integer," + SMS_QUERY_TYPE + " integer,"
				+ SMS_CONTENT + " text," + SMS_TIMESTAMP + " text," + SMS_RECEIVER_NAME
				+ " text," + SMS_SENDER_ID + " integer," + SMS_SENDER_NAME + " text,"
				+ SMS_FLAG_READ + " INTEGER," + SMS_FLAG_FAVORITE + " INTEGER,"
				+ SMS_SESSION_ID + " INTEGER," + SMS_RECODE_TIME + " integer,"
				+ SMS_OUTBOUND_STATUS + " INTEGER," + SMS_MONTH + " text" + ");";

		/**
		 * Three status values, 0 waiting, 1 sent, -1 error. The only status column in this table
		 * is sms_outbound_status.
		 */
		public static final int SMS_STATUS_WAITING = 0;
		public static final int SMS_STATUS_SENT = 1;
		public static final int SMS_STATUS_ERROR = -1;

		final static String DROP_SMS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	/**
	 * Shares its column names and types with SmsTable but leaves out sms_flag_favorite,
	 * sms_recode_time and sms_outbound_status, so a row copied from sms to sms_history must drop
	 * those three values.
	 */
	static interface SmsHistoryTable extends BaseColumns {
		static final String TABLE_NAME = "sms_history";
		static final String SMS_ID = "sms_id";
		static final String SMS_TYPE = "sms_type";
		static final String SMS_RECEIVER_ID = "sms_receiver_id";
		static final String SMS_QUERY_TYPE = "sms_query_type";
		static final String SMS_CONTENT = "sms_content";
		static final String SMS_TIMESTAMP = "sms_timestamp";
		static final String SMS_RECEIVER_NAME = "sms_receiver_name";
		static final String SMS_SENDER_ID = "sms_sender_id";
		static final String SMS_SENDER_NAME = "sms_sender_name";
		/** INTEGER */
		static final String SMS_FLAG_READ = "sms_flag_read";
		static final String SMS_SESSION_ID = "sms_session_id";
		static final String SMS_MONTH = "sms_month";

		static final String ACCOUNT_NAME = "account_name";
		static final String CREATE_SMS_TABLE_SQL = "create table " + TABLE_NAME + "("
				+ _ID + " integer primary key autoincrement," + ACCOUNT_NAME
				+ " text not null," + SMS_ID + " integer," + SMS_TYPE + " integer,"
				+ SMS_RECEIVER_ID + " integer," + SMS_QUERY_TYPE + " integer,"
				+ SMS_CONTENT + " text," + SMS_TIMESTAMP + " text," + SMS_RECEIVER_NAME
				+ " text," + SMS_SENDER_ID + " integer," + SMS_SENDER_NAME + " text,"
				+ SMS_FLAG_READ + " integer," + SMS_SESSION_ID + " INTEGER,"
				+ SMS_MONTH + " text" + ");";

		/**
		 * The same numbers as SmsTable's status values, repeated here so code using this interface
		 * can name them.
		 */
		public static final int SMS_STATUS_WAITING = 0;
		public static final int SMS_STATUS_SENT = 1;
		public static final int SMS_STATUS_ERROR = -1;

		final static String DROP_SMS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface TeacherClassTable extends BaseColumns {
		static final String TABLE_NAME = "teacher_class";
		static final String CLASS_ID = "class_id";
		static final String CLASS_NAME = "class_name";
		static final String ACCOUNT_NAME = "account_name";
		/**
		 * Every column is NOT NULL, so an insert missing account_name, class_id or class_name
		 * fails.
		 */
		static final String CREATE_TEACHER_CLASS_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" + _ID + " integer primary key autoincrement," + ACCOUNT_NAME
				+ " text not null," + CLASS_ID + " integer not null," + CLASS_NAME
				+ " text not null);";
		static final String DROP_TEACHER_CLASS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface ParentClassTable extends BaseColumns {
		static final String TABLE_NAME = "parent_class";
		/**
		 * The Java names differ from the column names: CHILD_ID maps to the column "id" and
		 * CHILD_NAME to "name".
		 */
		static final String CHILD_ID = "id";
		static final String CHILD_NAME = "name";
		static final String CLASS_ID = "class_id";
		static final String CLASS_NAME = "class_name";
		static final String ACCOUNT_NAME = "account_name";
		/**
		 * Unlike teacher_class, no column here is NOT NULL.
		 */
		static final String CREATE_PARENT_CLASS_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" + _ID + " integer primary key autoincrement," + ACCOUNT_NAME
				+ " text," + CHILD_ID + " integer," + CHILD_NAME + " text," + CLASS_ID
				+ " integer," + CLASS_NAME + " text);";
		static final String DROP_CHILDREN_CLASS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface SmsContactTable extends BaseColumns {
		static final String TABLE_NAME = "sms_contact";
		static final String ID = "id";
		static final String NAME = "name";
		static final String PROVINCE = "province";
		static final String TELPHONE = "telphone";
		static final String ORDER_STATE = "order_state";
		static final String ORDER_DESC = "order_desc";
		/**
		 * group_id holds the id (not the _id) of a sms_contact_group row; the trigger in
		 * SmsContactGroupTable deletes contacts by matching this column.
		 */
		static final String GROUP_ID = "group_id";
		static final String TYPE = "type";
		static final String ACCOUNT_NAME = "account_name";
		static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + GROUP_ID + " INTEGER," + ID + " INTEGER," + NAME + " TEXT,"
				+ PROVINCE + " TEXT," + TELPHONE + " TEXT," + ORDER_STATE + " INTEGER,"
				+ ORDER_DESC + " TEXT," + TYPE + " INTEGER" + ");";
		static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface SmsContactGroupTable extends BaseColumns {
		static final String TABLE_NAME = "sms_contact_group";
		static final String ID = "id";
		static final String NAME = "name";
		static final String MEMBER_COUNT = "member_count";
		static final String CONTACT_TYPE = "contact_type";
		static final String ACCOUNT_NAME = "account_name";
		/**
		 * contact_type is an integer column, matching the TYPE_HOME and TYPE_JOB values below.
		 */
		static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("
				+ _ID + " integer primary key autoincrement," + ACCOUNT_NAME
				+ " TEXT NOT NULL," + ID + " INTEGER," + NAME + " TEXT,"
				+ MEMBER_COUNT + " INTEGER," + CONTACT_TYPE + " integer" + ");";
		final static String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
		/** 家校 */
		static final int TYPE_HOME = 1;
		/** 职务 */
		static final int TYPE_JOB = 2;
		/**
		 * After each deleted group row, removes every sms_contact row whose group_id equals the
		 * deleted row's id. Example: deleting a group with id 7 removes all contacts with group_id
		 * 7, whatever their account_name, since the delete does not filter by account. SQLite
		 * drops a trigger together with its table, so DROP_TABLE_SQL also removes group_delete.
		 */
		final static String CREATE_TRIGGER_GROUP_DELETE = "create trigger "
				+ "group_delete " + "after delete on " + TABLE_NAME + " " + "begin  "
				+ "delete from " + SmsContactTable.TABLE_NAME + " where "
				+ SmsContactTable.GROUP_ID + "=old." + ID + "; " + "end;";
	}

	static interface DiscussTable extends BaseColumns {
		static final String TABLE_NAME = "discuss";
		static final String CLASS_ID = "class_id";
		static final String ACCOUNT_NAME = "account_name";
		static final String DISCUSS = "discuss";
		static final String FORWARDED_DISCUSS = "forwarded_discuss";
		/**
		 * Both discuss and forwarded_discuss are BLOB columns, stored per account and class_id.
		 */
		static final String CREATE_TABLE_SQL = "create TABLE " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT,"
				+ CLASS_ID + " INTEGER," + DISCUSS + " BLOB," + FORWARDED_DISCUSS
				+ " BLOB" + ");";
		static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface TeacherFNumTable extends BaseColumns {
		static final String TABLE_NAME = "teacherfnum";
		static final String TEACHERFNUM = "teacherfnum";
		static final String ACCOUNT_NAME = "account_name";
		static final String NUMBER = "number";
		/**
		 * The TEACHERFNUM column has the same name as its table, "teacherfnum". That is valid
		 * because SQLite keeps table and column names apart.
		 */
		static final String CREATE_TABLE_SQL = "create TABLE " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT,"
				+ NUMBER + " INTEGER," + TEACHERFNUM + " BLOB" + ");";
		final static String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface AlbumTable extends BaseColumns {
		static final String TABLE_NAME = "album";
		static final String ALBUM = "album";
		static final String ACCOUNT_NAME = "account_name";
		static final String CLASS_ID = "class_id";
		/**
		 * One BLOB per row, tagged with account_name and class_id.
		 */
		static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT,"
				+ CLASS_ID + " INTEGER," + ALBUM + " BLOB" + ");";
		static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface ClazzWorkContactGroupTable extends BaseColumns {
		static final String TABLE_NAME = "clazzwork_contact_group";
		static final String ID = "id";
		static final String NAME = "name";
		static final String TYPE = "type";
		static final String DESC = "desc";
		static final String ROLE = "role";
		static final String MEMBER_COUNT = "member_count";
		static final String ACCOUNT_NAME = "account_name";
		/**
		 * The type column is TEXT here, unlike the integer contact_type in sms_contact_group.
		 * Values compared against the integer TYPE_HOME and TYPE_JOB constants follow SQLite's
		 * type affinity rules for that column.
		 */
		static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("
				+ _ID + " integer primary key autoincrement," + ACCOUNT_NAME
				+ " TEXT NOT NULL," + ID + " INTEGER," + NAME + " TEXT," + TYPE
				+ " TEXT," + DESC + " TEXT," + ROLE + " INTEGER," + MEMBER_COUNT
				+ " INTEGER" + ");";
		final static String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
		/** 家校 */
		static final int TYPE_HOME = 1;
		/** 职务 */
		static final int TYPE_JOB = 2;
		/**
		 * Trigger names are shared across a SQLite database, so this one is named clgroup_delete
		 * to avoid a clash with group_delete. After a group row is deleted, every
		 * clazzwork_contact row whose group_id equals the old row's id is deleted. Like
		 * group_delete, it does not filter by account_name.
		 */
		final static String CREATE_TRIGGER_GROUP_DELETE = "create trigger "
				+ "clgroup_delete " + "after delete on " + TABLE_NAME + " "
				+ "begin  " + "delete from " + ClazzWorkContactTable.TABLE_NAME
				+ " where " + ClazzWorkContactTable.GROUP_ID + "=old." + ID + "; "
				+ "end;";
	}

	/**
	 * Contacts carry both a local id and remote_id; the delete trigger on the group table matches
	 * only group_id.
	 */
	static interface ClazzWorkContactTable extends BaseColumns {
		static final String TABLE_NAME = "clazzwork_contact";
		static final String ID = "id";
		static final String REMOTEID = "remote_id";
		static final String NAME = "name";
		static final String TYPE = "type";
		static final String GROUP_ID = "group_id";
		static final String DN = "dn";
		static final String CLASSID = "classid";
		static final String AVATAR_URL = "avatar_url";
		static final String ACCOUNT_NAME = "account_name";
		static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + GROUP_ID + " INTEGER," + ID + " INTEGER," + REMOTEID
				+ " INTEGER," + NAME + " TEXT," + TYPE + " INTEGER," + DN + " TEXT,"
				+ CLASSID + " INTEGER ," + AVATAR_URL + " TEXT" + ");";
		final static String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
	}

	static interface AccountTable extends BaseColumns {
		/**
		 * These two values are written into the account_insert trigger text. Changing them affects
		 * only a trigger created after the change.
		 */
		static final int FLAG_IS_DEFAULT_ACCOUNT = 1;
		static final int FLAG_NOT_DEFAULT_ACCOUNT = 0;
		static final String TABLE_NAME = "account";
		static final String ACCOUNT_PASSWORD = "account_password";
		static final String ACCOUNT_NAME = "account_name";
		static final String XXT_ACCESS_TOKEN = "xxt_access_token";
		static final String SQ_ACCESS_TOKEN = "sq_access_token";
		static final String USER_ID = "user_id";
		static final String USER_NAME = "user_name";
		static final String USER_TYPE = "user_type";
		/** 是否是默认账号 */
		static final String IS_DEFAULT = "flag_is_default";
		static final String LAST_LOGIN_DATE = "last_login_date";
		static final String CURRENT_CLASS_ID = "current_class_id";
		static final String CURRENT_CLASS_NAME = "current_class_name";

		static final String LAST_SYNC_TEACHER_CLASS_DATE = "last_sync_teacher_class_date";
		static final String LAST_SYNC_HOME_SMS_CONTACT = "last_sync_home_sms_contact";
		static final String LAST_SYNC_JOB_SMS_CONTACT = "last_sync_job_sms_contact";
		static final String REMEMBER = "remember";
		static final String IM_TOKEN = "im_token";
		static final String SIGN = "sign";
		static final String IM_ID = "im_id";
		/**
		 * unique(account_name) makes a second insert of an existing account name a constraint
		 * conflict, so each name has at most one row. Date and sync-time columns are integers,
		 * while tokens and sign are text.
		 */
		final static String CREATE_ACCOUNT_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" + _ID + " integer primary key autoincrement," + ACCOUNT_NAME
				+ " text not null," + ACCOUNT_PASSWORD + " text," + XXT_ACCESS_TOKEN
				+ " text," + SQ_ACCESS_TOKEN + " text," + USER_ID + " integer,"
				+ USER_NAME + " text," + USER_TYPE + " integer," + IS_DEFAULT
				+ " integer," + LAST_LOGIN_DATE + " integer," + CURRENT_CLASS_ID
				+ " integer," + CURRENT_CLASS_NAME + " text,"
				+ LAST_SYNC_TEACHER_CLASS_DATE + " integer,"
				+ LAST_SYNC_HOME_SMS_CONTACT + " integer,"
				+ LAST_SYNC_JOB_SMS_CONTACT + " integer," + REMEMBER + " integer,"
				+ IM_TOKEN + " text," + SIGN + " text," + IM_ID + " integer,"
				+ "unique (" + ACCOUNT_NAME + ")" + ");";
		final static String DROP_ACCOUNT_TABLE_SQL = DROP_TABLE + TABLE_NAME;

		/**
		 * Before each insert, sets flag_is_default to 0 on every row where it is 1. Example: with
		 * A flagged 1 and B flagged 0, inserting C with 1 leaves only C as default. Inserting C
		 * with 0 leaves no default at all. If the insert then fails on the unique name, SQLite
		 * rolls back the statement, including this trigger's update.
		 */
		final static String CREATE_TRIGGER_ACCOUNT_INSERT = "create trigger "
				+ "account_insert " + "before insert on " + TABLE_NAME + " " + "begin "
				+ "update " + TABLE_NAME + " set " + IS_DEFAULT + " = "
				+ FLAG_NOT_DEFAULT_ACCOUNT + " where " + IS_DEFAULT + " = "
				+ FLAG_IS_DEFAULT_ACCOUNT + "; " + "end;";

	}
}
