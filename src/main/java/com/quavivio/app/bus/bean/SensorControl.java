/*
 * Serializable settings for sensor-triggered location reporting: a reporting delay, an
 * accelerometer threshold, a sampling delay and a batch size.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class SensorControl implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// 传感器触发上报-多长时间开始上报，毫秒
	private int report_after;
	// 传感器采集精度：取加速度三个轴向数值之和的绝对值，绝对值大于等于精度时，触发上报
	private int accuracy;
	// 传感器分段采集延时,毫秒
	private int sensor_delay = 3;
	// 位置上报批次。当位置队列的容量多于这个值,进行上报。
	private int report_size;

	public int getReport_after() {
		return report_after;
	}
	public void setReport_after(int report_after) {
		this.report_after = report_after;
	}
	public int getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
	public int getSensor_delay() {
		return sensor_delay;
	}
	public void setSensor_delay(int sensor_delay) {
		this.sensor_delay = sensor_delay;
	}
	/**
	 * Any zero or negative size, including the unset default, is replaced with 10 and stored, so
	 * callers always get a positive batch size.
	 */
	public int getReport_size() {
		if (report_size <= 0)
			report_size = 10;
		return report_size;
	}
	public void setReport_size(int report_size) {
		this.report_size = report_size;
	}
}
