package com.zenvelia.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import com.quavivio.app.bus.R;
import com.zenvelia.widget.chatrow.GMChatRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.goome.im.chat.GMMessage;

/**
 * Marks up the text of a chat message: web links become clickable (a tap is handed to the row
 * listener as ACTION_OPEN_LINK with the link), and each occurrence of the search keyword,
 * ignoring case, is coloured.
 */
public class KeywordHighlighter {

	public static Spannable highlight(final Context context, final GMMessage message, CharSequence text,
			final GMChatRow.MessageListener listener, String keyword) {
		Spannable span = new SpannableString(text);
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			final String link = matcher.group();
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onMessageAction(message, link, GMChatRow.ACTION_OPEN_LINK);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(R.color.chatfrom_linke_color));
				}
			}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(keyword)) {
			Matcher keywordMatcher = Pattern.compile(Pattern.quote(keyword),
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
			while (keywordMatcher.find()) {
				span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), keywordMatcher.start(),
						keywordMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
