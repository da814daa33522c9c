// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): a point of interest found by a search.
package com.amap.api.services.core;

public class PoiItem {

	private String title;
	private String snippet;
	private LatLonPoint latLonPoint;
	private String provinceName;
	private String cityName;
	private String adName;

	public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}
}
