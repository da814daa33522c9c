/*
 * Bottom-anchored picker showing City names on a single non-cyclic wheel. The constructors inflate
 * the layout and wire the wheel at once, so setCityList, the button setters and setCurrentCity
 * work before show(); onCreate only attaches contentView and sizes the window to full width at the
 * screen bottom. Confirm and cancel become visible only when a listener is given, and neither
 * dismisses the dialog by itself. getSelectedCity maps the wheel's current index back into the
 * list passed to setCityList.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.City;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CityWheelDialog extends Dialog {

    /**
     * Used for inflating the layout, reaching system services and looking up button strings.
     */
    public Context context;
    /** 确定按钮 */
    public Button confirmButton;
    /** 取消按钮 */
    public Button cancelButton;
    /** 里边所有的内容view的根布局 */
    public View contentView;
    public WheelView cityWheel;

    private CityWheelAdapter cityAdapter;
    private ArrayList<City> cityList;
    private City[] cities;

    protected CityWheelDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    protected CityWheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    public CityWheelDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        initViews();
    }

    public void initViews() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it becomes the dialog content only in onCreate.
        contentView = inflater.inflate(R.layout.dialog_wheel_select, null);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        cityWheel = (WheelView) contentView.findViewById(R.id.wv_city);
        cityWheel.setVisibleItems(5);
        cityWheel.setCyclic(false);
        cityWheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping a row animates it to the centre and makes it the current item that
                // getSelectedCity reads.
                wheel.setCurrentItem(itemIndex, true);
            }
        });

    }

    public void setCityList(ArrayList<City> list) {
        this.cityList = list;

        // Each call sets a fresh adapter over the same list reference; the wheel's count and
        // labels come from that list.
        cityAdapter = new CityWheelAdapter(context, list);
        cityWheel.setViewAdapter(cityAdapter);
    }

    // 底部按钮动作
    public void setConfirmListener(android.view.View.OnClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Registers a further clicking listener that jumps to the tapped row without animation, beside
     * the animated one added in initViews.
     */
    public void setupWheelListener() {

        cityWheel.addClickingListener(new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
            }
        });
    }

    // 底部按钮动作
    public void setConfirmButton(int resId, android.view.View.OnClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(context.getString(resId));
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(android.view.View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(listener);
    }

    public void setCancelButton(int resId, android.view.View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(context.getString(resId));
        cancelButton.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // set width, height and gravity
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Full screen width, with the height taken from the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        // A fully transparent window background, so only the inflated layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00));

        // Back and taps outside the window cancel the dialog.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

    }

    public City getSelectedCity() {

        // Returns null before setCityList; otherwise the wheel index picks the item, e.g. current
        // item 2 yields cityList.get(2), so the index must lie within the list.
        return cityList != null ? cityList.get(cityWheel.getCurrentItem()) : null;
    }

    public void setCurrentCity(int current) {
        // The index refers to the list given to setCityList.
        cityWheel.setCurrentItem(current);
    }

    private class CityWheelAdapter extends AbstractWheelTextAdapter {
        private ArrayList<City> cities;

        protected CityWheelAdapter(Context context, ArrayList<City> cities) {
            // Rows inflate wheelview_item_layout, and the text goes into its item_name view, set
            // on the next line.
            super(context, R.layout.wheelview_item_layout, NO_RESOURCE);
            setItemTextResource(R.id.item_name);
            this.cities = cities;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {

            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return cities.size();
        }

        @Override
        protected CharSequence getItemText(int index) {

            // Count and row labels come from the same list, each row showing a City's name field.
            return cities.get(index).name;
        }

    }

}
