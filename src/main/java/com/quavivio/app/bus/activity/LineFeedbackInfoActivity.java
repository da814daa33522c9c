/*
 * Collects the details of one line-feedback report and submits it through RequestService. The
 * option list, the extra rows shown and single or multiple choice all depend on the icon resource
 * of the LineFeedback passed in the intent. Submitting uploads the selected photos one at a time.
 * Each upload reply arrives in callback, which appends the returned path to feedbackInfo.pic and
 * starts the next upload; after the last photo, or when there are none, sendFeedback posts the
 * report. The request ids, imageInfos and imageIndex tie these asynchronous replies back to the
 * chain. The callback is registered in onCreate and unregistered in onDestroy.
 */
package com.quavivio.app.bus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.PhotoPickAdapter;
import com.quavivio.app.bus.adapter.PhotoPickAdapter.PickerActionListener;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.LineFeedback;
import com.quavivio.app.bus.bean.LineFeedbackInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.service.RequestService.ResponseCallback;
import com.quavivio.app.bus.util.ImageCompressor;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.TimeUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.LoadingDialog.LoadingDialogListener;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 线路反馈详细信息填写页
 */
public class LineFeedbackInfoActivity extends ExActivity implements
		OnClickListener, ResponseCallback {

	/** 找站点 */
	public static final int REQUEST_STATION_PICK = 1024;
	/**
	 * Holds the error-type options and which ones are checked; submit reads the checked error
	 * types from it.
	 */
	private OptionAdapter optionAdapter;
	private PhotoPickAdapter imageAdapter;
	/**
	 * Decides the title, the option arrays and the visible rows. When it is null the option list
	 * stays empty.
	 */
	private LineFeedback feedback;
	/**
	 * The record that submit fills in and sends. When it is null, submit closes the page instead
	 * of sending.
	 */
	private LineFeedbackInfo feedbackInfo;
	/**
	 * Used only while freshly picked images are being compressed in handleImageResult.
	 */
	LoadingDialog progressDialog;

	private View backView;
	private View closeView;
	private TextView titleView;

	private ListView listView;

	private View item1Divider;
	private View item2Divider;
	private View item3Divider;
	private View itemDivider;
	private View item1Layout;
	private View item2Layout;
	private View item3Layout;
	private TextView item1Title;
	private TextView item2Title;
	private TextView item3Title;
	private TextView item1Value;
	private TextView item2Value;
	private TextView item3Value;

	private View submitView;
	private GridView gridView;
	private EditText descriptionEdit;
	private EditText contactEdit;
	private RequestService feedbackService;
	/**
	 * Compared with response.messageid in callback, so replies to other requests are not taken as
	 * this page's upload result.
	 */
	private int imageRequestId;
	/**
	 * Compared with response.messageid in callback to recognise the reply to the final feedback
	 * request.
	 */
	private int feedbackRequestId;
	public InputMethodManager inputMethodManager;

	/**
	 * Time of the last accepted submit tap, used for the 500 ms debounce in onClick.
	 */
	private long lastSubmitTime = 0;

	private String contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData writes into the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_feedback_info);
		initViews();
		initData();
		initListeners();
		feedbackService = RequestService
				.getInstance(LineFeedbackInfoActivity.this);
		feedbackService.registerCallback(this);
	}

	private void initViews() {
		backView = findViewById(R.id.actionbar_back);
		closeView = findViewById(R.id.actionbar_close);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		listView = (ListView) findViewById(R.id.line_feedback_info_listview);
		item1Divider = findViewById(R.id.line_feedback_info_item1_seprator);
		item2Divider = findViewById(R.id.line_feedback_info_item2_seprator);
		item3Divider = findViewById(R.id.line_feedback_info_item3_seprator);
		itemDivider = findViewById(R.id.line_feedback_info_item_seprator);
		item1Layout = findViewById(R.id.line_feedback_info_item1);
		item2Layout = findViewById(R.id.line_feedback_info_item2);
		item3Layout = findViewById(R.id.line_feedback_info_item3);
		item1Title = (TextView) findViewById(R.id.line_feedback_info_item1_title);
		item2Title = (TextView) findViewById(R.id.line_feedback_info_item2_title);
		item3Title = (TextView) findViewById(R.id.line_feedback_info_item3_title);
		item1Value = (TextView) findViewById(R.id.line_feedback_info_item1_value);
		item2Value = (TextView) findViewById(R.id.line_feedback_info_item2_value);
		item3Value = (TextView) findViewById(R.id.line_feedback_info_item3_value);
		submitView = findViewById(R.id.line_feedback_info_submit);
		gridView = (GridView) findViewById(R.id.line_feedback_info_gridview);
		descriptionEdit = (EditText) findViewById(R.id.line_feedback_info_edittext);
		contactEdit = (EditText) findViewById(R.id.line_feedback_info_contact);
	}

	/**
	 * Reads the intent extras, picks the option arrays that match the feedback type, prefills the
	 * station and time rows, and builds both adapters.
	 */
	private void initData() {
		String[] optionArray = null;
		String[] optionHintArray = null;
		String[] selectErrorTypeArray = null;
		boolean multiSelect = true;// 是否多选

		if (getIntent() != null) {
			// A failed cast is swallowed and leaves the field null, which later code treats as
			// missing.
			try {
				feedback = (LineFeedback) getIntent().getSerializableExtra(
						"line_feedback");
				feedbackInfo = (LineFeedbackInfo) getIntent()
						.getSerializableExtra("line_feedbackinfo");
			} catch (Exception e) {
			}
		}

		if (feedback != null) {
			titleView.setText(feedback.title);
			// 根据再线工具图标类型展示不同的列表
			switch (feedback.iconResId) {
			case R.drawable.line_feedback_line_selector:// 几路车
				optionArray = getResources().getStringArray(
						R.array.line_feedback_info_3_array);

				selectErrorTypeArray = getResources().getStringArray(
						R.array.line_feedback_info_3_array_errType);

				// This is the only branch that keeps multiSelect true, and it hides all three
				// extra rows.
				setItemVisibility(false, false, false);
				break;
			case R.drawable.line_feedback_time_selector:// 准点率
				optionArray = getResources().getStringArray(
						R.array.line_feedback_info_1_array);

				selectErrorTypeArray = getResources().getStringArray(
						R.array.line_feedback_info_1_array_errType);
				setItemVisibility(true, true, false);
				multiSelect = false;
				break;
			case R.drawable.line_feedback_station_selector:// 翻车站
				optionArray = getResources().getStringArray(
						R.array.line_feedback_info_4_array);
				selectErrorTypeArray = getResources().getStringArray(
						R.array.line_feedback_info_4_array_errType);
				setItemVisibility(true, false, false);
				multiSelect = false;
				break;
			case R.drawable.line_feedback_bus_selector:// 错误车辆
				optionArray = getResources().getStringArray(
						R.array.line_feedback_info_2_array);
				selectErrorTypeArray = getResources().getStringArray(
						R.array.line_feedback_info_2_array_errType);
				// Only this type supplies per-option hints; for the others, hints stay null and
				// getView shows empty hint text.
				optionHintArray = getResources().getStringArray(
						R.array.line_feedback_info_2_array_hint);
				setItemVisibility(true, true, false);
				multiSelect = false;
				break;
			default:// 首末站
				optionArray = getResources().getStringArray(
						R.array.line_feedback_info_1_array);
				selectErrorTypeArray = getResources().getStringArray(
						R.array.line_feedback_info_1_array_errType);
				setItemVisibility(true, true, false);
				multiSelect = false;
				break;
			}
		} else {
			// With no feedback, the arrays stay null, so the list has zero rows.
			multiSelect = false;
		}

		if (feedbackInfo != null) {
			item1Value.setText(feedbackInfo.stationname);
			// sendFeedback later parses this row's text by splitting it on ':', so the text must
			// stay in hour:minute form.
			item2Value
					.setText(TimeUtil.formatHourMinute(feedbackInfo.user_time));
		}

		// Hints are passed before errTypes, matching the constructor's parameter order, not the
		// order of the local variables.
		optionAdapter = new OptionAdapter(this, optionArray,
				optionHintArray, selectErrorTypeArray, multiSelect);
		listView.setAdapter(optionAdapter);

		// Picker results come back with request code 200 and preview results with 300;
		// onActivityResult tells them apart by these codes.
		imageAdapter = new PhotoPickAdapter(this, new PickerActionListener() {

			@Override
			public void openPreview(Intent intent) {
				LineFeedbackInfoActivity.this.startActivityForResult(intent,
						300);
				LineFeedbackInfoActivity.this.overridePendingTransition(
						R.anim.zoom_enter, 0);
			}

			@Override
			public void openPicker(Intent intent) {
				LineFeedbackInfoActivity.this.startActivityForResult(intent,
						200);
			}
		}, null, 2, false);
		gridView.setAdapter(imageAdapter);

		// 初始化联系方式
		PrefUtils.init(this);
		// Restores the contact that submit saved under the same key, so the user does not have to
		// retype it.
		contactEdit.setText(PrefUtils.getString("feedback_contact", ""));
	}

	/**
	 * Shows or hides each of the three rows together with its own divider. The shared divider is
	 * hidden only when all three are hidden: (true, false, false) keeps it, (false, false, false)
	 * removes it.
	 */
	private void setItemVisibility(boolean item1Visibility,
			boolean item2Visibility, boolean item3Visibility) {
		if (!item1Visibility) {
			item1Divider.setVisibility(View.GONE);
			item1Layout.setVisibility(View.GONE);
		} else {
			item1Divider.setVisibility(View.VISIBLE);
			item1Layout.setVisibility(View.VISIBLE);
		}

		if (!item2Visibility) {
			item2Divider.setVisibility(View.GONE);
			item2Layout.setVisibility(View.GONE);
		} else {
			item2Divider.setVisibility(View.VISIBLE);
			item2Layout.setVisibility(View.VISIBLE);
		}

		if (!item3Visibility) {
			item3Divider.setVisibility(View.GONE);
			item3Layout.setVisibility(View.GONE);
		} else {
			item3Divider.setVisibility(View.VISIBLE);
			item3Layout.setVisibility(View.VISIBLE);
		}

		if (!item1Visibility && !item2Visibility && !item3Visibility) {
			itemDivider.setVisibility(View.GONE);
		} else {
			itemDivider.setVisibility(View.VISIBLE);
		}
	}

	private void initListeners() {
		backView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is updated first; the row and title changes below depend only on
				// the clicked position.
				optionAdapter.toggleSelection(position);
				if (feedback != null) {
					// 根据再线工具图标类型展示不同的列表
					if (feedback.iconResId == R.drawable.line_feedback_station_selector) {// 翻车站
						// For this type, choosing option 3 hides the station row; any other option
						// shows it again.
						if (position == 3) {
							setItemVisibility(false, false, false);
						} else {
							setItemVisibility(true, false, false);
						}
					} else if (feedback.iconResId == R.drawable.line_feedback_bus_selector) {// 错误车辆
						if (position == 0) {// 错误车辆，上车站点
							// These titles are read back by openStationPicker and sent as the
							// picker page's title.
							item1Title.setText("上车站点");
							item2Title.setText("出现时间");
						} else {// 错误车辆，漏车站点
							item1Title.setText("漏车站点");
							item2Title.setText("漏车时间");
						}
					}
				}

			}
		});

		item1Layout.setOnClickListener(this);
		item2Layout.setOnClickListener(this);
		item3Layout.setOnClickListener(this);
		submitView.setOnClickListener(this);

		// Sets the photo cell size once the grid has been measured, then removes itself so it runs
		// only once. If an exception happens before removal, the listener stays and tries again on
		// the next layout.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						try {
							// getColumnWidth exists only from API 16, so older systems read the
							// private field through reflection.
							if (Build.VERSION.SDK_INT >= 16) {
								imageAdapter.setItemSize(gridView
										.getColumnWidth());
								gridView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								int columnWidth = 0;
								try {
									Field field = GridView.class
											.getDeclaredField("mColumnWidth");
									field.setAccessible(true);
									columnWidth = (Integer) field.get(gridView);
									field.setAccessible(false);
								} catch (Exception e) {
								}
								// A failed read leaves 0, and widths of 100 or less are replaced
								// by a quarter of the grid width: an 800 px grid gives 200 px
								// cells.
								if (columnWidth <= 100)
									columnWidth = gridView.getWidth() / 4;
								imageAdapter.setItemSize(columnWidth);
								gridView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
						} catch (Exception e) {
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back finishes with no result, while close finishes with RESULT_OK through
		// finishWithResult.
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_close:
			finishWithResult();
			break;
		case R.id.line_feedback_info_item1: {
			openStationPicker();
			break;
		}
		case R.id.line_feedback_info_item2: {
			showTimePicker(item2Value);
			break;
		}
		case R.id.line_feedback_info_submit:
			long curTime = System.currentTimeMillis();
			// A tap counts only if more than 500 ms have passed since the last accepted tap. With
			// taps at 1000 and 1300, the second is ignored; a third at 1600 is accepted, because
			// 600 > 500. Ignored taps do not move lastSubmitTime.
			if (curTime - lastSubmitTime > 500) {
				lastSubmitTime = curTime;
				submit();
			}
			break;
		}
	}

	/**
	 * Sends the current row title and station name to the picker; the chosen station returns
	 * through onActivityResult under REQUEST_STATION_PICK.
	 */
	private void openStationPicker() {
		Intent intent = new Intent(this, StationPickActivity.class);
		intent.putExtra("title", item1Title.getText().toString());
		intent.putExtra("station_name", item1Value.getText().toString());
		startActivityForResult(intent, REQUEST_STATION_PICK);
	}

	/** 存储所有选中的图片。当所有图片均上传成功后，发送消息给服务端 */
	ArrayList<ImageInfo> imageInfos;

	/** 提交线路反馈消息 */
	private void submit() {
		// Cleared so a failed check below cannot leave a list from an earlier attempt for callback
		// to continue.
		imageInfos = null;

		if (feedbackInfo == null) {
			// Without a record there is nothing to send, so the page closes with RESULT_OK after a
			// failure toast.
			finishWithResult();
			Toast.makeText(this, "反馈失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// 获取User选择的选项(错误类型)，结果存入feedbackInfo.errortype中
		feedbackInfo.errortype = optionAdapter.getSelectedValues();
		if (AppUtils.isBlankOrNullString(feedbackInfo.errortype)) {
			Toast.makeText(this, "至少选择一个错误类型", Toast.LENGTH_SHORT).show();
			return;
		}

		// 获取联系方式
		contact = contactEdit.getText().toString().trim();
		// A non-blank contact is saved for next time and appended to the description in brackets:
		// "late" with "123" becomes "late[123]".
		if (!AppUtils.isBlankOrNullString(contact)) {
			PrefUtils.init(this);
			PrefUtils.putString("feedback_contact", contact);
			// 把联系方式追加到描述字段中
			feedbackInfo.des = descriptionEdit.getText().toString().trim() + "["
					+ contact + "]";
		} else {
			feedbackInfo.des = descriptionEdit.getText().toString().trim();
		}

		boolean uploadImage = false;
		// The index and pic are reset before every attempt, so a retry does not add paths to those
		// from an earlier failed chain.
		imageIndex = 0;
		feedbackInfo.pic = null;
		// The dialog stays up across the whole upload chain; callback dismisses it on failure or
		// once the feedback reply arrives.
		showProgressDialog("正在提交...");
		if (imageAdapter != null) {
			imageInfos = imageAdapter.getSelectedImages();
			if (imageInfos != null) {
				uploadImage = uploadImage(0);
			}
		}
		// uploadImage returns false when no selected image has a source path, so the report is
		// sent straight away.
		if (!uploadImage) {
			sendFeedback();
		}
	}

	/** 发送反馈消息 */
	private void sendFeedback() {
		// 转换选择的时间
		try {
			String str = item2Value.getText().toString();
			String[] timeValue = str.split(":");
			int hour = Integer.parseInt(timeValue[0]);
			int minutes = Integer.parseInt(timeValue[1]);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minutes);
			long timeInMillis = cal.getTimeInMillis();
			cal.clear();
			feedbackInfo.user_time = timeInMillis;
		} catch (Exception e) {
		}

		// 发送请求
		feedbackRequestId = feedbackService.submitFeedback(hashCode(),
				feedbackInfo);
	}

	/** 当前正在上传的图片在图片列表中的位置 */
	private int imageIndex = 0;

	/**
	 * 上传图片
	 * 
	 * @param startIndex
	 *            在图片列表中的开始位置
	 */
	private boolean uploadImage(int startIndex) {
		if (imageInfos != null) {
			for (int i = startIndex; i < imageInfos.size(); i++) {
				String imageUrl = imageInfos.get(i).getSource_image();
				if (!AppUtils.isBlankOrNullString(imageUrl)) {
					imageIndex = i;
					imageRequestId = feedbackService.uploadImage(hashCode(),
							getTicket(false, false), imageUrl,
							AppUtils.getImageMimeType(imageUrl));
					return true;
				}

			}
		}
		return false;
	}

	private void finishWithResult() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/** 显示时间选择器 */
	private void showTimePicker(TextView requestView) {
		// The dialog is shown before its window content is set; the pickers are then looked up in
		// that window.
		final TextView target = requestView;
		String timeText = target.getText().toString().trim();
		// 创建选择对话框
		final Dialog dialog = new Dialog(LineFeedbackInfoActivity.this,
				R.style.time_picker_dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_time_picker);

		// 设置选择器
		final NumberPicker hourPicker = (NumberPicker) window
				.findViewById(R.id.np_hour);

		// Parts that are missing or not numeric fall back to 0, so an empty row opens the picker
		// at 00:00.
		int hour = 0;
		try {
			hour = Integer.parseInt(timeText.split(":")[0].trim());
		} catch (Exception e) {
		}
		setupNumberPicker(hourPicker, hour, 0, 23);

		final NumberPicker minutePicker = (NumberPicker) window
				.findViewById(R.id.np_minute);

		int minute = 0;
		try {
			minute = Integer.parseInt(timeText.split(":")[1].trim());
		} catch (Exception e) {
		}
		setupNumberPicker(minutePicker, minute, 0, 59);

		window.findViewById(R.id.dialog_sure).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						int hour = hourPicker.getValue();
						int min = minutePicker.getValue();
						// Zero-padded, so hour 7 and minute 5 give "07:05", the form sendFeedback
						// splits on ':'.
						String value = String.format("%02d:%02d", hour, min);
						target.setText(value);
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.dialog_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Limits a wheel to minValue..maxValue and starts it at value. It stops the soft keyboard from
	 * opening for the wheel's text field and shows numbers with two digits, so 5 appears as "05".
	 */
	private void setupNumberPicker(NumberPicker hourPicker, int value,
			int minValue, int maxValue) {
		hourPicker.setMaxValue(maxValue);
		hourPicker.setMinValue(minValue);
		hourPicker.setValue(value);
		// 禁止弹出软键盘
		hourPicker.setEditTextFocusable(false);
		hourPicker.setEditTextEnabled(false);
		hourPicker.setFocusable(true);
		hourPicker.setFocusableInTouchMode(true);
		hourPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int i) {
				return String.format("%02d", i);
			}
		});
	}

	/**
	 * Reuses the time-picker layout, with the hour wheel listing car names and the minute wheel
	 * and separator hidden. Cars with a null entry or null name appear as empty strings. A
	 * negative search result falls back to the first car. Confirm writes the chosen name into the
	 * target row. Returns at once for a null or empty list.
	 */
	private void showCarPicker(TextView requestView, ArrayList<Car> cars) {
		if (cars == null || cars.size() == 0)
			return;
		final TextView target = requestView;
		// 创建选择对话框
		String value = target.getText().toString().trim();
		final Dialog dialog = new Dialog(LineFeedbackInfoActivity.this,
				R.style.time_picker_dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_time_picker);

		// 设置选择器
		final NumberPicker carPicker = (NumberPicker) window
				.findViewById(R.id.np_hour);
		int size = cars.size();
		final String[] carNumbers = new String[size];
		String no = null;
		for (int i = 0; i < size; i++) {
			no = "";
			if (cars.get(i) != null && cars.get(i).name != null)
				no = cars.get(i).name;
			carNumbers[i] = no;
		}
		int index = Arrays.binarySearch(carNumbers, value);
		if (index < 0)
			index = 0;

		// The range 0..size-1 matches the array indices, so the picked value can index carNumbers
		// directly in the confirm handler.
		setupTextPicker(carPicker, index, carNumbers, 0, size - 1);

		window.findViewById(R.id.np_separator).setVisibility(View.GONE);
		window.findViewById(R.id.np_minute).setVisibility(View.GONE);

		window.findViewById(R.id.dialog_sure).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = carPicker.getValue();
						target.setText(carNumbers[pos]);
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.dialog_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Makes the wheel display texts instead of numbers, and turns wrapping off so scrolling stops
	 * at the first and last entries.
	 */
	private void setupTextPicker(NumberPicker picker, int value,
			String[] texts, int minValue, int maxValue) {
		picker.setMaxValue(maxValue);
		picker.setMinValue(minValue);
		picker.setValue(value);
		// 禁止弹出软键盘
		picker.setEditTextFocusable(false);
		picker.setEditTextEnabled(false);
		picker.setFocusable(true);
		picker.setFocusableInTouchMode(true);
		picker.setDisplayedValues(texts);
		picker.setWrapSelectorWheel(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the picker and preview codes, resultCode is not checked; only a non-null Intent is
		// required.
		if (requestCode == 200) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				handleImageResult(bundle, true);
			}
		} else if (requestCode == 300) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				handleImageResult(bundle, false);
			}
		} else if (requestCode == REQUEST_STATION_PICK
				&& resultCode == Activity.RESULT_OK && data != null) {
			// 处理选择站点的请求结果
			try {
				BusStation station = (BusStation) data
						.getSerializableExtra("station");
				if (station != null
						&& !AppUtils.isBlankOrNullString(station.id)
						&& !AppUtils.isBlankOrNullString(station.name)) {
					feedbackInfo.stationid = station.id;
					feedbackInfo.stationname = station.name;
					item1Value.setText(station.name);
				}
			} catch (Exception e) {
			}

		}
		// super is called for every request code, after this page's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one ImageInfo per returned path. After the picker (firstload), the new images are
	 * compressed on a worker thread and then appended. After the preview, entries already in the
	 * adapter are reused so their compression data is kept, and the list replaces the adapter's
	 * images.
	 */
	private void handleImageResult(Bundle bundle, boolean firstload) {
		if (bundle != null) {
			CameraSdkParameterInfo info = (CameraSdkParameterInfo) bundle
					.getSerializable("extra_camerasdk_parameter");
			final ArrayList<ImageInfo> selected = new ArrayList<ImageInfo>();
			ArrayList<String> list = info.getImage_list();
			if (list != null) {
				ImageInfo tempInfo;
				for (int i = 0; i < list.size(); i++) {
					tempInfo = new ImageInfo();

					if (!firstload) {
						// 在相机界面，需要把之前选择图片的压缩信息带上
						for (int j = 0; j < imageAdapter.getCount(); j++) {
							// The grid's add button has no source image and is skipped.
							if (imageAdapter.getImageInfo(j).isAddButton)
								continue;
							if (list.get(i).equals(
									imageAdapter.getImageInfo(j)
											.getSource_image())) {
								tempInfo = imageAdapter.getImageInfo(j);
								break;
							}
						}
					}
					tempInfo.setSource_image(list.get(i));

					selected.add(tempInfo);
				}

				if (firstload) {
					// 如果是第一次选择图片：因为压缩会耗时一些，所以做压缩处理。 如果是持续选择，图片在下面方法中压缩
					progressDialog = LoadingDialog.show(this, "", "正在处理...",
							true, 30000, new LoadingDialogListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});

					// Compression runs off the UI thread; the results are handed back through
					// runOnUiThread, because the adapter and the dialog must be touched on the UI
					// thread.
					Thread compressThread = new Thread(new Runnable() {
						@Override
						public void run() {
							final ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
							try {
								int size = selected.size();
								long startTime = System.currentTimeMillis();
								for (int i = 0; i < size; i++) {
									int result = ImageCompressor
											.compressImage(
													LineFeedbackInfoActivity.this
															.getApplicationContext(),
													selected.get(i));
									// A negative result drops that image. An exception ends the
									// loop but keeps the images compressed before it.
									if (result >= 0) {
										list.add(selected.get(i));
									}
								}
							} catch (Exception ex) {
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										imageAdapter.appendImages(list);
										progressDialog.dismiss();
									} catch (Exception ex) {
									}
								}
							});
						}
					});
					compressThread.start();
				}
			}

			if (!firstload) {
				/*
				 * 在相机界面，覆盖图片显示
				 */
				imageAdapter.setImages(selected);
			}
		}
	}

	/** 隐藏键盘 */
	private void hideKeyboard() {
		// The manager is fetched once and cached. With no focused view, getCurrentFocus returns
		// null, and the exception is swallowed.
		try {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down outside the focused view, the keyboard is hidden before the event is
		// dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (UiHelper.isTouchOutside(getCurrentFocus(), ev)) {
				hideKeyboard();
			}
		}

		// Offers the event to the window first and falls back to onTouchEvent, as the default
		// Activity dispatch does.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Shows the options with a checkbox icon in multi mode or a radio icon in single mode. titles,
	 * errTypes and hints are parallel arrays indexed by list position. Position 0 starts checked,
	 * so an unchanged list still yields one error type.
	 */
	class OptionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] titles;
		private String[] errTypes;
		private String[] hints;
		private boolean multiSelect;
		private SparseBooleanArray checkedStates;

		@Override
		public Object getItem(int position) {
			return getTitle(position);
		}

		public OptionAdapter(Context context, String[] titles, String[] hints,
				String[] errTypes, boolean multiSelect) {
			inflater = LayoutInflater.from(context);
			this.titles = titles;
			this.errTypes = errTypes;
			this.hints = hints;
			this.multiSelect = multiSelect;
			checkedStates = new SparseBooleanArray();
			checkedStates.append(0, true);// 设置默认值
		}

		/**
		 * In multi mode, a tap flips that position. In single mode, all positions are cleared and
		 * the tapped one is set, so checking 2 after 0 leaves only 2.
		 */
		public void toggleSelection(int position) {
			if (checkedStates == null) {
				checkedStates = new SparseBooleanArray();
				checkedStates.append(0, true);// 设置默认值
			}
			if (multiSelect) {
				checkedStates.put(position, !(checkedStates.get(position)));
			} else {
				checkedStates.clear();
				checkedStates.put(position, true);
			}
			notifyDataSetChanged();
		}

		/**
		 * In multi mode, joins the errTypes of checked positions in list order with commas: 0 and
		 * 2 checked give "a,c". In single mode, returns the first checked one. Returns "" when
		 * nothing is checked or the list is empty.
		 */
		public String getSelectedValues() {
			String tmpStr = "";
			for (int i = 0; i < getCount(); i++) {
				if (checkedStates.get(i)) {
					if (multiSelect) {
						if ("".equals(tmpStr))
							tmpStr = errTypes[i];
						else
							tmpStr = tmpStr + "," + errTypes[i];
					} else {
						tmpStr = errTypes[i];
						break;
					}
				}
			}
			return tmpStr;
		}

		@Override
		public int getCount() {
			return titles != null ? titles.length : 0;
		}

		/**
		 * Returns null for an out-of-range position or null titles instead of throwing.
		 */
		public String getTitle(int position) {
			String string = null;
			try {
				string = titles[position];
			} catch (Exception e) {
			}
			return string;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only once
			// per row view.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_line_feedback_info, null);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.item_line_feedback_info_title);
				holder.hintText = (TextView) convertView
						.findViewById(R.id.item_line_feedback_info_hint);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.item_line_feedback_info_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String item = getTitle(position);
			if (item != null) {
				holder.titleText.setText(item);
			} else {
				holder.titleText.setText("");
			}

			item = "";
			if (hints != null && hints.length > position
					&& hints[position] != null) {
				item = hints[position];
			}
			holder.hintText.setText(item);

			if (multiSelect) {
				holder.iconView.setImageResource(R.drawable.checkbox_bg_selector);
			} else {
				holder.iconView.setImageResource(R.drawable.radio_bg_selector);
			}

			// The selected state lets the checkbox or radio selector drawable show the checked
			// image.
			if (checkedStates != null && checkedStates.get(position)) {
				holder.iconView.setSelected(true);
			} else {
				holder.iconView.setSelected(false);
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView titleText;
		TextView hintText;
		ImageView iconView;
	}

	/**
	 * Routes each service reply by errcode, requestType and messageid. Replies with code -551 show
	 * a network error and end the wait. Type 1000 is ignored. A matching 1056 continues the image
	 * chain, and a matching 1065 ends the submission.
	 */
	@Override
	public void callback(Response response) {
		if (response != null) {
			try {
				if (response.errcode == -551) {
					Toast.makeText(this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					return;
				}

				if (response.requestType == 1000) {
					return;
				}

				if (response.requestType == 1056
						&& response.messageid == imageRequestId) {
					// 1.上报图片
					boolean uploadImgSuccess = false;
					// Each returned path is appended with comma separation: "" becomes "d/p1",
					// then "d/p1,d/p2".
					if (response.data != null && response.success) {
						ImageInfo imageResp = null;
						imageResp = (ImageInfo) response.data;
						if (imageResp != null) {
							if (!AppUtils.isBlankString(feedbackInfo.pic)) {
								feedbackInfo.pic += ",";
							} else {
								feedbackInfo.pic = "";
							}
							feedbackInfo.pic += imageResp.getDomain()
									+ imageResp.getImg_path();
							uploadImgSuccess = true;
							// 查看剩下是否还有未上传的照片
							if (imageInfos != null
									&& imageIndex < imageInfos.size()) {// 递归
								// Searches onward from the next image; when none with a source
								// path remains, the report is sent.
								imageIndex++;
								if (!uploadImage(imageIndex)) {
									sendFeedback();
								}
							} else {
								// 所有图片都已上传，发送最终的反馈消息
								sendFeedback();
							}
						} else {
							uploadImgSuccess = false;
						}
					}
					// A failed upload stops the chain, so the report is not sent and the user can
					// tap submit again.
					if (!uploadImgSuccess) {
						Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT)
								.show();
						dismissProgressDialog();
					}
					return;
				}

				// 反馈提交回调
				if (response.requestType == 1065
						&& response.messageid == feedbackRequestId) {
					// Success closes the page; failure only shows a toast, so the form stays
					// filled for another try.
					if (response.success) {
						Toast.makeText(this, "感谢您的反馈，小酷会尽快处理",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(this, "反馈提交失败", Toast.LENGTH_SHORT)
								.show();
					}
					return;
				}
			} catch (Exception e) {
			} finally {
				// Runs on every exit path, including exceptions, but dismisses only for the
				// feedback reply, so image replies leave the dialog up while the chain continues.
				if (feedbackRequestId == response.messageid)
					dismissProgressDialog();
			}
		}

	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistered so the shared service no longer calls back into this finished activity.
			feedbackService.unregisterCallback(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
