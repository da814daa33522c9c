// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the bus line ridden in one step of a bus path.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

public class RouteBusLineItem extends BusLineItem {

	private BusStationItem departureBusStation;
	private BusStationItem arrivalBusStation;
	private int passStationNum;

	public BusStationItem getDepartureBusStation() {
		return departureBusStation;
	}

	void setDepartureBusStation(BusStationItem departureBusStation) {
		this.departureBusStation = departureBusStation;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	void setArrivalBusStation(BusStationItem arrivalBusStation) {
		this.arrivalBusStation = arrivalBusStation;
	}

	public int getPassStationNum() {
		return passStationNum;
	}

	void setPassStationNum(int passStationNum) {
		this.passStationNum = passStationNum;
	}
}
