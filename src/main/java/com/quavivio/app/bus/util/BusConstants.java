package com.quavivio.app.bus.util;

public class BusConstants {
	/** Boarding reminder "minutes before" steps, matching R.array.bus_aboard_setting_alarm_type_time. */
	public static final int[] alternateSteps = { 1, 3, 5, 10, 15 };
	/** Boarding reminder "stations before" steps, matching R.array.bus_aboard_setting_alarm_type_dist. */
	public static final int[] defaultSteps = { 1, 2, 3, 4, 5 };
	/** Most favourite groups a city may have; the add footer is hidden from this count on. */
	public static final int retryCount = 10;
	/** Bus distance value meaning the user's position is unknown ("locate failed"). */
	public static final int unlimitedCount = -1;
	/** Bus distance value of a type-10 line whose bus is still waiting to depart. */
	public static final int nearMaxLimit = -2;

	/** Set by TestSettingActivity to switch the community host; null means the default host. */
	public static String communityHostOverride;
	/** Set by TestSettingActivity together with communityHostOverride, for picture uploads. */
	public static String picUploadHostOverride;
}
