/*
 * Opens the ORMLite SQLite database busonline.db at version 1, whose only table is topic_label for
 * TopicLabelDB. getHelper hands out one shared instance, created on first call under the class
 * lock. onCreate builds the table, and onUpgrade drops it and calls onCreate again, so a version
 * change discards all stored rows.
 */
package com.quavivio.app.bus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite database. One helper per process, built on the application context.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "busonline.db";
	private static final int DB_VERSION = 1;

	private static DBHelper instance = null;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public synchronized static DBHelper getHelper(Context context) {
		if (instance == null) {
			// Holding the application context keeps the long-lived singleton from pinning
			// whichever Activity called first.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, TopicLabelDB.class);
		} catch (SQLException e) {
			// The overridden method cannot throw SQLException, so the failure is rethrown
			// unchecked and stops database creation.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true argument tells ORMLite to ignore errors, so a missing table does not abort
			// the upgrade.
			TableUtils.dropTable(connectionSource, TopicLabelDB.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Recreates an empty table after the drop.
		onCreate(database, connectionSource);
	}
}
