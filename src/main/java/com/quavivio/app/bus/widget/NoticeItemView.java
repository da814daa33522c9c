/*
 * Shows one notice as a row with title, type icon and posting time, plus a dropdown holding the
 * content and source that a tap toggles. init inflates notice_item into this layout, caches the
 * child views and installs the click handler, and setNotice fills the views. collapse and expand
 * keep the expanded flag, the dropdown's visibility and the arrow icon in step. The tap does
 * nothing until a notice has been set.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Notice;
import com.quavivio.app.bus.util.TimeUtil;

import java.util.Date;

/**
 * 线路通告条目布局类
 * 
 */
public class NoticeItemView extends LinearLayout {

    /**
     * inflater
     */
    private LayoutInflater inflater;

    /**
     * type icon
     */
    private ImageView typeIcon;

    /**
     * arrow icon
     */
    private ImageView arrow;

    /**
     * dropdown layout
     */
    private View dropdown;

    /**
     * title
     */
    private TextView titleView;

    /**
     * content
     */
    private TextView contentView;

    /**
     * notice source
     */
    private TextView sourceView;

    /**
     * post time
     */
    private TextView postTimeView;

    /**
     * whether the drop down menu is expanded
     */
    private boolean expanded;

    /**
     * is dropdown menu expanded?
     *
     * @return true means expanded
     */
    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * notice object
     */
    private Notice notice;

    /**
     * initialize
     *
     */
    private void init(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Inflating with this view as root makes the layout's views children here, so the
        // findViewById calls below can find them.
        this.inflater.inflate(R.layout.notice_item, this);

        // Makes the whole row clickable so taps anywhere reach the toggle listener.
        this.setClickable(true);

        this.typeIcon = (ImageView) findViewById(R.id.notice_type);

        this.arrow = (ImageView) findViewById(R.id.arrow);

        this.dropdown = findViewById(R.id.notice_dropdown);

        this.contentView = (TextView) findViewById(R.id.notice_content);

        this.titleView = (TextView) findViewById(R.id.notice_title);

        this.sourceView = (TextView) findViewById(R.id.notice_source);

        this.postTimeView = (TextView) findViewById(R.id.notice_posttime);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling only after setNotice keeps an empty row from opening a blank dropdown.
                if (getNotice() != null) {
                    if (isExpanded()) {
                        collapse();
                    } else {
                        expand();
                    }
                }
            }
        });
    }

    public NoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoticeItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * get notice information
     *
     * @return Notice object
     */
    public Notice getNotice() {

        return notice;
    }

    /**
     * set notice information
     *
     * @param notice
     *            Notice object
     */
    public void setNotice(Notice notice) {

        // The notice must not be null, since its fields are read directly; the current expanded
        // state is left as it is.
        this.notice = notice;

        this.titleView.setText(notice.title);

        // A leading tab indents the content text.
        this.contentView.setText("\t" + notice.content);

        // modifytime is taken as seconds and multiplied by 1000L, in long arithmetic, into the
        // milliseconds Date expects. It is then shown in a Chinese year-month-day hour:minute
        // pattern.
        this.postTimeView.setText(TimeUtil.formatDate(new Date(notice.modifytime * 1000L), "yyyy年MM月dd日HH:mm"));

        // The source name is shown after the label 来源：.
        this.sourceView.setText("来源：" + notice.name);

        // Type 2 gets notice_icon2; types 1 and 3 and every other value get notice_icon1.
        if (notice.type == 3) {
            typeIcon.setImageResource(R.drawable.notice_icon1);
        } else if (notice.type == 2) {
            typeIcon.setImageResource(R.drawable.notice_icon2);
        } else if (notice.type == 1) {
            typeIcon.setImageResource(R.drawable.notice_icon1);
        } else {
            typeIcon.setImageResource(R.drawable.notice_icon1);
        }
        this.invalidate();
    }

    /**
     * collapse the notice layout
     *
     */
    private void collapse() {
        // collapse and expand set the flag, the dropdown visibility and the arrow image together,
        // and isExpanded relies on them agreeing.
        this.expanded = false;
        this.dropdown.setVisibility(View.GONE);
        this.arrow.setImageResource(R.drawable.arrow2);
    }

    /**
     * expand the notice layout
     *
     */
    private void expand() {
        this.expanded = true;
        this.dropdown.setVisibility(View.VISIBLE);
        this.arrow.setImageResource(R.drawable.arrow3);
    }

}
