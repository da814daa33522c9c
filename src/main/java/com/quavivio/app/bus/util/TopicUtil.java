/*
 * Topic helpers: pixel sizes derived from screen density and cached in static fields, remapping an
 * added topic's id through BusOnlineApp.topicLocNetIdMap, and choosing a city code from the topic,
 * then its section, then the user's selected city.
 */
package com.quavivio.app.bus.util;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;

public class TopicUtil {
	/**
	 * 0 means not yet computed. Each size is computed once per process, for example 40 for density
	 * 2.
	 */
	private static int cachedSmallSize = 0;
	private static int cachedLargeSize = 0;
	
	public static int getSmallSize() {
		if (cachedSmallSize == 0) {
			cachedSmallSize = (int) (10 * DensityUtil.getDensity() * 2);
		}
		
		return cachedSmallSize;
	}
	
	public static int getLargeSize() {
		if (cachedLargeSize == 0) {
			// newfold is read only at the first call, selecting a base of 15 or 25 (60 or 100 at
			// density 2).
			if (CityManager.getInstance().getUserSelectedCity().newfold == 0) {
				cachedLargeSize = (int) (15 * DensityUtil.getDensity() * 2);
			} else {
				cachedLargeSize = (int) (25 * DensityUtil.getDensity() * 2);
			}
		}
		return cachedLargeSize;
	}
	
	/**
	 * 尝试解析添加的站点topic locId。
	 * @param topic
	 * @return false表示尝试解析locId时未找到对应id，此topic不可用.
	 */
	public static boolean resolveTopicLocId(final Topic topic) {
		if (topic == null) return false;
		
		 // Only added topics are remapped, and their id is replaced in place; without a map the
		 // topic is returned as usable and unchanged.
		 if (topic.isAddTopic()) {
			if (BusOnlineApp.topicLocNetIdMap != null) {
				String locId = BusOnlineApp.topicLocNetIdMap.get(topic.getId());
				if (AppUtils.isBlankString(locId)) {
					return false;
				} else {
					topic.setId(locId);
				}
			}
		}
		
		return true;
	}

	public static String getTopicCitycode(final Topic topic) {
		// The user's selected city is the fallback when neither the topic nor its section has a
		// non-blank code.
		String citycode = CityManager.getInstance().getUserSelectedCityCode();
		if (topic != null) {
			if (!AppUtils.isBlankString(topic.getCitycode())) {
				citycode = topic.getCitycode();
			} else {
				if (topic.getSection() != null && !AppUtils.isBlankString(topic.getSection().getCitycode())) {
					citycode = topic.getSection().getCitycode();
				}
			}
		}
		
		return citycode;
	}
	
	public static String getSectionCitycode(final Section section) {
		String citycode = CityManager.getInstance().getUserSelectedCityCode();
		if (section != null) {
			if (!AppUtils.isBlankString(section.getCitycode())) {
				citycode = section.getCitycode();
			}
		}
		
		return citycode;
	}
}
