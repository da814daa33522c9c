/*
 * Lays out a topic as formatted text above a picture strip. setData fills both parts from one
 * Topic and reset empties both, so a reused view shows nothing left over from an earlier topic.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.util.TextFormatter;

/**
 * A topic shown text first: its content (emoji keys as images), then a row of its pictures.
 */
public class TextMainlyView extends LinearLayout {

	private static final int MAX_LINES = 5;

	private TextView contentView;
	private PictureView pictureView;

	public TextMainlyView(Context context) {
		super(context);
		init(context);
	}

	public TextMainlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		contentView = new TextView(context);
		contentView.setMaxLines(MAX_LINES);
		contentView.setEllipsize(android.text.TextUtils.TruncateAt.END);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pictureView = new PictureView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This is the gap between the text and the pictures: 6dp, which is 12px at density 2.
		lp.topMargin = (int) (6 * getResources().getDisplayMetrics().density);
		addView(pictureView, lp);
	}

	public void setData(Topic topic) {
		// A null content becomes the empty string before formatting, so TextFormatter is never
		// handed null.
		String content = topic.getContent() == null ? "" : topic.getContent();
		contentView.setText(TextFormatter.formatContent(getContext(), contentView, content));
		// The topic's picture list is passed on as it is, null or empty included, and PictureView
		// decides what to show.
		pictureView.setData(topic.getPictures());
	}

	/** Clears what the view showed for its previous topic. */
	public void reset() {
		contentView.setText("");
		pictureView.reset();
	}
}
