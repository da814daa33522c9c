/*
 * Shows one approaching bus as either a BusInfoView circle with three text lines or a status icon
 * with a caption. setStatus and setBusInfo each switch visibility between those two presentations,
 * and both write errorType, so getErrorType reflects whichever was called last. setBusInfo falls
 * back to setStatus when the Car is null. setOnClickListener gives the item and the status image
 * the same listener, so a tap on the refresh icon reaches the same handler as a tap on the card.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.util.CommonUtil;

public class BusInfoItem extends RelativeLayout {
    /**
     * Status codes are negative so none collides with the 0 that setBusInfo writes into errorType
     * on success.
     */
    public final static int STATUS_WAITING_DEPARTURE = -1;// 等待发车
    public final static int STATUS_LAST_PASSED = -2;// 末班车已过
    public final static int STATUS_NOT_STARTED = -3;// 未发车
    public final static int STATUS_NO_REALTIME = -4;// 无实时信息
    public final static int STATUS_NET_ERROR = -5;// 网络错误，可重试
    public final static int STATUS_DATA_ERROR = -6;// 数据错误

    /**
     * Display modes for setBusInfo; they choose what the first and second lines of the circle hold
     * and which fill colour is used.
     */
    public final static int MODE_BY_TIME = 0;
    public final static int MODE_BY_DISTANCE = 1;
    public final static int MODE_ARRIVED = 2;// 到站
    private BusInfoView busInfoView;
    private ImageView statusImage;
    private TextView bottomText;
    /**
     * Holds the last code passed to setStatus, or 0 after a successful setBusInfo; read back
     * through getErrorType.
     */
    private int errorType = 0;// 0 为正常，无错误状态

    public BusInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public BusInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BusInfoItem(Context context) {
        this(context, null, 0);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout, so the returned view is this item and the lookups below search its own
        // children.
        View view = LayoutInflater.from(context).inflate(R.layout.businfo_item, this);
        busInfoView = (BusInfoView) view.findViewById(R.id.circleCripBusInfoView);
        statusImage = (ImageView) view.findViewById(R.id.imageViewStatus);
        bottomText = (TextView) view.findViewById(R.id.bottom);
    }

    /**
     * defaultStr wins when non-empty; otherwise the status's own string is used, e.g.
     * STATUS_NET_ERROR with null text shows R.string.bus_net_error. STATUS_DATA_ERROR sets no
     * string resource, so it shows defaultStr as given.
     */
    public void setStatus(int status, String defaultStr) {
        int deafultStrRes = 0;

        // The circle is hidden up front and only setBusInfo shows it again, so any status call
        // replaces the bus data on screen.
        busInfoView.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        bottomText.setVisibility(View.VISIBLE);

        errorType = status;
        switch (status) {
            case STATUS_DATA_ERROR:
                statusImage.setImageResource(R.drawable.bus_refresh);
                break;
            case STATUS_NET_ERROR:
                deafultStrRes = R.string.bus_net_error;
                statusImage.setImageResource(R.drawable.bus_refresh);
                break;
            case STATUS_NO_REALTIME:
                deafultStrRes = R.string.bus_no_realtime;
                statusImage.setImageResource(R.drawable.bus_no_realtime);
                break;
            case STATUS_NOT_STARTED:
                deafultStrRes = R.string.bus_not_started;
                statusImage.setImageResource(R.drawable.bus_not_started);
                break;
            case STATUS_LAST_PASSED:
                deafultStrRes = R.string.bus_last_passed;
                statusImage.setImageResource(R.drawable.bus_last_passed);
                break;
            case STATUS_WAITING_DEPARTURE:
                deafultStrRes = R.string.waiting_bus_departure;
                statusImage.setImageResource(R.drawable.bus_waitting_departure);
                break;
            // Any code outside the six statuses, including 0, hides the icon and caption as well,
            // leaving nothing visible while errorType still stores that code.
            default:
                statusImage.setVisibility(View.GONE);
                bottomText.setVisibility(View.GONE);
                break;

        }

        // A resource of 0 means the switch chose no string, so defaultStr is shown as passed even
        // when it is empty.
        if (TextUtils.isEmpty(defaultStr) && deafultStrRes != 0) {
            bottomText.setText(deafultStrRes);
        } else {
            bottomText.setText(defaultStr);
        }
    }

    /**
     * Index 0 gets fill colour blue1 and larger text sizes; 1 and 2 share smaller sizes and differ
     * only in fill colour. An index outside 0 to 2, or an unknown mode, leaves the circle visible
     * with the index set but puts no text on it.
     */
    public void setBusInfo(int mode, Car car, int index) {
        if (car == null) {
            setStatus(STATUS_DATA_ERROR, "数据出错Null");
            return;
        }
        // Reset so getErrorType reports the normal state once real data replaces an earlier
        // status.
        errorType = 0;

        busInfoView.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.GONE);
        bottomText.setVisibility(View.GONE);
        busInfoView.setBusIndex(index);

        // Middle line used only in MODE_BY_TIME: diff followed by 站, e.g. diff 3 gives "3站"; the
        // other modes put a fixed string resource there instead.
        String sLine2 = car.diff + "站";

        switch (mode) {
            case MODE_BY_TIME: {
                // The first line is the wait time formatted by CommonUtil and the third line is
                // the car's name.
                String sLine1 = CommonUtil.formatWaitTime(car.waittime);
                String sLine3 = car.name;
                if (index == 0) {
                    busInfoView.setTextAndColor(R.color.bus_line_blue1, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_s, R.dimen.text_xl, R.dimen.text_xxs,
                            sLine1, sLine2, sLine3);
                } else if (index == 1) {
                    busInfoView.setTextAndColor(R.color.bus_line_blue2, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                            sLine1, sLine2, sLine3);
                } else if (index == 2) {
                    busInfoView.setTextAndColor(R.color.bus_line_blue3, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                            sLine1, sLine2, sLine3);
                }
            }
            break;
            case MODE_BY_DISTANCE: {
                // The first line is the formatted distance and the middle line the arrive-soon
                // string; for index 0 that middle line uses R.dimen.text rather than the text_xl
                // of the other modes.
                String sLine1 = CommonUtil.formatDistance(car.distance);
                String sLine3 = car.name;
                if (index == 0) {
                    busInfoView.setTextAndColor(R.color.bus_line_blue1, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_s, R.dimen.text, R.dimen.text_xxs,
                            sLine1, getResources().getString(R.string.bus_arrive_soon), sLine3);
                } else if (index == 1) {
                    busInfoView.setTextAndColor(R.color.bus_line_blue2, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                            sLine1, getResources().getString(R.string.bus_arrive_soon), sLine3);
                } else if (index == 2) {
                    busInfoView.setTextAndColor(R.color.bus_line_blue3, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                            sLine1, getResources().getString(R.string.bus_arrive_soon), sLine3);
                }
            }
            break;
            case MODE_ARRIVED: {
                // Arrived cards show a fixed "0m" and the arrived string, with the red fill for
                // every index.
                String sLine1 = "0m";
                String sLine3 = car.name;
                if (index == 0) {
                    busInfoView.setTextAndColor(R.color.bus_line_red, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_s, R.dimen.text_xl, R.dimen.text_xxs,
                            sLine1, getResources().getString(R.string.bus_arrived), sLine3);
                } else if (index == 1) {
                    busInfoView.setTextAndColor(R.color.bus_line_red, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                            sLine1, getResources().getString(R.string.bus_arrived), sLine3);
                } else if (index == 2) {
                    busInfoView.setTextAndColor(R.color.bus_line_red, R.color.bus_line_white1,
                            R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                            sLine1, getResources().getString(R.string.bus_arrived), sLine3);
                }
            }
            break;
        }
    }

    /**
     * Setting the listener on statusImage too makes the icon clickable and routes its taps to the
     * same listener; the listener can then read getErrorType, for example to act on
     * STATUS_NET_ERROR.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        statusImage.setOnClickListener(listener);
    }

    /**
     * Returns the code last given to setStatus, or 0 after a successful setBusInfo.
     */
    public int getErrorType() {
        return errorType;
    }

}
