/*
 * Keeps the app's per-account data in SQLite: onCreate builds the tables and triggers named in
 * DataSchema, and onUpgrade drops them and builds them anew. Writers replace an account's rows
 * wholesale inside one transaction. They delete what the account holds, insert the new rows, then
 * mark the transaction successful, so anything that throws first leaves the old rows in place.
 * Readers filter by account name and map cursor columns into the data classes. Contact reads all
 * pass through queryContacts, which keeps one contact per user id in the order the rows arrive.
 */
package com.ralsarex.mobile72.sh.datasource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.ParentClass;
import com.ralsarex.mobile72.sh.data.TeacherClass;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.datasource.database.DataSchema;
import com.ralsarex.mobile72.sh.datasource.database.DataSchema.AccountTable;
import com.ralsarex.mobile72.sh.datasource.database.DataSchema.ClazzWorkContactGroupTable;
import com.ralsarex.mobile72.sh.datasource.database.DataSchema.ClazzWorkContactTable;
import com.ralsarex.mobile72.sh.datasource.database.DataSchema.ParentClassTable;
import com.ralsarex.mobile72.sh.datasource.database.DataSchema.TeacherClassTable;

/**
 * The app's local database: accounts, the classes of teachers and parents, and the class-work
 * groups with their members, all kept per account.
 */
public class DataSource extends SQLiteOpenHelper {

	/** A class's group: its id is the class id and its name "grade-class". */
	public static final String GROUP_TYPE_CLASS = "1";
	/** The teachers of the school. */
	public static final String GROUP_TYPE_TEACHER = "2";
	/** A group the teacher made. */
	public static final String GROUP_TYPE_CUSTOM = "3";

