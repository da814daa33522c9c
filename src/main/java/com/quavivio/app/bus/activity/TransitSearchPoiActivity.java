/*
 * Lets the user pick a transit start, end or general selected place by typing a keyword, tapping a
 * per-city history entry, taking the current location, or handing off to the map picker. Edits and
 * the search button send asynchronous POI searches for the user's selected city. onPoiSearched
 * refills the result list shared with PoiSearchAdapter, and taps on either list go through
 * selectPoiItem or selectLocation. The mode read in onCreate decides where the pick is stored and
 * whether the activity returns a result or jumps to the transit home screen. History is reloaded
 * in onResume and written to a per-city cache file in onStop.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.PoiHistoryAdapter;
import com.quavivio.app.bus.adapter.PoiSearchAdapter;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.TransistPlaceInputHistory;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * POI搜索
 */
public class TransitSearchPoiActivity extends ExActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {

	/**
	 * 要修改的位置类型，包括TYPE_START和TYPE_END
	 */
	public static final String SELECT_CAT_EXTRA = "quavivio.transit.select.cat";
	/**
	 * Mode values carried in SELECT_CAT_EXTRA; onCreate falls back to TYPE_START when the extra is
	 * absent.
	 */
	public static final int TYPE_START = 0;
	
	public static final int TYPE_END = 1;

	/**
	 * 用于选点
	 */
	public static final int TYPE_SELECT = 2;

	/**
	 * Fetched lazily by whichever runs first, the delayed keyboard pop-up in onCreate or
	 * hideKeyboard; both then share the same instance.
	 */
	public InputMethodManager imManager;

	private EditText searchEditText;

	private TextView backTextView;

	private Button searchButton;

	private ImageView clearImage;

	private ListView autoListView;

	private ListView historyListView;

	private ViewSwitcher viewSwitcher;

	private PoiHistoryAdapter historyAdapter;

	private PoiSearchAdapter autoAdapter;

	/**
	 * Replaced on every searchPoi call, so it always identifies the newest request in flight.
	 */
	private PoiSearch.Query query;

	private PoiSearch poiSearch;

	/**
	 * Points at placeHistory's list after refreshHistory. Its size also gives the row index of the
	 * clear-history footer in onItemClick.
	 */
	private List<LocationInfo> historyItems = new ArrayList<LocationInfo>();

	/**
	 * Handed to autoAdapter once in initLists, so it is cleared and refilled in place rather than
	 * reassigned; the adapter keeps seeing the same list.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();

	private TextView currentLocPrefix, mapSelectPrefix, historyLabel;

	private TextView emptyHintView;

	private int mode = TYPE_START;

	/**
	 * City code whose history placeHistory currently holds; it also names the cache file written
	 * in onStop.
	 */
	private String userKey = "";

	private TransistPlaceInputHistory placeHistory;

	private LocationInfo currentLocInfo;

