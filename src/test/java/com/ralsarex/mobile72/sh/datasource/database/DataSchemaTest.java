/*
 * Runs every table and trigger statement of DataSchema on an in-memory SQLite database. It then
 * checks that the account insert trigger keeps a single default account.
 */
package com.ralsarex.mobile72.sh.datasource.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSchemaTest {

	@Test
	public void everyStatementRunsAndAccountInsertLeavesOneDefault() {
		// With a null path, SQLiteDatabase.create makes a database that lives only in memory.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// Each trigger statement follows the CREATE of the table it belongs to, and the account
		// trigger comes last, after the account table. Running each statement once also proves it
		// is valid SQL.
		String[] ddl = { DataSchema.HistoryAccountTable.CREATE_TABLE_SQL,
				DataSchema.SMSNoticeTable.CREATE_TABLE_SQL, DataSchema.SchoolNewsTable.CREATE_TABLE_SQL,
				DataSchema.SmsTable.CREATE_SMS_TABLE_SQL, DataSchema.SmsHistoryTable.CREATE_SMS_TABLE_SQL,
				DataSchema.TeacherClassTable.CREATE_TEACHER_CLASS_TABLE_SQL,
				DataSchema.ParentClassTable.CREATE_PARENT_CLASS_TABLE_SQL,
				DataSchema.SmsContactTable.CREATE_TABLE_SQL, DataSchema.SmsContactGroupTable.CREATE_TABLE_SQL,
				DataSchema.SmsContactGroupTable.CREATE_TRIGGER_GROUP_DELETE,
				DataSchema.DiscussTable.CREATE_TABLE_SQL, DataSchema.TeacherFNumTable.CREATE_TABLE_SQL,
				DataSchema.AlbumTable.CREATE_TABLE_SQL, DataSchema.ClazzWorkContactTable.CREATE_TABLE_SQL,
				DataSchema.ClazzWorkContactGroupTable.CREATE_TABLE_SQL,
				DataSchema.ClazzWorkContactGroupTable.CREATE_TRIGGER_GROUP_DELETE,
				DataSchema.AccountTable.CREATE_ACCOUNT_TABLE_SQL,
				DataSchema.AccountTable.CREATE_TRIGGER_ACCOUNT_INSERT };
		for (String sql : ddl) {
			db.execSQL(sql);
		}
		// Both rows are inserted flagged as default. The trigger is expected to leave the flag
		// only on the newest row, so a single row, "second", matches the query.
		insertDefault(db, "first");
		insertDefault(db, "second");
		Cursor c = db.rawQuery("select account_name from account where flag_is_default = ?",
				new String[] { "1" });
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("second", c.getString(0));
		c.close();
		db.close();
	}

	/**
	 * Sets only the name and the default flag, so every other column keeps its schema default.
	 */
	private static void insertDefault(SQLiteDatabase db, String name) {
		ContentValues values = new ContentValues();
		values.put(DataSchema.AccountTable.ACCOUNT_NAME, name);
		values.put(DataSchema.AccountTable.IS_DEFAULT, DataSchema.AccountTable.FLAG_IS_DEFAULT_ACCOUNT);
		db.insert(DataSchema.AccountTable.TABLE_NAME, null, values);
	}
}
