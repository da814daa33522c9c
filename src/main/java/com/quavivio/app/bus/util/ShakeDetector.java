/*
 * Compares each accelerometer reading with the previous one and calls the listener when the summed
 * per-axis change passes the threshold. The previous reading in lastX, lastY and lastZ, the
 * hasLast flag and lastShakeTime are shared between callbacks. start clears hasLast so that a
 * reading from an earlier listening session is never compared with a new one.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the phone: the accelerometer speed change passing a threshold, at most once
 * per second. Listening runs between start and stop; setEnabled(false) mutes the reports.
 */
public class ShakeDetector implements SensorEventListener {

	public interface ShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD = 15f; // m/s^2 of change between two readings
	private static final long MIN_INTERVAL_MS = 1000;

	private final SensorManager sensorManager;
	private ShakeListener listener;
	private boolean enabled = true;
	private float lastX, lastY, lastZ;
	private boolean hasLast;
	private long lastShakeTime;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(ShakeListener listener) {
		this.listener = listener;
	}

	public void setShakeListener(ShakeListener listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void start() {
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			hasLast = false;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (hasLast) {
			// Example: a reading of (0, 9.8, 0) after (10, 0, 0) gives 10 + 9.8 + 0 = 19.8, which
			// is over 15.
			float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
			long now = System.currentTimeMillis();
			// lastShakeTime moves even while muted, so the one-second gap still holds after
			// setEnabled(true).
			if (delta > SHAKE_THRESHOLD && now - lastShakeTime > MIN_INTERVAL_MS) {
				lastShakeTime = now;
				if (enabled && listener != null) {
					listener.onShake();
				}
			}
		}
		// Every reading is kept as the next baseline; the first one after start is only stored.
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
