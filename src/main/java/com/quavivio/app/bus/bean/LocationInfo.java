/*
 * A mutable place: name, address, city, latitude, longitude and whether it is the current
 * location. Each field has a getter and a setter, so code can build one field by field.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String city;
	/**
	 * The coordinates default to 0.0, a valid point, so an unset location cannot be told apart by
	 * its coordinates.
	 */
	private double latitude;
	private double longitude;
	private boolean current;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean getCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
