/*
 * Serializable, cloneable group of saved bus lines under one tag, with the boarding alarm switch,
 * expand state, time-period flag, start and end times and a day setting.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BusLineCollectTag implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	public String busLineTag; //标签
	public boolean aboardBusAlarm;//保存对应上车通知的开关
	public boolean aboardExpand;//保存对应上车通知展开状态
	public String firstLineId;//存第一个line id
	public boolean aboardPeriod;//保存对应知道时间段状态
	public int aboardStartTime;//保存对应开始时间点
	public int aboardEndTime;//保存对应结束时间点
	public String aboardDay;//保存延迟天数
	public ArrayList<BusLineCollect> busLineCollectList = new ArrayList<>();

	@Override
	public Object clone() throws CloneNotSupportedException {
		BusLineCollectTag busLineCollectTag = (BusLineCollectTag) super.clone();
		// ArrayList.clone makes a shallow copy: the clone can add or remove entries on its own,
		// but both lists share the same BusLineCollect objects.
		busLineCollectTag.busLineCollectList = (ArrayList<BusLineCollect>) busLineCollectList.clone();
		busLineCollectTag.aboardBusAlarm = aboardBusAlarm;
		busLineCollectTag.firstLineId = firstLineId;
		busLineCollectTag.aboardExpand = aboardExpand;
		busLineCollectTag.busLineTag = busLineTag;
		busLineCollectTag.aboardPeriod = aboardPeriod;
		busLineCollectTag.aboardStartTime = aboardStartTime;
		busLineCollectTag.aboardEndTime = aboardEndTime;
		busLineCollectTag.aboardDay = aboardDay;
		return busLineCollectTag;

	}

}
