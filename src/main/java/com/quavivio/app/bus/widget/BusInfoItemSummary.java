/*
 * Shows one bus-arrival summary in one of five display states: a station count with a waiting time
 * and unit, an arriving message with or without a distance, a spanned time message, or plain text.
 * Each setText overload fills the child views for its state and then calls setState, which
 * rewrites the visibility of every child so only that state's views show. The children come from
 * one inflated layout added in initViews, which both constructors call before any setter can run.
 * The static buildSizedText helper gives the last character of a string its own text size.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;

public class BusInfoItemSummary extends LinearLayout{
	
	private final static String TAG = BusInfoItemSummary.class.getSimpleName();
	
	private final static int STATE_NORMAL = 0;
	private final static int STATE_ARRIVING = 1;
	private final static int STATE_ARRIVING_NO_DISTANCE = 2;
	private final static int STATE_SPANNED_TEXT = 3;
	private final static int STATE_SINGLE_LINE_TEXT = 4;
	
	private View normalLayout;
	private View arrivingLayout;
	private View stationNumLayout;
	private TextView waitTimeText;
	private TextView unitMinuteText;
	private TextView stationNumText;
	private TextView arrivingText;
	private TextView distanceText;
	private TextView errorText;

	/**
	 * Starts at STATE_NORMAL, but initViews does not call setState, so until the first setText the
	 * visibilities are those of the inflated layout, apart from the license text hidden there.
	 */
	private int state = STATE_NORMAL;
	private TextView carLicenseText;

	public BusInfoItemSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public BusInfoItemSummary(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout parameters of the layout's root are not
		// applied; addView below supplies wrap-content for both dimensions instead.
		View view = inflater.inflate(R.layout.businfo_item_summary, null);
		
		normalLayout = view.findViewById(R.id.status_normal_layout);
		arrivingLayout = view.findViewById(R.id.status_arrivaling_layout);
		stationNumLayout = view.findViewById(R.id.station_num_layout);
		stationNumText = (TextView) view.findViewById(R.id.tv_station_num);
		waitTimeText = (TextView) view.findViewById(R.id.tv_waittime);
		unitMinuteText = (TextView) view.findViewById(R.id.tv_unit_minute);
		arrivingText = (TextView) view.findViewById(R.id.tv_arriving_text);
		distanceText = (TextView) view.findViewById(R.id.distance);
		errorText = (TextView) view.findViewById(R.id.error);
		carLicenseText = (TextView) view
				.findViewById(R.id.tv_car_license);
		carLicenseText.setVisibility(View.GONE);
		addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public void setText(String stationNum, String time, String unitMinute, String carLicense){
		// The last character of the station number is sized at text_m and the rest at text_l, so
		// for a value such as "3X" the "3" is large and the trailing "X" smaller.
		stationNumText.setText(buildSizedText(stationNum, 
				getResources().getDimensionPixelOffset(R.dimen.text_l), 
				getResources().getDimensionPixelOffset(R.dimen.text_m)));
		waitTimeText.setText(time);
		unitMinuteText.setText(unitMinute);
		carLicenseText.setText(carLicense);

		// setState makes the station-number layout visible, so the blank check must come after it;
		// if it ran first, the layout would be shown again even for a blank number.
		setState(STATE_NORMAL);
		
		if (AppUtils.isBlankString(stationNum)) {
			stationNumLayout.setVisibility(View.GONE);
		}
	}
	
	public void setText(float arrivingTextSize, int color, String arrivingText, String distance, String carLicense){
		
		// The size is taken in pixels, and the same color tints both the arriving text and the
		// distance.
		this.arrivingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrivingTextSize);
		this.arrivingText.setTextColor(color);
		this.arrivingText.setText(arrivingText);
		carLicenseText.setText(carLicense);

		// A non-null distance gets " / " appended and selects STATE_ARRIVING, so even an empty
		// string shows " / "; only null hides the distance view through
		// STATE_ARRIVING_NO_DISTANCE.
		if(null!=distance){
			distanceText.setText(distance+" / ");
			distanceText.setTextColor(color);
			setState(STATE_ARRIVING);
		}else{
			setState(STATE_ARRIVING_NO_DISTANCE);
		}
	}
	
	//设置错误信息显示
	public void setText(String errorString){
		Resources res = getResources();
		String hourString = res.getString(R.string.unit_hour);
		String minuteString = res.getString(R.string.unit_minute);
		
		// Splits the message around the hour and minute unit strings from resources. With
		// unit_hour "h", unit_minute "m" and "~1h20m", indexHour is 2 and indexMuniu 5, giving the
		// note "~", the hour part "1h" and the minute part "20m"; for "~20m" the minute part runs
		// from index 1 to 3.
		int indexHour = errorString.indexOf(hourString);
		int indexMuniu = errorString.indexOf(minuteString);
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		try {
			// Each span object is attached only once because both parts end up in the same
			// builder, where attaching a span object already present moves it instead of adding a
			// second copy.
			ForegroundColorSpan note_color = new ForegroundColorSpan(
					res.getColor(R.color.businfo_item_summary_about));
			AbsoluteSizeSpan note_size = new AbsoluteSizeSpan(res
					.getDimensionPixelOffset(R.dimen.text_m));

			ForegroundColorSpan foreground_color = new ForegroundColorSpan(
					res.getColor(R.color.eboard_text_blue));
			AbsoluteSizeSpan foreground_size = new AbsoluteSizeSpan(
					res.getDimensionPixelOffset(R.dimen.text_num_l));

			ForegroundColorSpan foreground_color1 = new ForegroundColorSpan(
					res.getColor(R.color.eboard_text_blue));
			AbsoluteSizeSpan foreground_size1 = new AbsoluteSizeSpan(
					res.getDimensionPixelOffset(R.dimen.text_num_l));

			ForegroundColorSpan next_color = new ForegroundColorSpan(
					res.getColor(R.color.eboard_text_blue));
			AbsoluteSizeSpan next_size = new AbsoluteSizeSpan(res
					.getDimensionPixelOffset(R.dimen.text_m));
			
			ForegroundColorSpan next_color1 = new ForegroundColorSpan(
					res.getColor(R.color.eboard_text_blue));
			AbsoluteSizeSpan next_size1 = new AbsoluteSizeSpan(res
					.getDimensionPixelOffset(R.dimen.text_m));
			
			// The first character is the note, drawn in the summary color at text_m; an empty
			// message throws here and the catch leaves the builder empty.
			String noteString = errorString.substring(0,1);
			SpannableString span1 = new SpannableString(noteString);
			span1.setSpan(note_color, 0, span1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span1.setSpan(note_size, 0, span1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(span1);
			
			String foregroundString = null;
			if(-1!=indexHour){
				String hourPart = errorString.substring(1,indexHour+1);
				
				foregroundString = errorString.substring(indexHour+1,indexMuniu+1);
				SpannableString span = new SpannableString(hourPart);
				// All characters before the hour unit are blue at text_num_l, and the unit itself,
				// the last character, is blue at the smaller text_m.
				span.setSpan(foreground_color, 0, span.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(foreground_size, 0, span.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//hour note
				span.setSpan(next_color, span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(next_size, span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				
				builder.append(span);
			} else {
				// With no hour unit the minute part starts right after the note. If the minute
				// unit is missing, indexMuniu is -1, the substring end becomes 0 and the call
				// throws, so only the note reaches the view.
				foregroundString = errorString.substring(1,indexMuniu+1);
			}
			
			
			SpannableString span = new SpannableString(foregroundString);
			span.setSpan(foreground_color1, 0, span.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(foreground_size1, 0, span.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//minute note
			span.setSpan(next_color1, span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(next_size1, span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
			builder.append(span);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Runs after the catch, so whatever parts were built before a failure are still shown and
		// the state still switches to the spanned text.
		errorText.setText(builder);
		setState(STATE_SPANNED_TEXT);
	}
	
	public void setText(float textSize, int color, String text){
		this.errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		this.errorText.setTextColor(color);
		this.errorText.setText(text);
		// Text without a line break is forced onto one line; text containing "\n" may wrap.
		this.errorText.setSingleLine(!text.contains("\n"));
		setState(STATE_SINGLE_LINE_TEXT);
	}
	
	/**
	 * get station number
	 * @return
	 */
	public String getLeftText(){
		// The getters read each view's current text whatever the state, so a hidden view still
		// returns what was last set in it.
		return stationNumText.getText().toString();
	}

	/**
	 * get unit of text right
	 * @return
	 */
	public String getRightText(){
		return unitMinuteText.getText().toString();
	}
	
	/**
	 * get center text of time info
	 * @return
	 */
	public String getCenterText(){
		return waitTimeText.getText().toString();
	}
	
	/**
	 * get text at top
	 * @return
	 */
	public String getTopText(){
		return arrivingText.getText().toString();
	}
	
	/**
	 * get text of at bottom
	 * @return
	 */
	public String getBottomText(){
		// setState hides carLicenseText in every state, so the license passed to setText is
		// readable only here.
		return carLicenseText.getText().toString();
	}
	
	public int getState() {
		return state;
	}
	
	private void setState(int state){
		// Every case sets all nine child views, so a state never depends on the previous one and a
		// new child view needs a line in each case; unknown codes change only the stored state.
		this.state = state;
		switch (state) {
		case STATE_NORMAL:
			stationNumLayout.setVisibility(View.VISIBLE);
			unitMinuteText.setVisibility(View.VISIBLE);
			waitTimeText.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.VISIBLE);
			arrivingText.setVisibility(View.GONE);
			distanceText.setVisibility(View.GONE);
			arrivingLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			carLicenseText.setVisibility(View.GONE);
			break;
		case STATE_ARRIVING:
			stationNumLayout.setVisibility(View.GONE);
			unitMinuteText.setVisibility(View.GONE);
			waitTimeText.setVisibility(View.GONE);
			normalLayout.setVisibility(View.GONE);
			arrivingText.setVisibility(View.VISIBLE);
			distanceText.setVisibility(View.VISIBLE);
			arrivingLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			carLicenseText.setVisibility(View.GONE);
			break;
		case STATE_ARRIVING_NO_DISTANCE:
			stationNumLayout.setVisibility(View.GONE);
			unitMinuteText.setVisibility(View.GONE);
			waitTimeText.setVisibility(View.GONE);
			normalLayout.setVisibility(View.GONE);
			arrivingText.setVisibility(View.VISIBLE);
			distanceText.setVisibility(View.GONE);
			arrivingLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			carLicenseText.setVisibility(View.GONE);
			break;
		case STATE_SPANNED_TEXT:
			stationNumLayout.setVisibility(View.GONE);
			unitMinuteText.setVisibility(View.GONE);
			waitTimeText.setVisibility(View.GONE);
			normalLayout.setVisibility(View.GONE);
			arrivingText.setVisibility(View.GONE);
			distanceText.setVisibility(View.GONE);
			arrivingLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			carLicenseText.setVisibility(View.GONE);
			break;
		case STATE_SINGLE_LINE_TEXT:
			stationNumLayout.setVisibility(View.GONE);
			unitMinuteText.setVisibility(View.GONE);
			waitTimeText.setVisibility(View.GONE);
			normalLayout.setVisibility(View.GONE);
			arrivingText.setVisibility(View.GONE);
			distanceText.setVisibility(View.GONE);
			arrivingLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			carLicenseText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * sizes all but the last character with size1 and the last character with size2
	 * @param info
	 */
	public static SpannableString buildSizedText(String info, float size1, float size2){
		// With "15M", size1 40 and size2 24, "15" is sized at 40 px and "M" at 24 px; sizes are
		// truncated to whole pixels. An empty string makes the first setSpan throw, and the catch
		// returns the text without spans.
		SpannableString span = new SpannableString(info);
		try {
			
			AbsoluteSizeSpan size = new AbsoluteSizeSpan((int) size1);
			AbsoluteSizeSpan size_unit = new AbsoluteSizeSpan((int) size2);
			span.setSpan(size, 0, info.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(size_unit, info.length() - 1, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return span;
	}
}
