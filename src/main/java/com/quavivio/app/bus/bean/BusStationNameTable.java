/*
 * Schema and cursor readers for a SQLite table that maps bus station ids to station names.
 * CREATE_TABLE_SQL, also returned by getCreateSql, creates the table only if it is absent.
 * parseStation and parseStationName read the cursor's current row, and each returns null with a
 * logged warning when the cursor is null or has no rows.
 */
package com.quavivio.app.bus.bean;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

public class BusStationNameTable implements BaseColumns {
	public static final String TABLE_NAME = "BusStaNameTable";
	public static final String ID_COLUMN = "_id";
	/**
	 * Station ids are stored as text, separate from the autoincrement integer _id row key.
	 */
	public static final String STATION_ID_COLUMN = "bus_station_id";
	public static final String NAME_COLUMN = "name";

	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID_COLUMN
					+ " integer primary key autoincrement, "
					+ STATION_ID_COLUMN + " text not null, " + NAME_COLUMN
					+ " text not null)";

	public static final String[] COLUMNS = { //
	ID_COLUMN, //
			STATION_ID_COLUMN, //
			NAME_COLUMN //
	};

	public static String getCreateSql() {
		return CREATE_TABLE_SQL;
	}

	public static BusStation parseStation(Cursor c) {
		BusStation busStation = null;
		if (c == null || c.getCount() == 0) {
			Log.w(TABLE_NAME, "Cann't parse Cursor, bacause cursor"
					+ " is null or empty.");
		} else {
			busStation = new BusStation();
			// @formatter:off
			busStation.id = c
					.getString(c.getColumnIndex(STATION_ID_COLUMN));
			busStation.name = c.getString(c.getColumnIndex(NAME_COLUMN));
			// @formatter:on
		}
		return busStation;
	}
	
	 public static String parseStationName(Cursor c) {
	 	 String name = null;
	 	 if (c == null || c.getCount() == 0) {
	 	 	 Log.w(TABLE_NAME, "Cann't parse Cursor, bacause cursor"
	 	 	 	 + " is null or empty.");
	 	 } else {
	 	 	 name = c.getString(c.getColumnIndex(NAME_COLUMN));
	 	 }
	 	 return name;
	 }
}
