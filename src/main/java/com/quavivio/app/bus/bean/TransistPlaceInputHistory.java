/*
 * Serializable, most-recent-first history of places that uses the same scheme as the route
 * history. Entries with an equal name, latitude and longitude are dropped before the new place
 * goes to index 0.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TransistPlaceInputHistory implements Serializable{

	private static final long serialVersionUID = -1222131018689549933L;
	
	List<LocationInfo> mLocationInfos = new LinkedList<LocationInfo>();

	public void setLocationInfos(List<LocationInfo> locationInfos) {
		this.mLocationInfos = locationInfos;
	}

	public List<LocationInfo> getLocationInfos() {
		return mLocationInfos;
	}

	public void addLocationInfos(List<LocationInfo> locationInfos) {
		synchronized (this) {
			mLocationInfos.addAll(locationInfos);
		}

	}

	public void addLocationInfo(LocationInfo locationInfo) {
		synchronized (this) {
			// There is no exception handling here, so a stored entry with a null name makes the
			// call throw and nothing is added. The i-- after remove keeps the scan from skipping
			// the shifted element.
			for (int i = 0; i < mLocationInfos.size(); i++) {
				LocationInfo locationInfo2 = mLocationInfos.get(i);
				if ( locationInfo2.getName().equals(
						locationInfo.getName())
						&& locationInfo2.getLatitude() == locationInfo
								.getLatitude()
						&& locationInfo2.getLongitude() == locationInfo
								.getLongitude()) {
					mLocationInfos.remove(locationInfo2);
					i--;
				}
			}
			mLocationInfos.add(0, locationInfo);
		}
	}

	public void removeLocationInfo(LocationInfo locationInfo) {
		synchronized (this) {
			mLocationInfos.remove(locationInfo);
		}
	}
	
}
