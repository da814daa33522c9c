/*
 * Serializable point on a bus line path: coordinates plus distance and duration as text.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusLinePoint implements Serializable {
	private static final long serialVersionUID = 5809151293737026718L;

	// lat and lng
	public double lng;
	public double lat;

	public String distance;
	public String duration;

	public BusLinePoint() {
		super();
	}

	/**
	 * Absent keys give NaN for the coordinates and empty strings for the text, so reading never
	 * throws despite the declared JSONException.
	 */
	public BusLinePoint(JSONObject json) throws JSONException {
		lng = json.optDouble("lng");
		lat = json.optDouble("lat");
		distance = json.optString("distance");
		duration = json.optString("duration");
	}

}
