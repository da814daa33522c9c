/*
 * Flat record of one stop on one bus line. It combines the line's id, name, direction, start and
 * end stations, fare, service time and open flag with the stop's id, name, position and order
 * along the line. fromCursor builds it from the current row of a database cursor, reading each
 * field by column name and turning the stored integer coordinates into degrees through
 * CoordinateConverter2. The getters and setters then give plain access to those values.
 */
package com.quavivio.app.bus.bean;

import android.database.Cursor;
import android.util.Log;

import com.quavivio.app.bus.util.CoordinateConverter2;

/**
 * 公交线路与站点表
 */
public class BusLineStation {
	/** 公交ID */
	private int lineId;
	/** 线路名称 */
	private String lineName;
	/** 方向 */
	private int lineDirection;
	/** 起点站 */
	private String startStation;
	/** 终点站 */
	private String endStation;
	/** 票价 */
	private String price;
	/** 服务时间 */
	private String serviceTime;
	/** 是否支持i 巴士 */
	private int isOpen;

	/** 站点ID */
	private int stationId;
	/** 站名 */
	private String stationName;
	/** 维度 */
	private double stationLat;
	/** 经度 */
	private double stationLng;
	/** 站点是第几站 */
	private int stationSeq;
	
	
	/**
	 * Lists every field in declaration order, line fields first and then stop fields, for logging.
	 */
	@Override
	public String toString() {
		return "BusLineStation [lineId=" + lineId + ", lineName=" + lineName
				+ ", lineDirection=" + lineDirection + ", startStation="
				+ startStation + ", endStation=" + endStation + ", price="
				+ price + ", serviceTime=" + serviceTime + ", isOpen="
				+ isOpen + ", stationId=" + stationId + ", stationName="
				+ stationName + ", stationLat=" + stationLat + ", stationLng="
				+ stationLng + ", stationSeq=" + stationSeq + "]";
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public int getLineDirection() {
		return lineDirection;
	}

	public void setLineDirection(int lineDirection) {
		this.lineDirection = lineDirection;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public double getStationLat() {
		return stationLat;
	}

	public void setStationLat(double stationLat) {
		this.stationLat = stationLat;
	}

	public double getStationLng() {
		return stationLng;
	}

	public void setStationLng(double stationLng) {
		this.stationLng = stationLng;
	}

	public int getStationSeq() {
		return stationSeq;
	}

	public void setStationSeq(int stationSeq) {
		this.stationSeq = stationSeq;
	}

	/**
	 * Reads only the row the cursor is already on and never moves the cursor, so the caller must
	 * position it (for example with moveToFirst) before calling, and step it for further rows. A
	 * null or zero-row cursor logs a warning and returns null instead of an object, so callers
	 * must check the result. Every column name used below must be present in the query, since
	 * getColumnIndex gives -1 for a missing one.
	 */
	public static BusLineStation fromCursor(Cursor c) {
		BusLineStation busStation = null;
		if(c == null || c.getCount() == 0) {
			Log.w("BusStation", "Cann't parse Cursor, bacause cursor is null or empty.");
		} else {
			busStation = new BusLineStation();
			// @formatter:off
			busStation.setLineId(c.getInt(c.getColumnIndex("id")));
			busStation.setLineName(c.getString(c.getColumnIndex("name")));
			busStation.setLineDirection(c.getInt(c.getColumnIndex("direction")));
			busStation.setStartStation(c.getString(c.getColumnIndex("start_station")));
			busStation.setEndStation(c.getString(c.getColumnIndex("end_station")));
			busStation.setPrice(c.getString(c.getColumnIndex("price")));
			busStation.setServiceTime(c.getString(c.getColumnIndex("service_time")));
			busStation.setIsOpen(c.getInt(c.getColumnIndex("isopen")));
			
			busStation.setStationId(c.getInt(c.getColumnIndex("station_id")));
			busStation.setStationName(c.getString(c.getColumnIndex("station_name")));
			// Latitude and longitude are read as integers and passed through
			// CoordinateConverter2.toDegrees before being kept as doubles, so the stored values
			// are in the converter's integer form, not in degrees.
			busStation.setStationLat(CoordinateConverter2.toDegrees(c.getInt(c.getColumnIndex("station_lat"))));
			busStation.setStationLng(CoordinateConverter2.toDegrees(c.getInt(c.getColumnIndex("station_lng"))));
			busStation.setStationSeq(c.getInt(c.getColumnIndex("station_seq")));
			// @formatter:on
		}
		return busStation;
	}

}
