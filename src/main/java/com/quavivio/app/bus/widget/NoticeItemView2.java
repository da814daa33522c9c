/*
 * Compact notice row showing only the title, type icon and relative posting time, which hands taps
 * to an outside callback instead of expanding. init inflates notice_item2 into this layout and
 * installs a click listener. That listener passes the current notice to the callback set through
 * setOnClickCallBack, and setNotice fills the views.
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

public class NoticeItemView2 extends LinearLayout {

    private LayoutInflater inflater;

    private ImageView typeIcon;

    private ImageView arrow;

    private TextView titleView;

    private TextView postTimeView;

    private Notice notice;

    private void init(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.notice_item2, this);

        this.setClickable(true);

        this.typeIcon = (ImageView) findViewById(R.id.notice_type);

        this.arrow = (ImageView) findViewById(R.id.arrow);

        this.titleView = (TextView) findViewById(R.id.notice_title);

        this.postTimeView = (TextView) findViewById(R.id.notice_posttime);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a callback the tap is ignored; with one, the callback receives null if
                // setNotice has not run yet.
                if(clickCallBack!=null){
                    clickCallBack.onNoticeClick(getNotice());
                }
            }
        });
    }

    private NoticeClickCallBack clickCallBack;

    public void setOnClickCallBack(NoticeClickCallBack clickCallBack){
        this.clickCallBack = clickCallBack;
    }

    public NoticeItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoticeItemView2(Context context) {
        super(context);
        init(context);
    }

    public Notice getNotice() {

        return notice;
    }

    /**
     * The notice must not be null, since its fields are read without a check.
     */
    public void setNotice(Notice notice) {

        this.notice = notice;

        this.titleView.setText(notice.title);

        // modifytime in seconds becomes milliseconds in long arithmetic, then TimeUtil turns the
        // date into relative text.
        this.postTimeView.setText(TimeUtil.getRelativeTime(
                new Date(notice.modifytime * 1000L)));

        // Type 2 gets notice_icon2; types 1 and 3 and any other value get notice_icon1, as in
        // NoticeItemView.
        if(notice.type == 3){
            typeIcon.setImageResource(R.drawable.notice_icon1);
        }else if(notice.type == 2){
            typeIcon.setImageResource(R.drawable.notice_icon2);
        }else if(notice.type == 1){
            typeIcon.setImageResource(R.drawable.notice_icon1);
        }else{
            typeIcon.setImageResource(R.drawable.notice_icon1);
        }
        this.invalidate();
    }

    public interface NoticeClickCallBack{
        void onNoticeClick(Notice notice);
    }
}
