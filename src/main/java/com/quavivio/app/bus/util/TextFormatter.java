/*
 * Scans a text for bracketed words and, for each word that EmojiUtils.emojiMap knows, sets an
 * ImageSpan sized to the TextView's current text size. All the named variants such as formatText
 * and parseEmoji delegate to format. The last two methods are display helpers that give the screen
 * width in pixels and convert dp to pixels.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoji keys ("[name]", see EmojiUtils.emojiMap) in a text into images as high as the
 * target view's text. Spans already on the text (such as reply colours) are kept.
 */
public class TextFormatter {
	/**
	 * One pair of brackets holding at least one character and no brackets, so "[[smile]]" matches
	 * only the inner "[smile]".
	 */
	private static final Pattern EMOJI_KEY = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static SpannableString format(Context context, TextView textView, CharSequence text) {
		// A null text becomes an empty one, so the result is never null.
		SpannableString result = new SpannableString(text == null ? "" : text);
		int size = (int) textView.getTextSize();
		Matcher m = EMOJI_KEY.matcher(result);
		while (m.find()) {
			// Keys missing from the map stay as plain text.
			Integer resId = EmojiUtils.emojiMap.get(m.group());
			if (resId != null) {
				Drawable d = context.getResources().getDrawable(resId);
				// Square bounds of the text size, for example 42 px text gives a 42 by 42 image,
				// so the emoji lines up with the text around it.
				d.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	public static SpannableString formatText(Context context, TextView textView, String text) {
		return format(context, textView, text);
	}

	public static SpannableString formatContent(Context context, TextView textView, String text) {
		return format(context, textView, text);
	}

	public static SpannableString formatReplyText(Context context, TextView textView, CharSequence text) {
		return format(context, textView, text);
	}

	public static SpannableString toEmojiText(Context context, TextView textView, String text) {
		return format(context, textView, text);
	}

	public static SpannableString parseEmoji(Context context, TextView textView, String text) {
		return format(context, textView, text);
	}

	public static SpannableString getEmojiText(Context context, TextView textView, String text) {
		return format(context, textView, text);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
