/*
 * Shows a bus summary row in one of four layouts: left, centre and right values over a bottom
 * caption; a time line with distance; a time line alone; or an error message. Each setText
 * overload fills the TextViews for its layout and then calls setState, which sets the visibility
 * of every view at once, so only that layout's views show. state records the current layout and
 * getState exposes it. The getters read back each view's text whether it is shown or not, and
 * createSizedText builds the two-size text used for the left value.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.CommonUtil;

public class BusInfoItem2 extends LinearLayout {
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;

    private TextView topText;
    private TextView distanceText;
    private TextView bottomText;

    private TextView errorText;

    private View topLayout;
    private View topLayout2;

    private View leftLayout;

    /**
     * Changed only through setState, which each setText overload calls.
     */
    private int state = 0;// 0:默认显示模式，1：同时显示时间和距离，2：只显示顶部文字, 3:显示错误信息

    public BusInfoItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BusInfoItem2(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with a null root drops the layout root's own layout params, so addView below
        // supplies them: wrap-content width and a fixed height of R.dimen.space_10x in pixels.
        View view = LayoutInflater.from(context).inflate(R.layout.businfo_item2, null);
        topLayout = view.findViewById(R.id.topLayout);
        topLayout2 = view.findViewById(R.id.topLayout2);

        leftLayout = view.findViewById(R.id.leftLayout);

        leftText = (TextView) view.findViewById(R.id.left);
        centerText = (TextView) view.findViewById(R.id.center);
        rightText = (TextView) view.findViewById(R.id.right);

        topText = (TextView) view.findViewById(R.id.top);
        distanceText = (TextView) view.findViewById(R.id.distance);
        errorText = (TextView) view.findViewById(R.id.error);

        bottomText = (TextView) view.findViewById(R.id.bottom);
        this.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelOffset(R.dimen.space_10x));
    }

    /**
     * The left value is passed through createSizedText, so all of it but the last character is
     * drawn at text_l and that last character at text_m.
     */
    public void setText(String newText, String centetText, String rightText, String bottomText) {
        leftText.setText(createSizedText(newText, getResources().getDimensionPixelOffset(R.dimen.text_l)
                , getResources().getDimensionPixelOffset(R.dimen.text_m)));
        this.centerText.setText(centetText);
        this.rightText.setText(rightText);
        this.bottomText.setText(bottomText);
        // setState(0) makes leftLayout visible, so hiding it for empty text must come after this
        // call or it would be undone.
        setState(0);
        if (CommonUtil.isEmpty(newText)) {
            this.leftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The top line takes the given pixel size and colour, and a non-null distance follows it in
     * the same colour after " / ", e.g. "120s" and "300m" read "120s / 300m". A null meters
     * selects state 2, which hides distanceText and leaves its old text unused.
     */
    public void setText(float textSize, int textColor, String seconds, String meters, String station) {
        topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        topText.setTextColor(textColor);
        topText.setText(seconds);
        bottomText.setText(station);
        if (meters != null) {
            distanceText.setText(" / " + meters);
            distanceText.setTextColor(textColor);
            setState(1);
        } else {
            setState(2);
        }
    }

    /**
     * The message replaces every other line, including the bottom caption. Single-line mode is set
     * only when the message has no newline, so a message containing "\n" can span several lines.
     */
    public void setText(float textSize, int textColor, String error) {
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        errorText.setTextColor(textColor);
        errorText.setText(error);
        errorText.setSingleLine(!error.contains("\n"));
        setState(3);
    }

    /**
     * These return the text each view holds even when setState has hidden it, e.g. getLeftText
     * after an error still gives the last default-state value.
     */
    public String getLeftText() {
        return leftText.getText().toString();
    }

    public String getRightText() {
        return rightText.getText().toString();
    }

    public String getCenterText() {
        return centerText.getText().toString();
    }

    public String getTopText() {
        return topText.getText().toString();
    }

    public String getBottomText() {
        return bottomText.getText().toString();
    }

    public int getState() {
        return state;
    }

    /**
     * Each case sets all nine views, so no visibility carries over from the previous state; a
     * number with no case only updates the stored state.
     */
    private void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                leftLayout.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                centerText.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                topText.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
                topLayout2.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);
                break;
            case 1:
                leftLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                centerText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                topText.setVisibility(View.VISIBLE);
                distanceText.setVisibility(View.VISIBLE);
                topLayout2.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);
                break;
            // Same as state 1 except distanceText is hidden, so topLayout2 shows the time line
            // alone.
            case 2:
                leftLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                centerText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                topText.setVisibility(View.VISIBLE);
                distanceText.setVisibility(View.GONE);
                topLayout2.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);
                break;
            case 3:
                leftLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                centerText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                topText.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
                topLayout2.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                bottomText.setVisibility(View.GONE);
                break;
            case 4:
                leftLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                centerText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                topText.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
                topLayout2.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                bottomText.setVisibility(View.GONE);
                break;
        }
    }


    // 创建可变大小的文字
    public static SpannableString createSizedText(String str, float firstPartSize, float lastTextSize) {
        // All characters but the last get firstPartSize and the last gets lastTextSize, both
        // truncated to whole pixels; for "12m" that is "12" and "m". If setSpan throws, as for an
        // empty string whose end index is -1, the exception is dropped and the string comes back
        // with whatever spans were already set.
        SpannableString spannableString = new SpannableString(str);
        try {
            // 设置第一部分文字SPAN
            spannableString.setSpan(new AbsoluteSizeSpan((int) firstPartSize), 0, str.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置第二部分文字SPAN
            spannableString.setSpan(new AbsoluteSizeSpan((int) lastTextSize), str.length() - 1,
                    str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return spannableString;
    }

}