	/**
	 * Turns a search hit into a LocationInfo and stores it on the app according to mode.
	 * TYPE_SELECT returns RESULT_OK to the caller. Start or end opens TransitMainActivity when the
	 * main tab host is on the "traffic" tab, otherwise MainActivity, then finishes. A mode outside
	 * the three values stores nothing but still navigates.
	 */
	private void selectPoiItem(PoiItem item) {
		if (item == null) {
			return;
		}
		LocationInfo selectLoc = new LocationInfo();
		selectLoc.setCity(item.getCityName());
		selectLoc.setName(item.getTitle());
		selectLoc.setAddress(item.getAdName());
		// Only onItemClick calls this, after rejecting items with a null point, so this
		// dereference sees complete items.
		selectLoc.setLatitude(item.getLatLonPoint().getLatitude());
		selectLoc.setLongitude(item.getLatLonPoint().getLongitude());
		
		if(mode == TYPE_START) {
			BusOnlineApp.mBusOnlineApp.setTransitStartLocationInfo(selectLoc);
		}else if(TYPE_END == mode) {
			BusOnlineApp.mBusOnlineApp.setTransitEndLocationInfo(selectLoc);
		}else if(TYPE_SELECT == mode) {
			BusOnlineApp.mBusOnlineApp.setSelectLocationInfo(selectLoc);
			
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}

		// 直接跳到换乘首页
		Class<?> targetClazz = MainActivity.class;
		TabHost tabHost = MainActivity.getTabHost();
		if(tabHost!= null && "traffic".equals(tabHost.getCurrentTabTag())) {
			targetClazz = TransitMainActivity.class;
		}
		final Intent intent = new Intent(TransitSearchPoiActivity.this, targetClazz);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Same routing as selectPoiItem for a LocationInfo that is already built; history rows and the
	 * current-location shortcut use it.
	 */
	private void selectLocation(LocationInfo selectLoc) {
		if(mode == TYPE_START) {
			BusOnlineApp.mBusOnlineApp.setTransitStartLocationInfo(selectLoc);
		}else if(TYPE_END == mode) {
			BusOnlineApp.mBusOnlineApp.setTransitEndLocationInfo(selectLoc);
		}else if(TYPE_SELECT == mode) {
			BusOnlineApp.mBusOnlineApp.setSelectLocationInfo(selectLoc);
			
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}

		// 直接跳到换乘首页
		Class<?> targetClazz = MainActivity.class;
		TabHost tabHost = MainActivity.getTabHost();
		if(tabHost!= null && "traffic".equals(tabHost.getCurrentTabTag())) {
			targetClazz = TransitMainActivity.class;
		}
		final Intent intent = new Intent(TransitSearchPoiActivity.this, targetClazz);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Starts an asynchronous keyword search limited to the user's selected city name. query is
	 * replaced before the request is sent, so onPoiSearched can match only this latest request.
	 */
	private void searchPoi(CharSequence cs) {
		String currentCity = CityManager.getInstance().getUserSelectedCity().name;
		query = new PoiSearch.Query(cs.toString(), "", currentCity);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Adds the hit to placeHistory and re-reads its list before notifying the adapter; the file is
	 * written later by onStop. With a null placeHistory only the notification happens.
	 */
	private void addToHistory(PoiItem item) {
		if (item == null) {
			return;
		}
		LocationInfo loc = new LocationInfo();
		loc.setCity(item.getCityName());
		loc.setName(item.getTitle());
		loc.setLatitude(item.getLatLonPoint().getLatitude());
		loc.setLongitude(item.getLatLonPoint().getLongitude());
		loc.setAddress(item.getAdName());

		if (placeHistory != null) {
			placeHistory.addLocationInfo(loc);
			historyItems = placeHistory.getLocationInfos();
		}
		historyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_textview:
			hideKeyboard();
			finish();
			break;
		case R.id.search_button: // 点击搜索事件
			// An empty box gets a toast and no request, so searchPoi never receives empty text
			// from here.
			if (TextUtils.isEmpty(searchEditText.getText())) {
				Toast.makeText(this, "输入不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}

			// Switches to the result pane (switcher child 1) before the response arrives, so the
			// list fills in place when onPoiSearched runs.
			autoListView.setVisibility(View.VISIBLE);
			viewSwitcher.setDisplayedChild(1);
			historyLabel.setText("搜索结果");

			searchPoi(searchEditText.getText());
			break;
		case R.id.clear_image: // 清空搜索框
			// The empty text fires SearchTextWatcher, which restores the history view and hides
			// this icon.
			searchEditText.setText("");

			break;
		case R.id.current_loc_prefix: {
			hideKeyboard();
			// 找到当前当前位置，直接跳过去
			LocationInfo location = BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo();
			if (location != null) {
				// A new object is built so that marking it as current leaves the app's shared
				// current location untouched.
				currentLocInfo = new LocationInfo();
				currentLocInfo.setCity(location.getCity());
				currentLocInfo.setName(location.getName());
				currentLocInfo.setLatitude(location.getLatitude());
				currentLocInfo.setLongitude(location.getLongitude());
				currentLocInfo.setAddress(location.getAddress());
				
				currentLocInfo.setCurrent(true); // 标注是当前位置
				
				selectLocation(currentLocInfo);
			}else {
				Toast.makeText(this, "未定位到当前位置" + BusOnlineApp.getCurrentLocation().getLocationType(), Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case R.id.map_select_prefix: {
			// 地图选点
			Intent intent = new Intent(this, TransitSelectPoiMapActivity.class);
			// FLAG_ACTIVITY_FORWARD_RESULT makes the map picker answer this activity's own caller.
			// In TYPE_SELECT this activity then finishes, leaving the picker to deliver RESULT_OK
			// directly.
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra(SELECT_CAT_EXTRA, mode);
			startActivity(intent);

			if(mode == TYPE_SELECT) { // 返回给启动的调用程序
				finish();
			}

			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_transit_search_poi);
		Intent intent = getIntent();
		if (intent != null) {
			mode = intent.getIntExtra(SELECT_CAT_EXTRA, TYPE_START);
		}
		initViews();
		initLists();
		bindListeners();
		// The keyboard is forced up 500 ms after creation rather than at once.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// 延时弹出软键盘
				if(imManager == null) {
					imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				}
				imManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);  
			}
		}, 500);
	}

	private void initViews() {
		clearImage = (ImageView) findViewById(R.id.clear_image);
		searchButton = (Button) findViewById(R.id.search_button);
		backTextView = (TextView) findViewById(R.id.back_textview);
		historyLabel = (TextView) findViewById(R.id.search_history);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.frame_content);
		historyListView = (ListView) findViewById(R.id.cll_history_lv);
		autoListView = (ListView) findViewById(R.id.cll_auto_lv);
		searchEditText = (EditText) findViewById(R.id.search_editText);

		currentLocPrefix = (TextView) findViewById(R.id.current_loc_prefix);
		mapSelectPrefix = (TextView) findViewById(R.id.map_select_prefix);
		emptyHintView = (TextView) findViewById(R.id.search_emptyhint);
	}

	private void initLists() {
		autoListView.setEmptyView(findViewById(R.id.cll_lv_empty_indicator_2));
		historyListView.setEmptyView(findViewById(R.id.cll_lv_empty_indicator_1));
		// The footer is added here, before refreshHistory attaches the adapter in onResume, so it
		// sits right after the last history row.
		historyListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.apt_transist_clear_footer, historyListView, false));

		autoAdapter = new PoiSearchAdapter(this, poiItems);
		autoListView.setAdapter(autoAdapter);

		// Starts on the history pane (switcher child 0) with the result list hidden until text is
		// entered.
		autoListView.setVisibility(View.GONE);
		viewSwitcher.setDisplayedChild(0);
		historyLabel.setText("历史搜索");

		searchEditText.setHint(" 请输入地点");
	}

	/**
	 * A drawableId above 0 is drawn above the message; 0 or less removes any drawable.
	 */
	private void showEmptyHint(String message, int drawableId) {
		if(emptyHintView != null) {
			emptyHintView.setVisibility(View.VISIBLE);
			if(drawableId > 0) {
				emptyHintView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
			}else {
				emptyHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			emptyHintView.setText(message);
		}
	}
	
	private void hideEmptyHint() {
		if(emptyHintView != null) {
			emptyHintView.setVisibility(View.GONE);
		}
	}
	
	private void bindListeners() {
		clearImage.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		historyListView.setOnItemClickListener(this);
		autoListView.setOnItemClickListener(this);
		currentLocPrefix.setOnClickListener(this);
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));

		 mapSelectPrefix.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is rebuilt on every resume so that a city change made elsewhere takes effect
		// when the user comes back.
		refreshHistory();
	}
	
