/*
 * Shows either a vehicle panel or a status panel in one RelativeLayout inflated from
 * businfo_item_detail. setBusInfo shows the BusInfoView and styles its three texts by display mode
 * and vehicle index. showStatus hides that panel, hides every status element and then reveals the
 * icon, message or history hint the given prompt type needs. The last prompt type stays in
 * errorType for getErrorType, and one click listener is shared by the view, the status icon and
 * both history hints.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.util.AppUtils;

public class BusInfoItemDetail extends RelativeLayout {

    private BusInfoView busInfoView;
    private ImageView statusIcon;
    private TextView errorText, estimateInfoText, historyTimeRightText, historyTimeCenterText;
    private View noCarView;
    private Context context;

    // prompt type
    public final static int ESTIMATED_ARRIVING = -1;// 即将到达
    /**
     * All prompt types are negative, so none of them can be confused with the 0 that errorType
     * holds while a vehicle is shown.
     */
    public final static int LAST_PASSED = -2;// 最后车辆已经过去
    public final static int WAITING_DEPARTURE = -3;// 等待发车
    public final static int NO_REALTIME = -4;// 实时不可用
    public final static int NET_ERROR = -5;// 网络出错
    public final static int DATA_ERROR = -6;// 数据出错

    /**
     * 0 matches no prompt type; getErrorType returns it until showStatus runs, and setBusInfo
     * resets it when it shows a vehicle.
     */
    private int errorType = 0;// 默认车辆情况

    /**
     * Modes chosen by the switch in setBusInfo; any other value shows the vehicle panel but leaves
     * its earlier texts in place.
     */
    public final static int MODE_WAIT_TIME = 0;// 显示的等待时间
    public final static int MODE_DISTANCE = 1;// 显示的距离
    public final static int MODE_ARRIVED = 2;// 显示的已到站
    
    public BusInfoItemDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public BusInfoItemDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BusInfoItemDetail(Context context) {
        this(context, null);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this view, so the
     * returned view is this one and both lookup styles below find the same children.
     */
    private void initViews(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.businfo_item_detail, this);
        busInfoView = (BusInfoView) view.findViewById(R.id.circleCripBusInfoView);//车辆状态picture
        noCarView = findViewById(R.id.show_when_no_car);//外框背景
        statusIcon = (ImageView) findViewById(R.id.imageViewStatus);//无车状态
        errorText = (TextView) findViewById(R.id.error_info);//无车备注
        estimateInfoText = (TextView) findViewById(R.id.estimate_info);//即将进站备注
        historyTimeRightText = (TextView) findViewById(R.id.history_time_table_right);//历史班次右侧提示
        historyTimeCenterText = (TextView) findViewById(R.id.history_time_table_center);//添加班次提示
    }
    
    // -1 当前车辆即将到达
    // -2 最后一辆车已过
    // -3 等待发车
    // -4 实时不可用
    // -5 网络出错
    // -6 数据出错
    public void showStatus(final int errorType, final String errorInfo, final boolean hasHistory) {
        // Hiding every element first lets each case reveal only its own pieces; without this, an
        // icon or hint from an earlier status would stay on screen.
        busInfoView.setVisibility(View.GONE);
        noCarView.setVisibility(View.VISIBLE);
        historyTimeRightText.setVisibility(View.GONE);// 历史班次右侧提示
        historyTimeCenterText.setVisibility(View.GONE);// 添加班次提示
        statusIcon.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        estimateInfoText.setVisibility(View.GONE);
        
        // Stored before the switch, so even a value that matches no case is what getErrorType
        // reports.
        this.errorType = errorType;
        switch (errorType) {
            case ESTIMATED_ARRIVING:
                // errorInfo is put into the string resource. The first two characters get
                // topic_time_color at space_12dp and the rest get register_blue at space_18dp; for
                // an 8-character result that is spans 0 to 2 and 2 to 8. The formatted text must
                // have at least two characters, or setSpan throws IndexOutOfBoundsException.
                String format = String.format(getResources().getString(R.string.estimated_arrivaling_car_text), errorInfo);
                SpannableStringBuilder ssb = new SpannableStringBuilder(format);
                ForegroundColorSpan fcs_red = new ForegroundColorSpan(getResources().getColor(R.color.topic_time_color));
                AbsoluteSizeSpan abs = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.space_12dp));
                ssb.setSpan(fcs_red, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(abs, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan fcs_blue = new ForegroundColorSpan(getResources().getColor(R.color.register_blue));
                AbsoluteSizeSpan abs_blue = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.space_18dp));
                ssb.setSpan(fcs_blue, 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(abs_blue, 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                // With no history the right-hand hint is INVISIBLE rather than GONE, so it still
                // takes up its space in the RelativeLayout; the centre hint below uses GONE.
                if(hasHistory)
                    historyTimeRightText.setVisibility(View.VISIBLE);// 历史班次右侧提示
                else
                    historyTimeRightText.setVisibility(View.INVISIBLE);
                
                estimateInfoText.setText(ssb);// 车辆行驶的状态
                estimateInfoText.setVisibility(View.VISIBLE);
                break;
            case LAST_PASSED:
                // LAST_PASSED and WAITING_DEPARTURE differ only in the message string resource.
                if(hasHistory)
                    historyTimeCenterText.setVisibility(View.VISIBLE);
                else
                    historyTimeCenterText.setVisibility(View.GONE);
                errorText.setText(R.string.bus_last_passed);
                errorText.setVisibility(View.VISIBLE);
                break;
            case WAITING_DEPARTURE:
                if(hasHistory)
                    historyTimeCenterText.setVisibility(View.VISIBLE);
                else
                    historyTimeCenterText.setVisibility(View.GONE);
                errorText.setText(R.string.waiting_bus_departure);
                errorText.setVisibility(View.VISIBLE);
                break;
            // NO_REALTIME shows its own icon, while NET_ERROR and DATA_ERROR both show
            // bus_refresh; the icon gets the click listener through setOnClickListener.
            case NO_REALTIME:
                statusIcon.setImageResource(R.drawable.bus_no_realtime);
                errorText.setText(R.string.bus_no_realtime);
                statusIcon.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                break;
            case NET_ERROR:
                statusIcon.setImageResource(R.drawable.bus_refresh);
                errorText.setText(R.string.bus_net_error);
                statusIcon.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                break;
            case DATA_ERROR:
                // Unlike the other cases, DATA_ERROR shows the caller's errorInfo text as given
                // rather than a string resource.
                SpannableStringBuilder errorInfoStr = new SpannableStringBuilder(errorInfo);
                statusIcon.setImageResource(R.drawable.bus_refresh);
                errorText.setText(errorInfoStr);
                statusIcon.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                break;
            // An unknown type ends with the status container visible but empty, and the vehicle
            // panel still hidden.
            default:
                statusIcon.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                historyTimeRightText.setVisibility(View.GONE);// 历史班次右侧提示
                historyTimeCenterText.setVisibility(View.GONE);// 添加班次提示
                estimateInfoText.setVisibility(View.GONE);
                break;
        }

    }
 
    /**
     * A null car goes to DATA_ERROR with fixed text and no history hint. Otherwise errorType is
     * reset to 0, the vehicle panel replaces the status container and the index is passed on
     * before the texts are set.
     */
    public void setBusInfo(int mode, Car car, int carIndex) {
        if (car == null) {
            showStatus(DATA_ERROR, "数据出错Null", false);
        } else {
            errorType = 0;
            busInfoView.setVisibility(View.VISIBLE);
            noCarView.setVisibility(View.GONE);
            busInfoView.setBusIndex(carIndex);
            // Within each mode, index 0 gets its own colour and dimension set, while indices 1 and
            // 2 share dimensions and differ only in colour; an index outside 0 to 2 gets no text
            // update.
            switch (mode) {
                case MODE_DISTANCE:
                    // In distance mode the three strings are the formatted distance, the
                    // arrive-soon text and the car name.
                    String distance = AppUtils.formatDistance(car.distance);
                    if(carIndex == 0)
                        busInfoView.setTextAndColor(R.color.bus_line_blue1, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_s, R.dimen.text, R.dimen.text_xxs,
                                distance, getResources().getString(R.string.bus_arrive_soon), car.name);
                    else if(carIndex == 1)
                        busInfoView.setTextAndColor(R.color.bus_line_blue2, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                                distance, getResources().getString(R.string.bus_arrive_soon), car.name);
                    else if(carIndex == 2)
                        busInfoView.setTextAndColor(R.color.bus_line_blue3, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                                distance, getResources().getString(R.string.bus_arrive_soon), car.name);
                    break;
                case MODE_WAIT_TIME:
                    // In wait mode the first string is the stop count followed by the literal 站,
                    // for example diff 3 gives "3站", and the second is the formatted wait time;
                    // index 0 uses text_xl for the middle size here instead of text.
                    String wait_time = AppUtils.formatMinutes(car.waittime);
                    if(carIndex == 0)
                        busInfoView.setTextAndColor(R.color.bus_line_blue1, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_s, R.dimen.text_xl, R.dimen.text_xxs,
                                "" + car.diff + "站", wait_time, car.name);
                    else if(carIndex == 1)
                        busInfoView.setTextAndColor(R.color.bus_line_blue2, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                                "" + car.diff + "站", wait_time, car.name);
                    else if(carIndex == 2)
                        busInfoView.setTextAndColor(R.color.bus_line_blue3, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                                "" + car.diff + "站", wait_time, car.name);
                    break;
                // Arrived mode uses bus_line_red for every index and the fixed text "0m" in place
                // of a distance.
                case MODE_ARRIVED:
                    if(carIndex == 0)
                        busInfoView.setTextAndColor(R.color.bus_line_red, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_s, R.dimen.text_xl, R.dimen.text_xxs,
                                "0m", getResources().getString(R.string.bus_arrived), car.name);
                    else if(carIndex == 1)
                        busInfoView.setTextAndColor(R.color.bus_line_red, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                                "0m", getResources().getString(R.string.bus_arrived), car.name);
                    else if(carIndex == 2)
                        busInfoView.setTextAndColor(R.color.bus_line_red, R.color.bus_line_white1, R.color.bus_line_white2, R.dimen.text_xs, R.dimen.text_s, R.dimen.text_smaller,
                                "0m", getResources().getString(R.string.bus_arrived), car.name);
                    
                    break;
            }
        }
    }

    /**
     * Also setting the listener on the status icon and both history hints lets a tap on them reach
     * the same listener as a tap on the whole view; it depends on initViews having found those
     * children.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        statusIcon.setOnClickListener(l);
        historyTimeRightText.setOnClickListener(l);
        historyTimeCenterText.setOnClickListener(l);
    }

    /**
     * Returns 0 while a vehicle is shown, or the last type passed to showStatus, including values
     * that match no prompt type.
     */
    public int getErrorType(){
        return errorType;
    }
}
