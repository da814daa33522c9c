package com.quavivio.app.bus.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Emoji keys as typed in text ("[name]") mapped to their drawable ids, in panel order. The app's
 * emoji images are not among the project's resources, so no key is registered and emoji keys stay
 * plain text.
 */
public class EmojiUtils {
	public static final Map<String, Integer> emojiMap = new LinkedHashMap<String, Integer>();
}