	/**
	 * Saves under userKey, the city code last loaded by refreshHistory, so each city keeps its own
	 * file; for a code 010 the name is 010_transit_place.dat.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// 将历史输入缓存起来
		AppUtils.saveCacheFile(this, userKey + "_transit_place.dat", placeHistory);
	}
	
	@Override
	protected void onDestroy() {
		poiSearch = null; // 销毁poi查询
		
		super.onDestroy();
	}
	
	/**
	 * When the selected city code differs from userKey, placeHistory is replaced by one filled
	 * from that code's cache file. A new adapter is then built on its list, and the list or the
	 * empty hint is shown depending on its size.
	 */
	private void refreshHistory() {
		if (placeHistory == null) {
			placeHistory = new TransistPlaceInputHistory();
		}
		String cityCode = CityManager.getInstance().getUserSelectedCityCode();
		if (!userKey.equals(cityCode)) {
			placeHistory = new TransistPlaceInputHistory();
			Object restoreObj = AppUtils.loadCacheFile(this, cityCode + "_transit_place.dat");
			// A missing file or an object of another type leaves the new history empty instead of
			// failing.
			if(restoreObj != null && restoreObj instanceof TransistPlaceInputHistory) {
				placeHistory.getLocationInfos().addAll(((TransistPlaceInputHistory)restoreObj).getLocationInfos());
			}
		}
		userKey = cityCode;

		historyItems = placeHistory.getLocationInfos();
		historyAdapter = new PoiHistoryAdapter(this, historyItems);
		historyListView.setAdapter(historyAdapter);
		
		if(historyItems != null) {
			if(historyItems.size() == 0) {
				historyListView.setVisibility(View.GONE);
				showEmptyHint(getString(R.string.hint_no_search_history), R.drawable.hint_nohistory);
				historyLabel.setText("");
			}else {
				hideEmptyHint();
				
				historyLabel.setText("历史搜索");
				historyListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideKeyboard();
		
		if (parent == autoListView) {
			// Positions map straight onto poiItems because the result list has no header or
			// footer.
			PoiItem item = poiItems.get(position);
			// Items lacking a city, title or point are refused here, before addToHistory and
			// selectPoiItem dereference the point.
			if (AppUtils.isEmptyString(item.getCityName()) || AppUtils.isEmptyString(item.getTitle()) || item.getLatLonPoint() == null) {
				Toast.makeText(this, "未获取到搜索结果位置信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// Recorded before selectPoiItem finishes the activity, so the following onStop writes
			// it to the cache file.
			addToHistory(item); // 保存输入历史
			
			selectPoiItem(item);
		} else {
			// With 3 history items, rows 0–2 are entries and row 3 is the footer, so a position
			// equal to the size means clear all.
			if (position == historyItems.size()) { // 最后一个，清空历史按钮
				// Empties the shared list in place; the cleared history reaches the file at the
				// next onStop.
				placeHistory.getLocationInfos().clear();
				historyAdapter.notifyDataSetChanged();
				
				historyListView.setVisibility(View.GONE);
				
				showEmptyHint(getString(R.string.hint_no_search_history), R.drawable.hint_nohistory);
				historyLabel.setText("");
			} else { // 搜索历史历条目选择
				selectLocation(historyItems.get(position));
			}
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A non-null result whose query is not the current one returns without touching the list.
		// A null result or null query falls through and ends with the list cleared.
		if (result != null && result.getQuery() != null && !result.getQuery().equals(query)) {
			return;
		}
		// Only rCode 1000 with a non-empty POI list fills the results; every other outcome empties
		// them, so rows from an earlier search never linger.
		if (rCode == 1000) {
			if (result != null && result.getPois() != null && result.getPois().size() > 0) {
				// A response for a query other than the latest one is ignored, so results
				// from an earlier keystroke never replace the newest ones.
				if (result.getQuery() != null && result.getQuery().equals(query)) {
					poiItems.clear();
					poiItems.addAll(result.getPois());

					autoAdapter.notifyDataSetChanged();
				} else {
					poiItems.clear();
					autoAdapter.notifyDataSetChanged();
				}
			} else {
				poiItems.clear();
				autoAdapter.notifyDataSetChanged();
			}
		} else {
			poiItems.clear();
			autoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	/**
	 * Drives the view on every edit: empty text goes back to history or the empty hint, and any
	 * other text shows the result pane and calls searchPoi. Each keystroke therefore sends its own
	 * request.
	 */
	class SearchTextWatcher implements TextWatcher {

		SearchTextWatcher(Context context) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {

				autoListView.setVisibility(View.GONE);
				viewSwitcher.setDisplayedChild(0);
				historyLabel.setText("历史搜索");
				clearImage.setVisibility(View.GONE);
				
				if(historyItems.size() == 0) {
					historyListView.setVisibility(View.GONE);
					showEmptyHint(getString(R.string.hint_no_search_history), R.drawable.hint_nohistory);
					historyLabel.setText("");
				}else {
					hideEmptyHint();
					
					historyLabel.setText("历史搜索");
					historyListView.setVisibility(View.VISIBLE);
				}
			} else {
				clearImage.setVisibility(View.VISIBLE);

				autoListView.setVisibility(View.VISIBLE);
				viewSwitcher.setDisplayedChild(1);
				historyLabel.setText("搜索结果");
				
				searchPoi(s);
			}
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// getCurrentFocus() returns null when nothing has focus; the resulting exception, like any
		// other here, is caught and ignored.
		try {
			if(imManager == null) {
				imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			}
			imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);  
		} catch (Exception e) {
		}
	}

	/**
	 * 处理空白处的点击事件，触发关闭键盘事件和事件下传
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press that starts outside the focused view hides the keyboard. The event is then
		// always passed to the window, and falls back to onTouchEvent when no view consumes it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (UiHelper.isTouchOutside(getCurrentFocus(), ev)) {
				hideKeyboard();
			}
		}
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}
}
