/*
 * Serializable, most-recent-first history of start and end route pairs. Adding a route first drops
 * stored entries with the same start and end names and coordinates, then puts the new route at
 * index 0. The add and remove methods lock on the instance, while the setter and getter hand over
 * the live list itself.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TransistLineInputHistory implements Serializable{

	private static final long serialVersionUID = 5953440182309687347L;
	
	List<TransistLineInfo> mLocationLineInfos = new LinkedList<TransistLineInfo>();

	public void setTransistLineInfos(List<TransistLineInfo> transistLineInfos) {
		this.mLocationLineInfos = transistLineInfos;
	}

	public List<TransistLineInfo> getTransistLineInfos() {
		return mLocationLineInfos;
	}

	public void addTransistLineInfos(List<TransistLineInfo> transistLineInfos) {
		synchronized (this) {
			mLocationLineInfos.addAll(transistLineInfos);
		}

	}

	public void addTransistLineInfo(TransistLineInfo transistLineInfo) {
		synchronized (this) {
			
			// Any exception during the scan, such as one from a null name, ends the scan silently,
			// and the new route is still added at the front.
			try {
				for (int i = 0; i < mLocationLineInfos.size(); i++) {
					TransistLineInfo locationInfo = mLocationLineInfos.get(i);
					if ( locationInfo.getStart().getName().equals(
							transistLineInfo.getStart().getName())
							&& locationInfo.getEnd().getName().equals(
									transistLineInfo.getEnd().getName())
							&& locationInfo.getStart().getLatitude() == transistLineInfo
									.getStart().getLatitude()
							&& locationInfo.getEnd().getLatitude() == transistLineInfo.getEnd()
									.getLatitude()
							&& locationInfo.getStart().getLongitude() == transistLineInfo
									.getStart().getLongitude()
							&& locationInfo.getEnd().getLongitude() == transistLineInfo
									.getEnd().getLongitude()) {
						mLocationLineInfos.remove(locationInfo);
						// Steps back because remove shifts the next element into index i, which
						// would otherwise be skipped.
						i--;
					}
				}
			} catch (Exception e) {
			}
			
			mLocationLineInfos.add(0, transistLineInfo);
		}
	}

	public void removeTransistLineInfo(TransistLineInfo transistLineInfo) {
		synchronized (this) {
			// Removes by TransistLineInfo.equals, which is identity, so only the very same object
			// is removed.
			mLocationLineInfos.remove(transistLineInfo);
		}
	}
	
}
