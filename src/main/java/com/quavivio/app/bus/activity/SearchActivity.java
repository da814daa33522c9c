/*
 * Lets the user look up bus lines and stations by name. While the box is empty it shows a search
 * history stored per city; otherwise it shows server results. Typing schedules a search on
 * messageHandler after a 500 ms pause. The search button, the enter and search keys, and editor
 * actions search at once with a progress dialog. Both paths go through search, which asks
 * RequestService and stores the returned id in queryId. RequestService answers through callback,
 * which passes a type-1016 reply to handleResponse only when its messageid matches queryId.
 * Picking a result saves it to history and opens a board, collect or station screen. In collect
 * mode only lines are shown.
 */
package com.quavivio.app.bus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.SearchResultAdapter;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.LineAndStations;
import com.quavivio.app.bus.bean.LineAndStations.Line;
import com.quavivio.app.bus.bean.LineAndStations.Station;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.UiHelper;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends ExActivity implements OnClickListener, OnItemClickListener,
		RequestService.ResponseCallback {
	/**
	 * Intent extra keys read in onCreate: the line name to search at start, and whether the screen
	 * runs in collect mode.
	 */
	public static final String IS_COLLECT_KEY = "isCollect";
	public static final String BUS_LINE_NAME_KEY = "busLineName";
	/**
	 * The what code of the delayed typing search; removeMessages with it cancels a search that is
	 * still waiting.
	 */
	private static final int MSG_SEARCH = 11;

	private View searchLayout;
	private View searchItemLayout;
	private View searchItemLayout1;
	private View searchItemLayout2;
	private TextView backTextView;
	private Button searchButton;
	private EditText searchEditText;
	private ImageView clearImage;
	private ListView resultListView;

	/**
	 * Id returned by the latest requestSearch. Type-1016 replies with any other messageid are
	 * ignored, so a slow answer to an older query can't overwrite newer results.
	 */
	private int queryId;
	private TextView emptyHintView;
	private SearchResultAdapter adapter;
	private TextView historyTitleView;
	private View historyFooterView;

	public InputMethodManager inputMethodManager;

	/**
	 * Set from the intent in onCreate before initViews reads it to choose the visible layouts.
	 */
	private boolean collectMode = false; // 是否是用户收藏

	private String busLineName; // 某条公交线路的线路名称
	private RequestService busQueryManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Both extras must be read before initViews, because collectMode decides which layouts are
		// shown.
		if (getIntent() != null) {
			busLineName = getIntent().getStringExtra(BUS_LINE_NAME_KEY);
			collectMode = getIntent().getBooleanExtra(IS_COLLECT_KEY, false);
		}

		initViews();

		initAdapter();

		initListeners();

		refreshHistory();

		if (!AppUtils.isBlankOrNullString(busLineName)) {
			findContentById();
			// 需要查询线路，显示查询动画
			showContentLoading();
		}
		// Registering makes RequestService deliver replies to callback; onDestroy unregisters it.
		busQueryManager = RequestService.getInstance(this);
		busQueryManager.registerCallback(this);

		// When a line name was passed in, this puts it in the box, and the text watcher then
		// schedules its search.
		getContentFromNet();
	}

	private void initViews() {
		searchItemLayout = findViewById(R.id.search_item_layout);
		searchLayout = findViewById(R.id.search_llayout);
		backTextView = (TextView) findViewById(R.id.back_textview);
		searchButton = (Button) findViewById(R.id.search_button);
		clearImage = (ImageView) findViewById(R.id.clear_image);
		resultListView = (ListView) findViewById(R.id.search_result_list);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		emptyHintView = (TextView) findViewById(R.id.search_emptyhint);
		historyTitleView = (TextView) findViewById(R.id.search_history);
		searchItemLayout1 = findViewById(R.id.search_item_layout_1);
		searchItemLayout2 = findViewById(R.id.search_item_layout_2);
		// Collect mode hides every shortcut row and asks only for a line.
		if (collectMode) {
			searchItemLayout.setVisibility(View.GONE);
			searchItemLayout1.setVisibility(View.GONE);
			searchItemLayout2.setVisibility(View.GONE);
			searchEditText.setHint("输入线路");
		} else {
			searchItemLayout.setVisibility(View.VISIBLE);
			City city = CityManager.getInstance().getUserSelectedCity();
			// The enterprise and pingzhi flags pick the shortcut row. When only one flag is 1, the
			// first row stays and the other entry and its grid line are hidden. Any other
			// combination, not just both 0, shows the second row instead.
			if (city.enterprise == 1 && city.pingzhi == 1) {	// 都有企业版、平直车
				searchItemLayout1.setVisibility(View.VISIBLE);
				searchItemLayout2.setVisibility(View.GONE);
			} else if (city.enterprise == 1 && city.pingzhi == 0) {	// 只有企业版
				searchItemLayout1.setVisibility(View.VISIBLE);
				searchItemLayout2.setVisibility(View.GONE);
				findViewById(R.id.gridLine1).setVisibility(View.GONE);
				findViewById(R.id.search_to_pz_bus).setVisibility(View.GONE);
			} else if (city.enterprise == 0 && city.pingzhi == 1) {	// 只有平直车
				searchItemLayout1.setVisibility(View.VISIBLE);
				searchItemLayout2.setVisibility(View.GONE);
				findViewById(R.id.gridLine2).setVisibility(View.GONE);
				findViewById(R.id.search_tobus).setVisibility(View.GONE);
			} else {	// 都没有企业版、平直车
				searchItemLayout1.setVisibility(View.GONE);
				searchItemLayout2.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initAdapter() {
		adapter = new SearchResultAdapter(this);
		resultListView.setAdapter(adapter);
	}

	private void initListeners() {
		findViewById(R.id.search_toibus).setOnClickListener(this);
		findViewById(R.id.search_tobus).setOnClickListener(this);
		findViewById(R.id.search_to_pz_bus).setOnClickListener(this);
		backTextView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearImage.setOnClickListener(this);

		searchEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down counts, so one press of enter or search starts one search instead
				// of one for down and one for up.
				boolean ret = false;
				if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
					String str = searchEditText.getText().toString();
					search(str, true);
					ret = true;
				}
				return ret;
			}
		});

		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// Search, done and none editor actions all run an immediate search with the
				// dialog.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NONE
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					String str = searchEditText.getText().toString();
					search(str, true);
					ret = true;
				}
				return ret;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit cancels the waiting search, so only text left unchanged for 500 ms is
				// searched. For example, typing 1, 12 and 123 quickly sends a single request for
				// 123.
				messageHandler.removeMessages(MSG_SEARCH);
				if (s != null && s.toString().trim().length() > 0) {
					// lastQuery holds the text the handler last searched, so adding only a
					// trailing space does not send the same query again.
					if (!s.toString().trim().equals(lastQuery)) {
						Message msg = new Message();
						msg.what = MSG_SEARCH;
						msg.obj = s.toString().trim();
						messageHandler.sendMessageDelayed(msg, 500);

						clearImage.setVisibility(View.VISIBLE);
					}
				} else {
					// Resetting lastQuery lets the same text be searched again after the box has
					// been emptied.
					lastQuery = "";
					clearImage.setVisibility(View.GONE);
					// 如果输入框中的内容为空，显示查询历史
					refreshHistory();
				}
			}
		});
		resultListView.setOnItemClickListener(this);

		searchItemLayout2.setOnClickListener(this);
	}

	/**
	 * Rebuilds the list from the history file, with lines only in collect mode. It adds the
	 * clear-history footer when there are entries and shows an empty hint when there are none.
	 */
	private void refreshHistory() {
		LineAndStations historyLas = new LineAndStations();
		historyLas.setObjects(loadHistory(collectMode));
		if (adapter != null) {
			adapter.clearResults();
			adapter.setResults(historyLas, true);

			if (historyLas == null || historyLas.getAll().size() == 0) {
				historyTitleView.setVisibility(View.GONE);
				showEmptyHint(getString(R.string.hint_no_search_history),
						R.drawable.hint_nohistory);
				resultListView.setVisibility(View.GONE);
				// The adapter is set again after the list contents change so the ListView rebuilds
				// its rows.
				resultListView.setAdapter(adapter);
			} else {
				historyTitleView.setVisibility(View.VISIBLE);
				hideEmptyHint();
				resultListView.setVisibility(View.VISIBLE);

				if (historyFooterView == null) {
					historyFooterView = getLayoutInflater().inflate(
							R.layout.footerview_search_history, null);
				}

				// Ensures the footer is added once, even though this runs each time the box
				// becomes empty.
				if (resultListView.getFooterViewsCount() == 0) {
					resultListView.addFooterView(historyFooterView, null, true);
				}

				// Setting the adapter after addFooterView makes the ListView include the footer.
				resultListView.setAdapter(adapter);
			}
		}

		// The shortcut row comes back whenever history is shown, except in collect mode.
		if (searchItemLayout != null && !collectMode) {
			searchItemLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showEmptyHint(String hint, int iconId) {
		// When the whole content view is hidden, the hint goes to the content error view with the
		// network-error image and iconId is ignored. Otherwise an iconId above 0 places that
		// drawable above the text, and 0 clears it.
		if (contentView != null && contentView.getVisibility() == View.GONE) {
			showContentError(R.drawable.net_error, hint);
		} else if (emptyHintView != null) {
			emptyHintView.setVisibility(View.VISIBLE);
			if (iconId > 0) {
				emptyHintView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
			} else {
				emptyHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			emptyHintView.setText(hint);
		}
	}

	private void hideEmptyHint() {
		if (emptyHintView != null) {
			emptyHintView.setVisibility(View.GONE);
		}
	}

	// 显示搜索结果
	private void showResult(LineAndStations data, String... emptyTip) {
		// emptyTip is optional; its first value replaces the default empty text, which mentions
		// stations only outside collect mode. The shortcut row is hidden in every case.
		if (adapter != null) {
			adapter.clearResults();
			adapter.setResults(data, false);
			historyTitleView.setVisibility(View.GONE);
			if (data == null || data.getAll().size() == 0) {
				String tip = "";
				if (collectMode) {
					if (emptyTip.length > 0) {
						tip = emptyTip[0];
					} else {
						tip = "未查询到符合条件的线路";
					}
				} else {
					if (emptyTip.length > 0) {
						tip = emptyTip[0];
					} else {
						tip = "未查询到符合条件的线路或站点";
					}
				}
				showEmptyHint(tip, 0);
				resultListView.setVisibility(View.GONE);
				resultListView.setAdapter(adapter);
			} else {
				hideEmptyHint();
				resultListView.setVisibility(View.VISIBLE);
				// The footer must go, because onItemClick treats positions past count minus
				// footers as the clear-history footer.
				resultListView.removeFooterView(historyFooterView);
				resultListView.setAdapter(adapter);
			}
		}

		if (searchItemLayout != null) {
			searchItemLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 查询历史缓存文件名
	 * 
	 */
	public static String getHistoryFileName() {
		// The selected city code is the prefix, so each city keeps its own history file.
		return CityManager.getInstance().getUserSelectedCityCode()
				+ "searchHistoryCacheFileName.bat";
	}

	/**
	 * 加载历史数据
	 * 
	 * @param onlyLine
	 *            只要公交线路
	 * 
	 */
	private ArrayList<Object> loadHistory(boolean onlyLine) {
		// The file holds a JSON array whose elements carry a Gson-serialized bean under a station
		// or line key, as saveHistory writes them. A station entry wins unless onlyLine is set, in
		// which case it is skipped. A parse error stops reading and returns the items read so far.
		ArrayList<Object> results = new ArrayList<Object>();
		Object obj = AppUtils.readObjectFromFile(BusOnlineApp.mApp, getHistoryFileName());
		if (obj != null) {
			try {
				JSONArray cacheData = new JSONArray(obj.toString());
				for (int i = 0; i < cacheData.length(); i++) {
					if (!cacheData.isNull(i)) {
						JSONObject temp = cacheData.getJSONObject(i);
						if (!temp.isNull("station") && !onlyLine) {
							results.add(new Gson().fromJson(temp.getString("station"),
									LineAndStations.Station.class));
						} else if (!temp.isNull("line")) {
							results.add(new Gson().fromJson(temp.getString("line"),
									LineAndStations.Line.class));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	@Override
	protected void getContentFromNet() {
		super.getContentFromNet();
		if (!AppUtils.isBlankOrNullString(busLineName)) {
			// Clearing first runs the watcher's empty branch, which resets lastQuery. Setting the
			// same name again then still schedules a search.
			if (!AppUtils.isBlankString(searchEditText.getText().toString())) {
				searchEditText.setText("");
			}
			searchEditText.setText(busLineName);
			// Shortly after the text is set, focus is dropped and the keyboard hidden, so the
			// screen shows results rather than the keyboard.
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchEditText.clearFocus();
					hideKeyboard();
				}
			}, 50);
		}
	}

	@Override
	public void callback(Response response) {
		try {
			// For errcode -551, the network error goes to the full-screen error view when content
			// is hidden, and the method returns; finally still runs. Otherwise a toast appears and
			// the reply continues to the switch.
			if (response.errcode == -551) {
				if (contentView != null && contentView.getVisibility() == View.GONE) {
					showContentError(R.drawable.net_error, getString(R.string.network_error));
					return;
				} else {
					Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
			switch (response.requestType) {
			case 1016:
				// Replies to earlier queries fail this check and are dropped.
				if (queryId == response.messageid) {
					handleResponse(response, response.requestType);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		} finally {
			// pendingQueryId is non-zero only for dialog searches, so replies to background typing
			// searches never close a dialog another query opened.
			if (pendingQueryId == response.messageid) {
				dismissProgressDialog();
			}
		}
	}

	/**
	 * On success in collect mode, the data is rebuilt to hold only its lines. On failure errtab
	 * and errcode pick a message, and data stays null.
	 */
	private void handleResponse(Response response, long requestType) {
		LineAndStations data = null;
		String errorMsg = null;
		if (response.errcode == -551) {
			errorMsg = getString(R.string.error_network);
		} else {
			if (response.success && response.data != null) {
				data = (LineAndStations) response.data;
				if (collectMode && data != null) {
					ArrayList<Line> lines = data.getLine();
					data = new LineAndStations();
					data.setLine(lines);
				}
			} else {
				switch (response.errtab) {
				case 2:
					if (response.errcode == -10007) {
						errorMsg = getString(R.string.error_version_too_lower);
					} else if (response.errcode == -10021) {
						errorMsg = getString(R.string.error_has_no_line);
					} else {
						errorMsg = getString(R.string.error_query_failed);
					}
					break;
				case 0: // no network
					if (response.errcode == -50) {
						errorMsg = getString(R.string.error_wifi_not_login);
					} else {
						errorMsg = getString(R.string.error_network);
					}
					break;
				case 1:
					errorMsg = getString(R.string.error_server);
					break;
				}
			}
		}
		// An errtab other than 0, 1 or 2 also lands here with null data, so the default
		// nothing-found text is shown. A hidden content view is revealed first.
		if (errorMsg == null) {
			if (contentView != null && contentView.getVisibility() == View.GONE) {
				showContent();
			}
			showResult(data);
		} else {
			showResult(data, errorMsg);
		}
	}

	/**
	 * Id of the query whose progress dialog is open; 0 when there is none.
	 */
	private int pendingQueryId = 0;

	@Override
	protected void dismissProgressDialog() {
		// Reset so that a later reply can't match the closed dialog.
		pendingQueryId = 0;
		super.dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_textview:
			onBackPressed();
			break;
		case R.id.search_button:
			search(searchEditText.getText().toString(), true);
			break;
		case R.id.clear_image:
			searchEditText.setText("");
			break;
		case R.id.search_toibus:
			startLineActivity(0);
			break;
		case R.id.search_tobus:
			startLineActivity(10);
			break;
		case R.id.search_to_pz_bus:
			startLineActivity(11);
			break;
		// The second shortcut layout opens the same line list as search_toibus, type 0.
		case R.id.search_item_layout_2:
			startLineActivity(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * type becomes IBusActivity's line_type extra and picks the analytics event logged. Any type
	 * other than 10 or 11 logs the all-lines event.
	 */
	private void startLineActivity(int type) {
		Intent i = new Intent(this, IBusActivity.class);
		i.putExtra("line_type", type);
		startActivity(i);
		if (type == 10) {
			MobclickAgent.onEvent(this, "v3_2_1_search_enterprise");
		} else if (type == 11) {
			MobclickAgent.onEvent(this, "v4_9_2_search_pzbus");
		} else {
			MobclickAgent.onEvent(this, "v3_2_1_search_allline");
		}
	}

	/**
	 * Trimmed text of the last delayed search; searches from the button and keys don't update it.
	 */
	String lastQuery = "";

	private void search(String query, boolean showDialog) {
		// Cancels any waiting typed search, since this search replaces it.
		messageHandler.removeMessages(MSG_SEARCH);
		if (query == null || "".equals(query.trim())) {
			if (collectMode) {
				Toast.makeText(this, "请输入公交线路", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请输入公交线路或站点", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (showDialog) {
			showProgressDialog("正在查询...");
		}
		// The returned id replaces queryId, so replies to earlier requests are ignored from now
		// on.
		queryId = busQueryManager.requestSearch(hashCode(), query.trim());
		if (showDialog) {
			pendingQueryId = queryId;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the adapter rows belong to the footer. For example, 5 history rows plus 1
		// footer give a count of 6, so position 5 clears history.
		if (position >= resultListView.getCount() - resultListView.getFooterViewsCount()) {
			// 清空历史纪录
			File historyFile = BusOnlineApp.mApp.getFileStreamPath(getHistoryFileName());
			// Nothing happens when no file exists. If delete fails, a toast appears and the
			// reloaded list still shows the old entries.
			if (historyFile.exists()) {
				if (!historyFile.delete()) {
					Toast.makeText(this, "清空搜索历史失败", Toast.LENGTH_SHORT).show();
				}
				refreshHistory();
			}
		} else {
			Object item = (Object) adapter.getItem(position);
			if (item != null) {
				// Saved before opening, so the choice tops the history on return.
				saveHistory(item);
				if (item instanceof Line) {
					openBoard(((Line) item).getId(), "0", BusOnlineApp.getCurrentLocation()
							.getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude());
				} else if (item instanceof Station) {
					openStation(((Station) item).getName());
				} else {
					// Items that are neither Line nor Station go back into the box as text, which
					// schedules a search. The caret is moved to the end.
					searchEditText.setText(item.toString());
					searchEditText.setSelection(searchEditText.getText().length());
				}
			}
		}
	}

	/**
	 * Moves obj to the front; contains and indexOf use equals to find an older copy. History is
	 * reloaded with stations included, so saving from collect mode keeps them. Items of other
	 * types are left out of the written file.
	 */
	private void saveHistory(Object obj) {
		try {
			ArrayList<Object> objs = loadHistory(false);
			if (objs.contains(obj)) {
				objs.remove(objs.indexOf(obj));
			}
			objs.add(0, obj);
			ArrayList<Object> cache = new ArrayList<Object>();
			for (Object object : objs) {
				JSONObject jsonObject = new JSONObject();
				if (object != null) {
					if (object instanceof Line) {
						jsonObject.put("line", new Gson().toJson(object));
					} else if (object instanceof Station) {
						jsonObject.put("station", new Gson().toJson(object));
					}
				}
				if (jsonObject.length() > 0) {
					cache.add(jsonObject.toString());
				}
			}
			saveDataObject(getHistoryFileName(), cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openBoard(String lineId, String stationId, double lat, double lng) {
		if (TextUtils.isEmpty(lineId)) {
			Toast.makeText(this, "错误的公交线路", Toast.LENGTH_SHORT).show();
		} else {
			// Collect mode passes IS_COLLECT_KEY to the stop-choosing screen. The stationId from
			// onItemClick is always "0".
			if (collectMode) {
				Intent intent = new Intent(SearchActivity.this, ModifyAboardStationActivity.class);
				intent.putExtra(IS_COLLECT_KEY, true);
				intent.putExtra("lineId", lineId);
				intent.putExtra("stationId", stationId);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				startActivity(intent);
			} else {
				Intent intent = new Intent(SearchActivity.this, EBoardActivity.class);
				intent.putExtra("lineId", lineId);
				intent.putExtra("stationId", stationId);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				startActivity(intent);

				MobclickAgent.onEvent(this, "ev_search_line_from_search");
				MobclickAgent.onEvent(this, "ev_electron_board");
			}
			// Refreshed only while history is being listed with its footer, so the chosen item is
			// already on top when the user returns.
			if (searchLayout.getVisibility() == View.VISIBLE
					&& resultListView.getFooterViewsCount() > 0) {
				refreshHistory();
			}
		}
	}

	private void openStation(String stationName) {
		Intent intent = new Intent(SearchActivity.this, BusStationQueryActivity.class);
		intent.putExtra("busStation", stationName);
		intent.putExtra("fromSearch", true);
		startActivity(intent);

		if (searchLayout.getVisibility() == View.VISIBLE
				&& resultListView.getFooterViewsCount() > 0) {
			refreshHistory();
		}

		MobclickAgent.onEvent(this, "ev_search_station_from_search");
	}

	/**
	 * Uses the same errtab and errcode mapping as handleResponse, but shows a toast only when
	 * isNetworkAvailable is true.
	 */
	private void showErrorToast(Response response, boolean isNetworkAvailable, long requestType) {
		if (response != null) {
			String errorMsg = null;
			switch (response.errtab) {
			case 2:
				if (response.errcode == -10007) {
					errorMsg = getString(R.string.error_version_too_lower);
				} else if (response.errcode == -10021) {
					errorMsg = getString(R.string.error_has_no_line);
				} else {
					errorMsg = getString(R.string.error_query_failed);
				}
				break;
			case 0: // no network
				if (response.errcode == -50) {
					errorMsg = getString(R.string.error_wifi_not_login);
				} else {
					errorMsg = getString(R.string.error_network);
				}
				break;
			case 1:
				errorMsg = getString(R.string.error_server);
				break;
			}
			if (errorMsg != null && isNetworkAvailable) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so no reply reaches the destroyed activity.
		if (busQueryManager != null) {
			busQueryManager.unregisterCallback(this);
		}
		super.onDestroy();
	}

	private void hideKeyboard() {
		try {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// Any failure here, such as getCurrentFocus returning null, is caught and ignored.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the focused view hides the keyboard, and the event is still dispatched
		// as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& UiHelper.isTouchOutside(getCurrentFocus(), ev)) {
			hideKeyboard();
		}
		// Views in the window get the event first; onTouchEvent runs only if none consumed it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SEARCH:
				String query = (String) msg.obj;
				lastQuery = query;
				search(query, false);
				break;

			default:
				break;
			}
		}
	};
}
