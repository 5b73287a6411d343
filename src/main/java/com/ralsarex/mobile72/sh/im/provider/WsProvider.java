/*
 * A content provider that stores chat messages in one SQLite table, the thread table of Ws. Every
 * query, insert, update and delete runs on that table whatever the URI's path. Each write notifies
 * observers of the given URI, and query registers its cursor on that URI, so open cursors learn of
 * later changes.
 */
package com.ralsarex.mobile72.sh.im.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** Serves Ws.ThreadTable from its own SQLite database. */
public class WsProvider extends ContentProvider {

	private static final String DATABASE_NAME = "ws.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Created in onCreate, but the database file opens only on the first query or write.
	 */
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(Ws.ThreadTable.TABLE_NAME, projection,
				selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(Ws.ThreadTable.TABLE_NAME, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 when the row is rejected, and the returned URI then
		// ends in /-1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(Ws.ThreadTable.TABLE_NAME, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(Ws.ThreadTable.TABLE_NAME, values,
				selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always a directory type, since the URI is never examined.
		return "vnd.android.cursor.dir/vnd." + Ws.AUTHORITY + "." + Ws.ThreadTable.TABLE_NAME;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + Ws.ThreadTable.TABLE_NAME + "(" + Ws.ThreadTable._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + Ws.ThreadTable.ACCOUNT_NAME + " TEXT,"
					+ Ws.ThreadTable.BUDDY_ID + " TEXT," + Ws.ThreadTable.MSG_TYPE + " INTEGER,"
					+ Ws.ThreadTable.CONTENT + " TEXT," + Ws.ThreadTable.DATE + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so all stored messages
			// are discarded.
			db.execSQL("DROP TABLE IF EXISTS " + Ws.ThreadTable.TABLE_NAME);
			onCreate(db);
		}
	}
}
