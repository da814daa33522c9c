/*
 * A point on the life map: category id, latitude and longitude as doubles, name and location text,
 * a user's name and image, and a list of pictures.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LifeMapLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int category_id;
	/**
	 * lat and lng read 0.0 when missing, which is a real coordinate, so absent and zero cannot be
	 * told apart by value alone.
	 */
	private double lat;
	private double lng;
	private String name;
	private String loc;
	private String username;
	private String img;
	private ArrayList<LifePointPicture> pictures;

	public int getCategory_id() {
		return category_id;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getName() {
		return name;
	}

	public String getLoc() {
		return loc;
	}

	public String getUsername() {
		return username;
	}

	public String getImg() {
		return img;
	}

	public ArrayList<LifePointPicture> getPictures() {
		return pictures;
	}
}
