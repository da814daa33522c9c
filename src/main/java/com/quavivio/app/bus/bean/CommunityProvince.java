package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province with its cities; a city has the same id and name keys, so it uses this class too.
 */
public class CommunityProvince implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private ArrayList<CommunityProvince> citys;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<CommunityProvince> getCitys() {
		return citys;
	}
}
