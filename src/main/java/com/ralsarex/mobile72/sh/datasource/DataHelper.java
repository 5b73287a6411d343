/*
 * Opens one ORMLite-backed SQLite file holding the temp_group and temp_contact tables and shares
 * it through a single static helper. It hands out one DAO per table, made on first use and then
 * cached. onCreate builds both tables. onUpgrade drops them and calls onCreate, so a version
 * change discards every stored group and member.
 */
package com.ralsarex.mobile72.sh.datasource;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralsarex.mobile72.sh.data.Contact;
import com.ralsarex.mobile72.sh.data.Group;

/** The temporary groups and their members, kept with ORMLite. */
public class DataHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "school_groups.db";
	private static final int DATABASE_VERSION = 1;

	private static DataHelper sHelper;

	private Dao<Group, Integer> mGroupDao;
	private Dao<Contact, Integer> mContactDao;

	private final Context mContext;

	private DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Makes a new helper when none exists or the application context differs. Keeping only the
	 * application context means the static field never holds an activity. synchronized stops two
	 * threads from each building a helper.
	 */
	public static synchronized DataHelper getHelper(Context context) {
		if (sHelper == null || sHelper.mContext != context.getApplicationContext()) {
			sHelper = new DataHelper(context.getApplicationContext());
		}
		return sHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Group.class);
			TableUtils.createTable(connectionSource, Contact.class);
		} catch (SQLException e) {
			// The overridden method cannot declare SQLException, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true argument makes the drop ignore errors, such as a table that is missing.
			TableUtils.dropTable(connectionSource, Group.class, true);
			TableUtils.dropTable(connectionSource, Contact.class, true);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		onCreate(database, connectionSource);
	}

	public synchronized Dao<Group, Integer> getGroupDao() throws SQLException {
		if (mGroupDao == null) {
			mGroupDao = getDao(Group.class);
		}
		return mGroupDao;
	}

	public synchronized Dao<Contact, Integer> getContactData() throws SQLException {
		if (mContactDao == null) {
			mContactDao = getDao(Contact.class);
		}
		return mContactDao;
	}
}
