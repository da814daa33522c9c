/*
 * Serializable record of one saved bus line and its boarding station, with public fields for line,
 * direction, waiting-car state, GPS and system times and a search count; it has no logic.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class BusLineCollect implements Serializable{

	private static final long serialVersionUID = 1L;
	//起始站点id 和 起始站点名
	public String aboardStationId;//上车站点id
	public String aboardStation;//上车站点名称

	public String lineId; //线路id
	public String busLineName; // 搜索出来线路名
	public String direction;

	public String waitCarName;//等待线路名称
	public String waitCarStationNum;
	public String waitCarStationState;
	public String recordWaitCarName;// record waitCarName
	public boolean isNotIbus;
	public long waitCarTime; //等待时间
	public long gpsTime;
	public long sysTime;
	public int searchCount;
}
