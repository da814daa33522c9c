/*
 * Serializable get-off alarm settings: line, boarding and alighting stations with ids, direction,
 * a coordinate pair, a dialog flag defaulting to false and a countPass counter starting at 0.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class BusLineOffStationAlarm implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String busLineNameOffAlarm; //线路名称
	public String lineIdOffAlarm;//线路id
	public String aboardStationOffAlarm; //上车站点名称
	public String aboardStationIdOffAlarm;//上车站点id
	public String directionOffAlarm;
	public String offStationOffAlarm; //下车站点名称
	public String offStationIdOffAlarm; //下车站点id
	public double lngOffAlarm;//保存经度
	public double latOffAlarm;//保存纬度
	public boolean isShowDialog = false;//是否显示对话框设置，默认false
	public int countPass = 0;
}
