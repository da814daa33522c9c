/*
 * Mutable pair of an enabled flag and a long interval, which stay false and 0 until set.
 */
package com.quavivio.app.bus.bean;

public class UploadSettings {
	private static final long serialVersionUID = 1L;
	private boolean enabled;
	private long interval;
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
