// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the result of a point-to-address lookup.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private RegeocodeAddress regeocodeAddress;

	RegeocodeResult(RegeocodeAddress regeocodeAddress) {
		this.regeocodeAddress = regeocodeAddress;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return regeocodeAddress;
	}
}
