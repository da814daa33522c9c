/*
 * Wraps the province list under data; each CommunityProvince may carry its own city list.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityProvinces implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<CommunityProvince> data;

	public ArrayList<CommunityProvince> getData() {
		return data;
	}
}
