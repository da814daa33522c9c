// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the query of an address-to-point lookup.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	private final String locationName;
	private final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
