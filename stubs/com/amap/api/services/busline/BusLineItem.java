// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): a bus line.
package com.amap.api.services.busline;

public class BusLineItem {

	private String busLineName;
	private String busLineType;

	public String getBusLineName() {
		return busLineName;
	}

	public void setBusLineName(String busLineName) {
		this.busLineName = busLineName;
	}

	public String getBusLineType() {
		return busLineType;
	}

	public void setBusLineType(String busLineType) {
		this.busLineType = busLineType;
	}
}
