/*
 * Serializable bus line model whose ids, endpoints, path points, stations, timing and fare are
 * mostly public fields. parseCursor and parseBusLineName read one row at the cursor's current
 * position without moving it, so the caller must first place the cursor on a row. The two category
 * constructors let an instance act as a category entry, and getmCategoryName and getmBusLineName
 * return that name and the wrapped BusLine. Columns holds column name constants that differ from
 * the names parseCursor reads.
 */
package com.quavivio.app.bus.bean;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class BusLine implements Serializable {

	private static final long serialVersionUID = -3500059611682135204L;
	/**
	 * Set only by the two-argument constructor and returned by getmBusLineName; it stays null
	 * otherwise.
	 */
	private BusLine tempBus;
	private String mCategoryNameFlag;

	/**
	 * The ids default to the string "0" rather than null; parseCursor overwrites only line_id.
	 */
	public String subline_id = "0";
	public String subline_id2 = "0";
	public String line_id = "0";
	public String line_id2 = "0";
	public String line_name;
	public String to;
	public String to2;
	public String from;
	public int distance;
	public long systime;
	public long gpstime;
	public int diff;
	public int staticinRefState;
	public String busName;
	public String mainLineId;
	/**
	 * Both lists start empty, and nothing in this class fills them.
	 */
	public ArrayList<BusLinePoint> path = new ArrayList<BusLinePoint>();
	public ArrayList<BusStation> station = new ArrayList<BusStation>();
	public int isdelete;
	public BusStation selectedBusStation;
	public String price; // 票价
	public int isibus;
	public int line_type;
	public long lastmodified;

	public int direction;// 用来标识去程和返程
	public int waitTime;
	public int costTime;// cost time
	public int stationCount;// station count

	public String originalName;

	public EstimatedArrivalingCarInfo estimateInfo; // 查询到的本车次信息

	public String serviceTime;

	public String type;
	public String company;

	public BusLine() {
		super();
	}

	public BusLine(BusLine mBusLine, String categoryName) {
		super();
		tempBus = mBusLine;
		mCategoryNameFlag = categoryName;
	}

	public BusLine(String categoryName) {
		super();
		mCategoryNameFlag = categoryName;
	}

	public static BusLine parseCursor(Cursor cur) {
		BusLine busLine = null;
		// A null or empty cursor gives a logged warning and a null result, so callers must check
		// for null.
		if (cur == null || cur.getCount() == 0) {
			Log.w("BusLine", "Cann't parse Cursor, bacause cursor is null or empty.");
		} else {
			busLine = new BusLine();

			// Each column is found by name, so the query must include id, name, start_station,
			// end_station, price, service_time, isopen, update_at, original_name and direction.
			busLine.line_id = cur.getString(cur.getColumnIndex("id"));
			busLine.line_name = cur.getString(cur.getColumnIndex("name"));
			busLine.from = cur.getString(cur.getColumnIndex("start_station"));
			busLine.to = cur.getString(cur.getColumnIndex("end_station"));
			busLine.price = cur.getString(cur.getColumnIndex("price"));
			busLine.serviceTime = cur.getString(cur.getColumnIndex("service_time"));
			// The isopen column fills isibus, and update_at fills lastmodified.
			busLine.isibus = cur.getInt(cur.getColumnIndex("isopen"));
			busLine.lastmodified = cur.getLong(cur.getColumnIndex("update_at"));

			busLine.originalName = cur.getString(cur.getColumnIndex("original_name"));
			busLine.direction = cur.getInt(cur.getColumnIndex("direction"));
		}

		return busLine;
	}

	public static String parseBusLineName(Cursor cur) {
		String busLine;
		if (cur == null || cur.getCount() == 0) {
			Log.w("BusLine", "Cann't parse Cursor, bacause cursor is null or empty.");
			busLine = null;
		} else {

			// Only the name column is read, so the query needs nothing else.
			busLine = cur.getString(cur.getColumnIndex("name"));
		}
		return busLine;
	}

	public String getmCategoryName() {
		return mCategoryNameFlag;
	}

	public BusLine getmBusLineName() {
		return tempBus;
	}

	@Override
	public String toString() {
		return "BusLine [subline_id=" + subline_id + ", subline_id2=" + subline_id2 + ", line_id=" + line_id
				+ ", line_id2=" + line_id2 + ", line_name=" + line_name + ", to=" + to + ", from=" + from
				+ ", isdelete=" + isdelete + ", price=" + price + ", isibus=" + isibus + ", lastmodified="
				+ lastmodified + ", direction=" + direction + ", waitTime=" + waitTime + ", costTime=" + costTime
				+ ", stationCount=" + stationCount + ", originalName=" + originalName + ", serviceTime=" + serviceTime
				+ ", type=" + type + ", company=" + company + ", estimateInfo=" + estimateInfo + "]";
	}

	// 线路表的列名
	public static final class Columns implements BaseColumns {
		/**
		 * These underscore-prefixed names do not match the columns parseCursor reads, so the two
		 * sets cannot be swapped.
		 */
		public static final String LINE_ID = "_line_id";
		public static final String LINE_NAME = "_line_name";
		public static final String LINE_TO = "_line_to";
		public static final String LINE_FROM = "_line_from";
		public static final String BEGIN_TIME = "_begin_time";
		public static final String END_TIME = "_end_time";
		public static final String IS_DELETE = "_isdelete";
		public static final String IS_IBUS = "_isibus";
		public static final String PATH = "_path";
		public static final String STATION = "_station";
		public static final String LAST_MODIFIED = "_lastmodified";

		/**
		 * The private constructor keeps this constants holder from being instantiated.
		 */
		private Columns() {
		}
	}

}
