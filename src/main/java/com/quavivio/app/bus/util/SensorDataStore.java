package com.quavivio.app.bus.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quavivio.app.bus.bean.SensorControl;
import com.quavivio.app.bus.bean.UpSensorData;

import java.util.ArrayList;

/**
 * Motion samples waiting for upload. After applyControl the accelerometer is read at the
 * control's sensor_delay rate; a reading whose axis sum has an absolute value of at least accuracy
 * adds a sample. getPendingData hands the samples over once report_size of them are waiting.
 */
public class SensorDataStore implements SensorEventListener {
	private static SensorDataStore instance;

	private final SensorManager sensorManager;
	private final ArrayList<UpSensorData> pending = new ArrayList<UpSensorData>();
	private SensorControl control = new SensorControl();
	private boolean listening;

	private SensorDataStore(Context context) {
		sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized SensorDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new SensorDataStore(context);
		}
		return instance;
	}

	/** null keeps the default SensorControl values. */
	public synchronized void applyControl(SensorControl newControl) {
		if (newControl != null) {
			control = newControl;
		}
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.unregisterListener(this);
			listening = sensorManager.registerListener(this, sensor, control.getSensor_delay());
		}
	}

	public synchronized ArrayList<UpSensorData> getPendingData() {
		ArrayList<UpSensorData> data = new ArrayList<UpSensorData>();
		if (pending.size() >= control.getReport_size()) {
			data.addAll(pending);
			pending.clear();
		}
		return data;
	}

	/** Stops listening and drops the waiting samples. */
	public synchronized void clear() {
		if (listening) {
			sensorManager.unregisterListener(this);
			listening = false;
		}
		pending.clear();
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		float sum = event.values[0] + event.values[1] + event.values[2];
		if (Math.abs(sum) >= control.getAccuracy()) {
			pending.add(new UpSensorData());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
