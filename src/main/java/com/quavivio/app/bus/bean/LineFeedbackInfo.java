/*
 * Carries one feedback report as public mutable fields with no methods. The fields cover a
 * description and picture, line and sub-line identifiers and prices, a car with lat/lng, and
 * station id and name fields including realstationname.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LineFeedbackInfo implements Serializable {

	private static final long serialVersionUID = 2948512151646376179L;

	public String des;
	public String pic;
	public long user_time;

	public String errortype;
	public String lineid;
	public String linename;
	public String sublineid;
	public String quavivio_price;
	public String real_price;
	public String servicetime;

	public String carid;
	public String carname;
	/**
	 * lat and lng default to 0.0 when unset, and every String field defaults to null.
	 */
	public double lat;
	public double lng;

	public String nextstationid;
	public String nextstationname;
	
	public String prestationid;
	public String prestationname;
	public String realstationname;
	
	public String stationid;
	public String stationname;
}