	/**
	 * Nothing is opened here. SQLiteOpenHelper creates or upgrades the file on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DataSource(Context context) {
		super(context, DataSchema.DATABASE_NAME, null, DataSchema.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each trigger is created after its own table, because SQLite needs a trigger's table to
		// exist first.
		db.execSQL(AccountTable.CREATE_ACCOUNT_TABLE_SQL);
		db.execSQL(AccountTable.CREATE_TRIGGER_ACCOUNT_INSERT);
		db.execSQL(TeacherClassTable.CREATE_TEACHER_CLASS_TABLE_SQL);
		db.execSQL(ParentClassTable.CREATE_PARENT_CLASS_TABLE_SQL);
		db.execSQL(ClazzWorkContactGroupTable.CREATE_TABLE_SQL);
		db.execSQL(ClazzWorkContactGroupTable.CREATE_TRIGGER_GROUP_DELETE);
		db.execSQL(ClazzWorkContactTable.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every table and rebuilds it, so all stored accounts, classes,
		// groups and members are lost. Dropping a table in SQLite also drops its triggers, and
		// onCreate makes them again.
		db.execSQL(AccountTable.DROP_ACCOUNT_TABLE_SQL);
		db.execSQL(TeacherClassTable.DROP_TEACHER_CLASS_TABLE_SQL);
		db.execSQL(ParentClassTable.DROP_CHILDREN_CLASS_TABLE_SQL);
		db.execSQL(ClazzWorkContactGroupTable.DROP_TABLE_SQL);
		db.execSQL(ClazzWorkContactTable.DROP_TABLE_SQL);
		onCreate(db);
	}

	// ---- accounts

	/** Stores the account as the default one, replacing its earlier row. */
	public void saveDefaultAccount(Account account) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting this name's row first keeps one row per account name. Inside the
			// transaction, a throw before setTransactionSuccessful rolls this delete back too.
			db.delete(AccountTable.TABLE_NAME, AccountTable.ACCOUNT_NAME + "=?",
					new String[] { account.getAccountName() });
			ContentValues values = new ContentValues();
			values.put(AccountTable.ACCOUNT_NAME, account.getAccountName());
			values.put(AccountTable.ACCOUNT_PASSWORD, account.getAccountPassword());
			values.put(AccountTable.XXT_ACCESS_TOKEN, account.getToken());
			values.put(AccountTable.USER_ID, account.getUserId());
			values.put(AccountTable.USER_NAME, account.getUserName());
			values.put(AccountTable.USER_TYPE, account.getUserType());
			// The default flag is set only on the row written here; this method leaves other
			// accounts' rows untouched.
			values.put(AccountTable.IS_DEFAULT, AccountTable.FLAG_IS_DEFAULT_ACCOUNT);
			// Stored in milliseconds; getDefaultAccount does not read this column back.
			values.put(AccountTable.LAST_LOGIN_DATE, System.currentTimeMillis());
			values.put(AccountTable.CURRENT_CLASS_ID, account.getClassId());
			values.put(AccountTable.CURRENT_CLASS_NAME, account.getClassName());
			values.put(AccountTable.LAST_SYNC_TEACHER_CLASS_DATE, account.getLastSyncTeacherClass());
			db.insert(AccountTable.TABLE_NAME, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The default account, or null when there is none. */
	public Account getDefaultAccount() {
		// If several rows carry the default flag, the first row the cursor returns wins.
		Cursor c = getReadableDatabase().query(AccountTable.TABLE_NAME, null,
				AccountTable.IS_DEFAULT + "=?",
				new String[] { String.valueOf(AccountTable.FLAG_IS_DEFAULT_ACCOUNT) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Account account = new Account();
			// getColumnIndexOrThrow throws when a column is missing, rather than reading a wrong
			// index.
			account.setAccountName(c.getString(c.getColumnIndexOrThrow(AccountTable.ACCOUNT_NAME)));
			account.setAccountPassword(c.getString(c.getColumnIndexOrThrow(AccountTable.ACCOUNT_PASSWORD)));
			account.setToken(c.getString(c.getColumnIndexOrThrow(AccountTable.XXT_ACCESS_TOKEN)));
			account.setUserId(c.getLong(c.getColumnIndexOrThrow(AccountTable.USER_ID)));
			account.setUserName(c.getString(c.getColumnIndexOrThrow(AccountTable.USER_NAME)));
			account.setUserType(c.getInt(c.getColumnIndexOrThrow(AccountTable.USER_TYPE)));
			account.setClassId(c.getLong(c.getColumnIndexOrThrow(AccountTable.CURRENT_CLASS_ID)));
			account.setClassName(c.getString(c.getColumnIndexOrThrow(AccountTable.CURRENT_CLASS_NAME)));
			account.setLastSyncTeacherClass(c.getLong(c.getColumnIndexOrThrow(
					AccountTable.LAST_SYNC_TEACHER_CLASS_DATE)));
			return account;
		} finally {
			c.close();
		}
	}

	/**
	 * Updates every row with this account name. If there is no such row, nothing changes and no
	 * error is raised. The time is stored exactly as the caller passes it.
	 */
	public void updateAccountSyncTeacherClassTime(String account, long time) {
		ContentValues values = new ContentValues();
		values.put(AccountTable.LAST_SYNC_TEACHER_CLASS_DATE, time);
		getWritableDatabase().update(AccountTable.TABLE_NAME, values,
				AccountTable.ACCOUNT_NAME + "=?", new String[] { account });
	}

	// ---- classes

	/** Replaces the teacher's stored classes; false when the insert failed. */
	public boolean insertTeacherClass(String account, List<TeacherClass> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TeacherClassTable.TABLE_NAME, TeacherClassTable.ACCOUNT_NAME + "=?",
					new String[] { account });
			// An empty list leaves the account with no classes once committed. A null list throws
			// after the delete, and the rollback keeps the old rows.
			for (TeacherClass tc : list) {
				ContentValues values = new ContentValues();
				values.put(TeacherClassTable.ACCOUNT_NAME, account);
				values.put(TeacherClassTable.CLASS_ID, tc.getId());
				values.put(TeacherClassTable.CLASS_NAME, tc.getName());
				// Returning before setTransactionSuccessful makes endTransaction roll back, so the
				// delete is undone as well and the earlier classes stay.
				if (db.insert(TeacherClassTable.TABLE_NAME, null, values) < 0) {
					return false;
				}
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	public List<TeacherClass> getTeacherClasses(String account) {
		List<TeacherClass> list = new ArrayList<TeacherClass>();
		// The projection order fixes the indexes read below: 0 is the class id and 1 its name.
		// Rows come back ordered by _ID.
		Cursor c = getReadableDatabase().query(TeacherClassTable.TABLE_NAME,
				new String[] { TeacherClassTable.CLASS_ID, TeacherClassTable.CLASS_NAME },
				TeacherClassTable.ACCOUNT_NAME + "=?", new String[] { account }, null, null,
				TeacherClassTable._ID);
		while (c.moveToNext()) {
			list.add(new TeacherClass(c.getLong(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	/** Replaces the parent's stored children and their classes. */
	public void insertParentClass(String account, List<ParentClass> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(ParentClassTable.TABLE_NAME, ParentClassTable.ACCOUNT_NAME + "=?",
					new String[] { account });
			for (ParentClass pc : list) {
				ContentValues values = new ContentValues();
				values.put(ParentClassTable.ACCOUNT_NAME, account);
				values.put(ParentClassTable.CHILD_ID, pc.getChildId());
				values.put(ParentClassTable.CHILD_NAME, pc.getChildName());
				values.put(ParentClassTable.CLASS_ID, pc.getClassId());
				values.put(ParentClassTable.CLASS_NAME, pc.getClassName());
				// The insert result is not checked here, so a row that fails to insert is simply
				// absent while the rest still commit.
				db.insert(ParentClassTable.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<ParentClass> getParentClasses(String account) {
		List<ParentClass> list = new ArrayList<ParentClass>();
		// Indexes 0 to 3 follow this projection, which matches the ParentClass constructor's
		// argument order. Rows come back ordered by _ID.
		Cursor c = getReadableDatabase().query(ParentClassTable.TABLE_NAME,
				new String[] { ParentClassTable.CHILD_ID, ParentClassTable.CHILD_NAME,
						ParentClassTable.CLASS_ID, ParentClassTable.CLASS_NAME },
				ParentClassTable.ACCOUNT_NAME + "=?", new String[] { account }, null, null,
				ParentClassTable._ID);
		while (c.moveToNext()) {
			list.add(new ParentClass(c.getLong(0), c.getString(1), c.getLong(2), c.getString(3)));
		}
		c.close();
		return list;
	}

	// ---- class-work groups and their members

	/** Replaces the account's stored groups and their members with these. */
	public void insertContact(String account, List<ClazzWorkContactGroup> groups) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete trigger takes each group's members along.
			db.delete(ClazzWorkContactGroupTable.TABLE_NAME,
					ClazzWorkContactGroupTable.ACCOUNT_NAME + "=?", new String[] { account });
			// Also removes every member row of the account, whether or not a stored group owns it.
			db.delete(ClazzWorkContactTable.TABLE_NAME, ClazzWorkContactTable.ACCOUNT_NAME + "=?",
					new String[] { account });
			for (ClazzWorkContactGroup group : groups) {
				ContentValues values = new ContentValues();
				values.put(ClazzWorkContactGroupTable.ACCOUNT_NAME, account);
				// The server's group_id becomes the stored ID. getIMContacts joins members to
				// groups on it together with the account name.
				values.put(ClazzWorkContactGroupTable.ID, group.group_id);
				values.put(ClazzWorkContactGroupTable.NAME, group.group_name);
				values.put(ClazzWorkContactGroupTable.TYPE, group.group_type);
				values.put(ClazzWorkContactGroupTable.MEMBER_COUNT, group.group_members_count);
				db.insert(ClazzWorkContactGroupTable.TABLE_NAME, null, values);
				// Each member row carries its group's id, so a person in two groups gets two rows.
				// queryContacts later folds these by userid.
				for (ClazzWorkContact member : group.members) {
					ContentValues row = new ContentValues();
					row.put(ClazzWorkContactTable.ACCOUNT_NAME, account);
					row.put(ClazzWorkContactTable.GROUP_ID, group.group_id);
					row.put(ClazzWorkContactTable.ID, member.id);
					// userid goes to REMOTEID and id to ID. queryContacts reads them back into the
					// same fields.
					row.put(ClazzWorkContactTable.REMOTEID, member.userid);
					row.put(ClazzWorkContactTable.NAME, member.name);
					row.put(ClazzWorkContactTable.TYPE, member.type);
					row.put(ClazzWorkContactTable.DN, member.dn);
					row.put(ClazzWorkContactTable.CLASSID, member.classid);
					row.put(ClazzWorkContactTable.AVATAR_URL, member.avatar_url);
					db.insert(ClazzWorkContactTable.TABLE_NAME, null, row);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The account's groups: the ones the teacher made when custom, else the others. */
	public List<ClazzWorkContactGroup> getContactGroups(String account, boolean custom) {
		// With custom true, the type must equal "3". With false it must differ from "3", which
		// takes in class groups ("1") and the teachers group ("2") together. The arguments bind
		// the account first, then the type.
		return queryGroups(ClazzWorkContactGroupTable.ACCOUNT_NAME + "=? and "
				+ ClazzWorkContactGroupTable.TYPE + (custom ? "=?" : "<>?"),
				new String[] { account, GROUP_TYPE_CUSTOM });
	}

	/** The stored groups of the class, whatever account stored them. */
	public List<ClazzWorkContactGroup> getGradeClassNamesGroupList(String classId) {
		// There is no account filter, so one class stored by two accounts yields two groups.
		// classId is bound as text.
		return queryGroups(ClazzWorkContactGroupTable.ID + "=? and "
				+ ClazzWorkContactGroupTable.TYPE + "=?", new String[] { classId, GROUP_TYPE_CLASS });
	}

	/**
	 * The contacts a list shows: for a teacher the school's teachers, or the members of the
	 * class's group (of every class group while no class is chosen); for a parent the members of
	 * every class group stored. Each person appears once.
	 */
	public List<ClazzWorkContact> getIMContacts(String account, boolean isTeacher,
			boolean isGetTeacherContacts, long classId) {
		// The join matches a member to its group by group id and by account. A group with the same
		// id stored under another account does not match.
		String sql = "select c.* from " + ClazzWorkContactTable.TABLE_NAME + " c join "
				+ ClazzWorkContactGroupTable.TABLE_NAME + " g on g." + ClazzWorkContactGroupTable.ID
				+ "=c." + ClazzWorkContactTable.GROUP_ID + " and g."
				+ ClazzWorkContactGroupTable.ACCOUNT_NAME + "=c." + ClazzWorkContactTable.ACCOUNT_NAME
				+ " where c." + ClazzWorkContactTable.ACCOUNT_NAME + "=? and g."
				+ ClazzWorkContactGroupTable.TYPE + "=?";
		List<String> args = new ArrayList<String>();
		args.add(account);
		// Only a teacher asking for teacher contacts gets the teachers group. Every other call
		// reads class groups.
		if (isTeacher && isGetTeacherContacts) {
			args.add(GROUP_TYPE_TEACHER);
		} else {
			args.add(GROUP_TYPE_CLASS);
			// Only a teacher with a chosen class narrows to that class's group; a parent's classId
			// is ignored. Example: a teacher with isGetTeacherContacts false and classId 42 gives
			// args {account, "1", "42"} plus the g.ID filter. classId 0 gives {account, "1"},
			// which is every class group.
			if (isTeacher && classId > 0) {
				sql += " and g." + ClazzWorkContactGroupTable.ID + "=?";
				args.add(String.valueOf(classId));
			}
		}
		return queryContacts(sql, args.toArray(new String[0]));
	}

	/** The account's contacts whose name or number holds the keyword. */
	public List<ClazzWorkContact> getAllIMContacts(String account, String keyword) {
		// A null keyword becomes "%%", which matches every row whose name or number is not null. A
		// % or _ inside the keyword acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII case.
		String like = "%" + (keyword == null ? "" : keyword) + "%";
		return queryContacts("select * from " + ClazzWorkContactTable.TABLE_NAME + " where "
				+ ClazzWorkContactTable.ACCOUNT_NAME + "=? and (" + ClazzWorkContactTable.NAME
				+ " like ? or " + ClazzWorkContactTable.DN + " like ?)",
				new String[] { account, like, like });
	}

	/** The stored members of the account's group. */
	public List<ClazzWorkContact> getGroupMembers(String account, long groupId) {
		// groupId is bound as text. Because queryContacts folds rows by userid, a person stored
		// twice in one group comes back once.
		return queryContacts("select * from " + ClazzWorkContactTable.TABLE_NAME + " where "
				+ ClazzWorkContactTable.ACCOUNT_NAME + "=? and " + ClazzWorkContactTable.GROUP_ID
				+ "=?", new String[] { account, String.valueOf(groupId) });
	}

	/** The stored contact with this id, or null. */
	public ClazzWorkContact getContactById(String account, long id) {
		// Several rows, in different groups, can share an id. The first row the cursor returns is
		// kept, and an empty result gives null.
		List<ClazzWorkContact> list = queryContacts("select * from "
				+ ClazzWorkContactTable.TABLE_NAME + " where " + ClazzWorkContactTable.ACCOUNT_NAME
				+ "=? and " + ClazzWorkContactTable.ID + "=?",
				new String[] { account, String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Only the four projected columns are read, at indexes 0 to 3. members stays an empty list, so
	 * a caller needing members uses getGroupMembers. Rows are ordered by _ID.
	 */
	private List<ClazzWorkContactGroup> queryGroups(String selection, String[] args) {
		List<ClazzWorkContactGroup> list = new ArrayList<ClazzWorkContactGroup>();
		Cursor c = getReadableDatabase().query(ClazzWorkContactGroupTable.TABLE_NAME,
				new String[] { ClazzWorkContactGroupTable.ID, ClazzWorkContactGroupTable.NAME,
						ClazzWorkContactGroupTable.TYPE, ClazzWorkContactGroupTable.MEMBER_COUNT },
				selection, args, null, null, ClazzWorkContactGroupTable._ID);
		while (c.moveToNext()) {
			ClazzWorkContactGroup group = new ClazzWorkContactGroup();
			group.group_id = c.getLong(0);
			group.group_name = c.getString(1);
			group.group_type = c.getString(2);
			group.group_members_count = c.getInt(3);
			list.add(group);
		}
		c.close();
		return list;
	}

	private List<ClazzWorkContact> queryContacts(String sql, String[] args) {
		// Keyed by userid, the map keeps the first row seen for each user and the order rows
		// arrived. A later row with the same userid, such as the same person in another group, is
		// dropped along with its group_id.
		Map<Long, ClazzWorkContact> byUser = new LinkedHashMap<Long, ClazzWorkContact>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			ClazzWorkContact contact = new ClazzWorkContact();
			// Columns are looked up by name because callers select c.* or *, and this code does
			// not fix their order.
			contact.id = c.getLong(c.getColumnIndexOrThrow(ClazzWorkContactTable.ID));
			contact.userid = c.getLong(c.getColumnIndexOrThrow(ClazzWorkContactTable.REMOTEID));
			contact.name = c.getString(c.getColumnIndexOrThrow(ClazzWorkContactTable.NAME));
			contact.type = c.getInt(c.getColumnIndexOrThrow(ClazzWorkContactTable.TYPE));
			contact.dn = c.getString(c.getColumnIndexOrThrow(ClazzWorkContactTable.DN));
			contact.classid = c.getLong(c.getColumnIndexOrThrow(ClazzWorkContactTable.CLASSID));
			contact.avatar_url = c.getString(c.getColumnIndexOrThrow(ClazzWorkContactTable.AVATAR_URL));
			contact.group_id = c.getLong(c.getColumnIndexOrThrow(ClazzWorkContactTable.GROUP_ID));
			if (!byUser.containsKey(contact.userid)) {
				byUser.put(contact.userid, contact);
			}
		}
		c.close();
		return new ArrayList<ClazzWorkContact>(byUser.values());
	}
}
