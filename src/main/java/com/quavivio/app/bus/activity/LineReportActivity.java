/*
 * Lets the user report an error on a bus line in two steps. page1 lists report categories; tapping
 * one switches to page2, which shows that category's sub-options as a single-choice list plus a
 * free-text field. Submitting sends the line, the current station, the current location, the
 * chosen option's type value and the text through the shared RequestService. The registered
 * callback shows the outcome and closes the screen on success. The category shown on page2 is kept
 * in page2's tag, and submitReport reads it to decide how the type is chosen.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;

/**
 * 电子站牌路线纠错
 */
public class LineReportActivity extends ExActivity implements RequestService.ResponseCallback, View.OnClickListener {
	private View page1;
	private View page2;
	private View backView;
	private View closeView;
	private TextView titleView;
	private TextView submitView;
	private EditText inputView;
	private TextView reportTimeView;
	private TextView reportBusView;
	private TextView reportStationView;
	private TextView reportLineView;
	private TextView reportOtherView;
	/**
	 * Line being reported, taken from the "DATA" extra; its line_id is sent on submit.
	 */
	private BusLine busLine;

	private RequestService mService;
	private ListView listView;
	/**
	 * Created for the first category that has sub-options, then reused with its arrays swapped
	 * through setOptions.
	 */
	private OptionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_line_report);

		// A missing extra leaves busLine null. That only surfaces on submit, where the resulting
		// exception is caught and shown as a failure toast.
		busLine = (BusLine) getIntent().getSerializableExtra("DATA");

		initViews();

		mService = RequestService.getInstance(this);
		// Registering makes this activity receive responses from the shared service; onDestroy
		// unregisters it.
		mService.registerCallback(this);
	}

	private void initViews() {
		page1 = findViewById(R.id.page1);
		page2 = findViewById(R.id.page2);
		backView = findViewById(R.id.back);
		closeView = findViewById(R.id.close);
		titleView = (TextView) findViewById(R.id.title);
		submitView = (TextView) findViewById(R.id.submit);
		inputView = (EditText) findViewById(R.id.input);
		reportTimeView = (TextView) findViewById(R.id.eboard_report_time);
		reportBusView = (TextView) findViewById(R.id.eboard_report_bus);
		reportStationView = (TextView) findViewById(R.id.eboard_report_station);
		reportLineView = (TextView) findViewById(R.id.eboard_report_line);
		reportOtherView = (TextView) findViewById(R.id.eboard_report_other);
		listView = (ListView) findViewById(R.id.listview);

		// The screen starts on the category page with the back arrow hidden.
		showCorrectionPage();

		backView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		submitView.setOnClickListener(this);
		reportTimeView.setOnClickListener(this);
		reportBusView.setOnClickListener(this);
		reportStationView.setOnClickListener(this);
		reportLineView.setOnClickListener(this);
		reportOtherView.setOnClickListener(this);
	}

	private void showCorrectionPage() {
		showPage(1, "纠错");
	}

	/**
	 * page is either 1 for the category page or the id of a category view tapped in onClick. The
	 * sub-option cases fall through: each fills options and values only while they are still null,
	 * so the first matching case wins and control always ends in the eboard_report_other branch
	 * that shows page2. For example, the line category sets two labels with values 6 and 11, skips
	 * the next three fills, then shows the list. The other category arrives with null options and
	 * hides the list, leaving only the text input.
	 */
	private void showPage(int page, String title) {
		String[] options = null;
		int[] values = null;

		switch (page) {
		case 1:
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			backView.setVisibility(View.GONE);
			inputView.setText("");
			titleView.setText(title);
			break;

		case R.id.eboard_report_line:
			if (options == null) {
				options = new String[] { "首末班时间错误", "线路变更" };
				values = new int[] { 6, 11 };
			}
		case R.id.eboard_report_bus:
			if (options == null) {
				options = new String[] { "少车，软件显示无车实际有车", "多车，软件显示有车实际无车" };
				values = new int[] { 2, 1 };
			}
		case R.id.eboard_report_station:
			if (options == null) {
				options = new String[] { "站点名不对", "多站", "少站" };
				values = new int[] { 10, 4, 5 };
			}
		case R.id.eboard_report_time:
			if (options == null) {
				options = new String[] { "提前到站", "延后到站" };
				values = new int[] { 8, 9 };
			}
		case R.id.eboard_report_other:
			if (options == null) {
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				// The adapter is built once; later categories reuse it, and setOptions resets the
				// selection to the first row.
				if (null == adapter) {
					adapter = new OptionAdapter(this, options, values);
					listView.setAdapter(adapter);
				} else {
					adapter.setOptions(options, values);
				}
			}
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			backView.setVisibility(View.VISIBLE);
			// Records which category page2 is showing; submitReport switches on this tag.
			page2.setTag(Integer.valueOf(page));
			titleView.setText(title);
			// Clearing the input on every page change stops text typed under one category from
			// being submitted under another.
			inputView.setText("");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// close acts like the system back key, while back only returns to the category page.
			onBackPressed();
			break;

		case R.id.back:
			showCorrectionPage();
			break;

		case R.id.eboard_report_time:
		case R.id.eboard_report_station:
		case R.id.eboard_report_bus:
		case R.id.eboard_report_line:
		case R.id.eboard_report_other:
			// The tapped category view's own text becomes the page2 title.
			showPage(v.getId(), ((TextView) v).getText().toString());
			break;

		case R.id.submit:
			submitReport();
			break;
		}
	}

	/**
	 * Blank text only shows a hint toast and sends nothing. Otherwise the type is the selected
	 * sub-option's value for the four list categories, or 7 for the other category, and it stays
	 * -1 if the tag matches none. Any exception, such as a missing tag, a null busLine or no
	 * current station or location, is caught and shown as a submit-failure toast.
	 */
	private void submitReport() {
		try {
			String content = inputView.getText().toString();
			if (AppUtils.isBlankString(content)) {
				Toast.makeText(this, "请输入更多细节", Toast.LENGTH_SHORT).show();
			} else {
				int type = -1;
				switch (((Integer) page2.getTag()).intValue()) {

				case R.id.eboard_report_time:
				case R.id.eboard_report_station:
				case R.id.eboard_report_bus:
				case R.id.eboard_report_line:
					type = adapter.getSelectedValue();
					break;
				case R.id.eboard_report_other:
					type = 7;
					break;
				}

				// hashCode() identifies this activity as the sender. The current location is read
				// twice, once for each coordinate.
				mService.submitLineReport(hashCode(), busLine.line_id,
						BusOnlineApp.sCurrentStationRef.id, BusOnlineApp.getCurrentLocation().getLatitude(),
						BusOnlineApp.getCurrentLocation().getLongitude(), type, content);
			}
		} catch (Exception e) {
			Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (null != mService) {
			mService.unregisterCallback(this);
		}
		super.onDestroy();
	}

	@Override
	public void callback(Response r) {
		try {
			// errcode -551 is checked first and shown as the network error string, whatever the
			// request type.
			if (r.errcode == -551) {
				Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			} else if (r.requestType == 1002) {
				if (r.success) {
					Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, "提交失败:" + r.msg, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-choice list of sub-option labels with a parallel array of type values. selectedIndex
	 * marks the chosen row and defaults to the first.
	 */
	class OptionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private String[] options;
		private int[] values;
		private int selectedIndex = 0;

		public OptionAdapter(Context context, String[] options, int[] values) {
			mInflater = LayoutInflater.from(context);
			if ((options != null || options != null) && values.length != values.length) {

			} else {
				// The arrays are kept by reference and the selection is reset to row 0.
				this.options = options;
				this.values = values;
				selectedIndex = 0;
			}
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		/**
		 * Returns the value paired with the selected row. It returns -1 if values is null or the
		 * index is out of range, because the exception is swallowed.
		 */
		public int getSelectedValue() {
			int d = -1;
			try {
				d = values[selectedIndex];
			} catch (Exception e) {

			}
			return d;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		public void setOptions(String[] options, int[] values) {
			if ((options != null || options != null) && values.length != values.length) {
				// error
			} else {
				this.options = options;
				this.values = values;
				selectedIndex = 0;
				// Redraws the rows with the new labels and the reset selection.
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// The row count follows values, while getView reads options at the same index, so both
			// arrays are expected to have the same length.
			return values == null ? 0 : values.length;
		}

		@Override
		public Object getItem(int position) {
			return getValue(position);
		}

		/**
		 * Boxes the value at position, falling back to -1 when the lookup throws.
		 */
		public Integer getValue(int position) {
			Integer v = -1;
			try {
				v = values[position];
			} catch (Exception e) {

			}
			return v;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ReportViewHolder holder = null;
			if (convertView == null) {
				holder = new ReportViewHolder();
				convertView = mInflater.inflate(R.layout.item_linereport, null);
				holder.textView = (TextView) convertView.findViewById(R.id.item_linereport_tv);
				convertView.setTag(holder);
			} else {
				holder = (ReportViewHolder) convertView.getTag();
			}
			holder.textView.setText(options[position]);
			// The selected state is set on every bind so a recycled row does not keep another
			// row's state.
			if (position == selectedIndex) {
				holder.textView.setSelected(true);
			} else {
				holder.textView.setSelected(false);
			}
			// A new listener is attached on each bind so a recycled row selects its current
			// position. Tapping re-renders all rows to move the highlight.
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedIndex(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	class ReportViewHolder {
		TextView textView;
	}
}
