package com.quavivio.app.bus.util;

import android.icu.text.Transliterator;

import java.util.HashMap;
import java.util.Map;

/**
 * Pinyin of Chinese text for sorting and letter indexes, through ICU's "Han-Latin" transliterator
 * (android.icu, API 29+). Each character gets its most common reading, so a polyphone may index
 * under another letter. Results are cached per text.
 */
public class PinyinUtil {
	private static PinyinUtil instance;

	private Transliterator transliterator;
	private final Map<String, String> cache = new HashMap<String, String>();

	public static synchronized PinyinUtil getInstance() {
		if (instance == null) {
			instance = new PinyinUtil();
		}
		return instance;
	}

	/** Lower-case pinyin without tones or spaces: "深圳" gives "shenzhen"; other letters pass through. */
	public synchronized String getPinyin(String text) {
		if (text == null) {
			return "";
		}
		String pinyin = cache.get(text);
		if (pinyin == null) {
			if (transliterator == null) {
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			pinyin = transliterator.transliterate(text).replaceAll("\\s", "").toLowerCase();
			cache.put(text, pinyin);
		}
		return pinyin;
	}

	/** The upper-case first letter of the pinyin, or "#" when the text does not start with one. */
	public String getFirstLetter(String text) {
		String pinyin = getPinyin(text);
		if (pinyin.length() > 0) {
			char c = Character.toUpperCase(pinyin.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}
}
