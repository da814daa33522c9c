/*
 * Lists bus lines fetched through RequestService, optionally restricted to one line type passed in
 * the starting intent, and lets the user narrow them by typing a regular expression. onCreate
 * builds the views, registers this activity as the service's response callback and requests all
 * lines. callback keeps only the reply carrying the stored requestId, filters it by type into the
 * static lines list and hands it to LineAdapter. Each text change re-runs filterLines over that
 * list, sorting by the first number in each line name when the query contains a digit. Tapping a
 * row opens EBoardActivity for that line, and onDestroy clears the shared list and unregisters the
 * callback.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.LineAdapter;
import com.quavivio.app.bus.bean.LineAndStations.Line;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.service.RequestService.ResponseCallback;
import com.quavivio.app.bus.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IBusActivity extends ExActivity implements OnClickListener,
		ResponseCallback {
	/**
	 * Read as an int defaulting to 0. Values other than 0, 10 and 11 leave the title unchanged,
	 * and filterByLineType then keeps only lines whose type equals that value.
	 */
	public static final String EXTRA_LINE_TYPE = "line_type"; // 线路类型 0:全部，10:园区巴士，11:片区巴士

	private int lineType = 0;

	private ListView searchResultList;
	private LineAdapter adapter;
	private EditText searchEditText;
	private RequestService dataManager; // 数据源
	/**
	 * Holds the id returned by requestAllLines, so callback can ignore line-list replies that
	 * belong to other requests.
	 */
	private int requestId;
	private ImageView clearImage;
	private TextView emptyHint;

	public InputMethodManager inputMethodManager;
	/**
	 * Static, so it is shared by every instance and lives until onDestroy clears it. onResume
	 * reuses it to refill an empty adapter.
	 */
	public static ArrayList<Line> lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ibus);

		if (getIntent() != null && getIntent().hasExtra(EXTRA_LINE_TYPE)) {
			lineType = getIntent().getIntExtra(EXTRA_LINE_TYPE, 0);
		}

		initViews();
		dataManager = RequestService.getInstance(this);
		dataManager.registerCallback(this);
		getContentFromNet();
	}

	private void initViews() {
		findContentById();
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		searchResultList = (ListView) findViewById(R.id.search_result_list);

		clearImage = (ImageView) findViewById(R.id.clear_image);
		clearImage.setOnClickListener(this);

		emptyHint = (TextView) findViewById(R.id.search_emptyhint);

		adapter = new LineAdapter(this);
		searchResultList.setAdapter(adapter);
		searchResultList.setDivider(new ColorDrawable(getResources().getColor(
				R.color.collect_seperator_thick))); // 设置分割线的颜色

		// 初始化标题栏
		TextView tvTitle = (TextView) findViewById(R.id.actionbar_title);
		switch (lineType) {
		case 0:
			tvTitle.setText(R.string.all_bus);
			break;
		case 10:
			tvTitle.setText(R.string.qy_bus);
			break;
		case 11:
			tvTitle.setText(R.string.pz_bus);
			break;
		default:
			break;
		}

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text is used as a regex, so typing "1 " calls filterLines("1").
				filterLines(s.toString().trim());
			}
		});

		searchResultList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = adapter.getItem(position);
				// Rows whose item is not a Line are ignored.
				if (obj != null && obj instanceof Line) {
					openLineBoard(((Line) obj).getId());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills from the static list only when the adapter has no rows, so a non-empty filtered
		// result is kept when the activity resumes.
		if (adapter != null && adapter.getCount() <= 0) {
			adapter.setLines(lines);
		}
	}

	private void showEmptyHint(boolean show, String hintText) {
		if (show) {
			emptyHint.setText(hintText);
			emptyHint.setVisibility(View.VISIBLE);
			searchResultList.setVisibility(View.GONE);
		} else {
			emptyHint.setVisibility(View.GONE);
			searchResultList.setVisibility(View.VISIBLE);
		}
	}

	// 按正则匹配线路名称，条件含数字时按线路号排序
	private void filterLines(String condition) {
		if (clearImage != null) {
			clearImage.setVisibility(condition.length() > 0 ? View.VISIBLE
					: View.GONE);
		}
		
		Pattern p = null;
		try {
			// The pattern and the name are both lower-cased, which makes the search
			// case-insensitive. An invalid pattern such as "(" throws, shows the no-match hint and
			// leaves the adapter as it was.
			p = Pattern.compile(condition.toLowerCase());
		} catch (Exception e) {
			showEmptyHint(true, "未查询到符合条件的线路");
			return;
		}
		ArrayList<Line> filterLines = new ArrayList<Line>();
		if (lines != null) {
			for (Line line : lines) {
				if (line != null && line.getLine_name() != null) {
					Matcher m = p.matcher(line.getLine_name().toLowerCase());
					// find() matches anywhere in the name, so "3" matches both "3" and "B13".
					if (m.find()) {
						filterLines.add(line);
					}
				}
			}
		}
		
		try {
			// Sorting runs only for two or more matches and a query containing a digit. Any
			// exception from sorting is swallowed, so the unsorted matches are still shown.
			if (filterLines.size() > 1 && containsDigit(condition)) {
				sortLines(filterLines);
			}
		} catch (Exception e) {
		}
		
		// An empty result hides the list and shows the hint. Otherwise the list is shown and the
		// hint is hidden.
		showEmptyHint(filterLines.size() > 0 ? false : true, "未查询到符合条件的线路");
		adapter.setLines(filterLines);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.search_button:
			filterLines(searchEditText.getText().toString().trim());
			break;
		case R.id.clear_image:
			// Clearing the text fires afterTextChanged with "". An empty pattern matches every
			// name, which restores the full list and hides clearImage.
			searchEditText.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the shared list and the adapter data, then unregisters so the service stops
			// calling back into this activity.
			if (lines != null) {
				lines.clear();
				lines = null;
			}
			if (adapter != null) {
				adapter.clear();
				adapter = null;
			}
			if (dataManager != null) {
				dataManager.unregisterCallback(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void getContentFromNet() {
		showContentLoading();
		// The request is tagged with this activity's hashCode, and the id it returns is kept for
		// matching in callback.
		requestId = dataManager.requestAllLines(hashCode());
	}

	@Override
	public void callback(Response response) {
		try {
			// Error code -551 is checked before the request type, so it shows the network error
			// for any reply.
			if (response.errcode == -551) {
				showError(getResources().getString(R.string.network_error));
				return;
			}

			// Only replies of type 1018 that carry this activity's requestId are handled; all
			// others are dropped silently.
			if (response.requestType == 1018
					&& requestId == response.messageid) { // 在使用全量填充接口的时候，注意mesid
				if (response.data != null && response.success) {
					@SuppressWarnings("unchecked")
					ArrayList<Line> temp = (ArrayList<Line>) response.data;
					if (temp != null && temp.size() > 0) {
						// 全局变量
						lines = filterByLineType(temp);
						if (lines != null && lines.size() > 0) {
							if (adapter != null) {
								adapter.setLines(lines);
							} else {
								// adapter is null only after onDestroy has run, so here it is
								// recreated and reattached.
								adapter = new LineAdapter(this);
								adapter.setLines(lines);
								searchResultList.setAdapter(adapter);
							}
							showContent();
						} else {
							switch (lineType) {
							case 0:
								showError(getString(R.string.no_all_bus));
								break;
							case 10:
								showError(getString(R.string.no_qy_bus));
								break;
							case 11:
								showError(getString(R.string.no_pz_bus));
								break;
							default:
								break;
							}
						}
					} else {
						switch (lineType) {
						case 0:
							showError(getString(R.string.no_all_bus));
							break;
						case 10:
							showError(getString(R.string.no_qy_bus));
							break;
						case 11:
							showError(getString(R.string.no_pz_bus));
							break;
						default:
							break;
						}
					}
				} else {
					// A reply that failed or carries no data is turned into a message by
					// handleQueryError.
					handleQueryError(response, response.requestType);
				}
			}
		} catch (Exception e) {
			// Any exception here is shown as a generic failure, for example a ClassCastException
			// when data is not an ArrayList.
			showError("查询失败(数据异常)");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void handleQueryError(Response data, long reqType) {
		String msg = null;
		if (data == null) {
			msg = getResources().getString(R.string.error_query_failed);
		} else {
			// Picks a message by errtab first, then by errcode. An unknown errtab leaves msg null,
			// and showError then does nothing.
			switch (data.errtab) {
			case 0:
				if (data.errcode == -50) {
					msg = getResources()
							.getString(R.string.error_wifi_not_login);
				} else {
					msg = getResources().getString(R.string.error_network);
				}
				break;
			case 2:
				if (data.errcode == -10007) {
					msg = getResources().getString(
							R.string.error_version_too_lower);
				} else if (data.errcode == -10021) {
					msg = getResources()
							.getString(R.string.error_has_no_line);
				} else {
					msg = getResources()
							.getString(R.string.error_query_failed);
				}
				break;
			case 1:
				msg = getResources().getString(R.string.error_server);
				break;
			default:
				break;
			}
		}

		showError(msg);
	}

	private void showError(String errorMessage) {
		if (errorMessage != null) {
			// Shows a full-screen error while contentView is hidden, a toast when rows are already
			// listed so they stay visible, and otherwise the inline hint.
			if (contentView != null && contentView.getVisibility() == View.GONE) {
				showContentError(R.drawable.net_error, errorMessage);
			} else if (adapter.getCount() > 0) {
				Toast.makeText(this,
						errorMessage, Toast.LENGTH_SHORT).show();
			} else {
				showEmptyHint(true, errorMessage);
			}
		}
	}

	private void openLineBoard(String lackLineId) {
		Intent i = new Intent(this, EBoardActivity.class);
		i.putExtra("lineId", lackLineId);
		// Opens the board with stationId "0" and the current location, then records an analytics
		// event.
		i.putExtra("stationId", "0");
		i.putExtra("lat", BusOnlineApp.getCurrentLocation().getLatitude());
		i.putExtra("lng", BusOnlineApp.getCurrentLocation().getLongitude());
		startActivity(i);

		MobclickAgent.onEvent(IBusActivity.this,
				"ev_search_line_from_ibus_click");
	}

	/**
	 * 线路分类
	 */
	private ArrayList<Line> filterByLineType(ArrayList<Line> data) {
		if (data == null)
			return null;
		ArrayList<Line> result = new ArrayList<Line>();
		int size = data.size();
		for (int i = 0; i < size; i++) {
			// lineType 0 keeps every line. Otherwise only exact matches are kept, so lineType 10
			// keeps only lines whose type is 10.
			if (lineType == 0 || data.get(i).getLine_type() == lineType) {
				result.add(data.get(i));
			}
		}
		return result;
	}

	private boolean containsDigit(String condition) {
		boolean result = false;
		char[] chars = condition.toCharArray();
		for (char c : chars) {
			if (c >= '0' && c <= '9') {
				result = true;
				break;
			}
		}
		return result;
	}

	private void sortLines(ArrayList<Line> lines) {
		try {
			// Sets the java.util.Arrays.useLegacyMergeSort property before sorting; a failure to
			// set it is only logged.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(lines, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareLines((Line) lhs, (Line) rhs);
			}

			public int compareLines(Line lhs, Line rhs) {
				int result = 0;
				int lhsInt = parseLineNumber(lhs.getLine_name());
				int rhsInt = parseLineNumber(rhs.getLine_name());
				// A name without digits parses to -1 and compares equal to everything. "12"
				// against "3" gives 12 > 3, so result is 1 and "3" sorts first.
				if (lhsInt >= 0 && rhsInt >= 0) {
					if (lhsInt > rhsInt) {
						result = 1;
					} else if (lhsInt < rhsInt) {
						result = -1;
					}
				}
				return result;
			}
		});
	}

	/**
	 * 提取数字
	 */
	private int parseLineNumber(String lineName) {
		// Collects the first run of consecutive digits and stops at the next non-digit. "B12X3"
		// yields 12 and "X" yields -1. A digit run too long for int throws NumberFormatException,
		// which the try around sortLines in filterLines swallows.
		StringBuilder sb = new StringBuilder();
		char[] chars = lineName.toCharArray();
		for (char c : chars) {
			if (c >= '0' && c <= '9') {
				sb.append(c);
			} else {
				if (sb.length() > 0) {
					break;
				}
			}
		}
		return sb.length() > 0 ? Integer.parseInt(sb.toString()) : -1;
	}

	private void hideKeyboard() {
		try {
			// The InputMethodManager is fetched once and cached. A null getCurrentFocus makes the
			// call throw, and that exception is swallowed.
			if (inputMethodManager == null)
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On each ACTION_DOWN that UiHelper.isTouchOutside reports as outside the focused view,
		// the keyboard is hidden. The event is then dispatched normally, falling back to
		// onTouchEvent when the window does not consume it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (UiHelper.isTouchOutside(getCurrentFocus(), ev)) {
				hideKeyboard();
			}
		}

		return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
	}
}
