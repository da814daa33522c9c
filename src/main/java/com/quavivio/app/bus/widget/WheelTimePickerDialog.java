/*
 * A dialog with hour and minute NumberPicker wheels and confirm and cancel buttons. Callers fill
 * each wheel through configurePicker, attach a confirm listener, and read the chosen values back
 * with getHour and getMinute. Cancel dismisses, while confirm does nothing until
 * setConfirmListener is called.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;

import net.simonvt.numberpicker.NumberPicker;

public class WheelTimePickerDialog extends Dialog{

	private NumberPicker np_hour;
	private NumberPicker np_minute;
	private TextView tv_sure;
	private TextView tv_cancel;
	private TextView np_separator;
	
	public WheelTimePickerDialog(Context context) {
		this(context, R.style.time_picker_dialog);
	}
	
	public WheelTimePickerDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}
	
	private void initView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_time_picker, null);
		setContentView(contentView);
		np_hour = (NumberPicker) contentView.findViewById(R.id.np_hour);
		np_minute = (NumberPicker) contentView.findViewById(R.id.np_minute);
		tv_sure = (TextView) contentView.findViewById(R.id.dialog_sure);
		tv_cancel = (TextView) contentView.findViewById(R.id.dialog_cancel);
		np_separator = (TextView) contentView.findViewById(R.id.np_separator);
		// The separator starts hidden, and setSeparatorVisibility is the only way to show it.
		np_separator.setVisibility(View.INVISIBLE);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setSeparatorVisibility(int visibility){
		np_separator.setVisibility(visibility);
	}
	
	public void setHourVisibility(int visibility){
		np_hour.setVisibility(visibility);
	}
	
	public void setMinuteVisibility(int visibility){
		np_minute.setVisibility(visibility);
	}
	
	public NumberPicker getHourPicker(){
		return np_hour;
	}
	
	public NumberPicker getMinutePicker(){
		return np_minute;
	}
	
	/**
	 * Returns the picker's numeric value between min and max, not the displayed label; map it
	 * through the values array given to setHourValues.
	 */
	public int getHour(){
		return np_hour.getValue();
	}
	
	public int getMinute(){
		return np_minute.getValue();
	}
	
	public void setHourValues(int defIndex, String[] values,int min,int max){
		configurePicker(np_hour,defIndex,values,min,max);
	}
	
	public void setMinuteValues(int defIndex, String[] values,int min,int max){
		configurePicker(np_minute,defIndex,values,min,max);
	}
	
	/**
	 * Text editing is off, so the value changes only by scrolling the wheel, and wrapping is off,
	 * so the wheel stops at min and max. defIndex goes straight to setValue, so it is a value in
	 * [min, max], not an index from zero. For example, min 0, max 23 and defIndex 8 select the
	 * ninth label.
	 */
	public void configurePicker(NumberPicker picker,int defIndex, String[] values,int min,int max){
		picker.setMaxValue(max);
		picker.setMinValue(min);
		picker.setValue(defIndex);
		picker.setEditTextFocusable(false);
		picker.setEditTextEnabled(false);
		picker.setFocusable(true);
		picker.setFocusableInTouchMode(true);
		picker.setDisplayedValues(values);
		picker.setWrapSelectorWheel(false);
	}
	
	public void setConfirmListener(View.OnClickListener confirmClick){
		tv_sure.setOnClickListener(confirmClick);
	}
	
	public void setHourChangeListener(NumberPicker.OnValueChangeListener changeListener){
		np_hour.setOnValueChangedListener(changeListener);
	}
	
	public void setMinuteChangeListener(NumberPicker.OnValueChangeListener changeListener){
		np_minute.setOnValueChangedListener(changeListener);
	}
	
}
