/*
 * Result of one vehicle tracking query: the cars found, the station they are approaching, the
 * arrival estimate, and two BusLine references.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

// 公交车跟踪时的数据
public class CarTrackData implements Serializable {

	public ArrayList<Car> busCarList = new ArrayList<Car>();

	public BusStation refBusStation; // 车辆接近的这个站点
	public EstimatedArrivalingCarInfo estimatedArrivalingCarInfo;

	public BusLine line;
	public BusLine line2;

}
