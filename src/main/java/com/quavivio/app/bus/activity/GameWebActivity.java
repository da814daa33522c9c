/*
 * Shows a web page taken from an Adver passed in the launching intent, and can lay a live
 * bus-arrival panel over it. onCreate sets up the views and the WebView, reads the adver, then
 * asks RequestService for nearby stations. The station answer chooses a station and a line from
 * the recent or favorite lines, then loads the page once through loadAdverPage. Each navigation is
 * rebuilt by buildAdverUrl, which adds the station code and name and may divert to login. When a
 * finished page repeats the first page's address, the panel shows and a Handler loop requests bus
 * tracks every 10 seconds to fill it.
 */
package com.quavivio.app.bus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.FavLine;
import com.quavivio.app.bus.bean.Favorite;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.webview.ReWebChomeClient;
import com.quavivio.app.bus.webview.ReWebViewClient;
import com.quavivio.app.bus.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives RequestService results through callback, which handles only responses whose messageid
 * matches the latest request id stored here.
 */
public class GameWebActivity extends ExActivity implements OnClickListener, RequestService.ResponseCallback {
	public static final String ADVER_EXTRA = "adver";

	/**
	 * Matched in onActivityResult so that only the login started by buildAdverUrl triggers a
	 * reload.
	 */
	private final int loginRequestCode = 100;

	private WebView webView = null;
	private ImageView backButton;
	protected LoadingDialog progressDialog;
	private LinearLayout busInfoLayout;
	private TextView busNameView;
	private TextView busDistanceView;
	private TextView busTimeView;

	private RequestService queryService;
	/**
	 * Both ids stay -1 until a request is sent; each new request overwrites its id, so a response
	 * to an older request no longer matches and is ignored.
	 */
	private int busTrackRequestId = -1;
	private int stationRequestId = -1;

	private BusStation selectedStation = null;

	private final int refreshIntervalMs = 10000; // 10秒

	/**
	 * Cleared the first time the arrive-soon dialog opens, so it appears at most once per activity
	 * instance.
	 */
	private boolean arriveSoonDialogPending = true;

	private Adver adver;
	private LatLng currentLatLng = null;

	/**
	 * Makes loadAdverPage run its body once, whether it is called after a failed location or after
	 * the station response.
	 */
	private boolean pendingLoad = true;
	/**
	 * True only after a nearby station matched a recent or favorite line; it gates both
	 * startRefresh and showBusInfo, and a non-i-bus line clears it again.
	 */
	private boolean hasStation = false;
	private final int nearbyRadius = 1500;
	private String lineId = "";
	private String lineName = "";

	/**
	 * These three drive isStationTooFar: it returns true once five readings in a row are at least
	 * 2000 m from the station.
	 */
	private final int distanceThreshold = 2000;
	private final int maxFarCount = 5;
	private int farCount = 0;

	/**
	 * Holds the query-stripped address of the first finished page; it is only ever set while
	 * empty, so it never changes afterwards.
	 */
	private String lastPageUrl = "";
	/**
	 * Set while the finished page equals the first page; onBackPressed then closes the activity
	 * instead of going back in history.
	 */
	private boolean pageLoopDetected = false;

	/**
	 * The last link intercepted, kept so that onActivityResult can rebuild and load it after a
	 * successful login.
	 */
	private String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_web);
		initViews();
		initWebView();
		// finish() inside readAdverFromIntent does not return from onCreate, so the callback is
		// still registered and the station query still sent.
		readAdverFromIntent();

		queryService = RequestService.getInstance(this);
		// Registered before the first query so that its result can reach callback.
		queryService.registerCallback(this);
		requestNearbyStations();
	}

	private void startRefresh() {
		// 定时去刷新
		if (hasStation && queryService != null && refreshHandler != null) {
			// remove first
			if (refreshHandler.hasMessages(0)) {
				refreshHandler.removeMessages(0);
			}
			refreshHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		startRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 清除所有的消息
		if (refreshHandler != null) {
			refreshHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (webView != null){
			webView.destroy();
		}
		super.onDestroy();
		if (queryService != null) {
			queryService.unregisterCallback(this);
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setFocusable(true);
		backButton.setOnClickListener(this);
		busInfoLayout = (LinearLayout) findViewById(R.id.busInfoLayout);
		busNameView = (TextView) findViewById(R.id.textViewBusName);
		busDistanceView = (TextView) findViewById(R.id.textViewBusDistance);
		busTimeView = (TextView) findViewById(R.id.textViewBusTime);
		// Hidden until showBusInfo finds a matched line.
		busInfoLayout.setVisibility(View.INVISIBLE);
	}

	@SuppressWarnings("deprecation")
	public void initWebView() {
		progressDialog = LoadingDialog.show(this, "", getString(R.string.loading), true, 30000, null);
		// 屏幕分辨率适应
		webView.setInitialScale(80);
		webView.setScrollbarFadingEnabled(true);
		// The loading dialog is handed to the chrome client, which receives the page's load
		// events.
		ReWebChomeClient chromeClient = new ReWebChomeClient(null, progressDialog);
		webView.setWebChromeClient(chromeClient);
		
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		// 这里是是设置界面初始化时的缩放比例问题.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ZoomDensity dentity = ZoomDensity.MEDIUM;
		// High density maps to FAR and low to CLOSE; medium and every other density, for example
		// xhdpi, keep MEDIUM.
		switch (metrics.densityDpi) {
		case (DisplayMetrics.DENSITY_HIGH):
			dentity = ZoomDensity.FAR;
			break;
		case (DisplayMetrics.DENSITY_MEDIUM):
			dentity = ZoomDensity.MEDIUM;
			break;
		case (DisplayMetrics.DENSITY_LOW):
			dentity = ZoomDensity.CLOSE;
			break;
		default:
			break;
		}
		webSettings.setDefaultZoom(dentity);
		webSettings.setRenderPriority(RenderPriority.HIGH);// 设置webView优先加载
		webSettings.setUseWideViewPort(true); // 此方法会自动识别HTML中的布局
		webSettings.setLoadWithOverviewMode(true);// 这里是网页首先加载整个页面
		webSettings.setJavaScriptEnabled(true);// 启便用JS
		webSettings.setAllowFileAccess(true);// 设置是否运行访问文件
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持JS自动打开新的window
		webSettings.setLoadsImagesAutomatically(true);// 自动加载图片
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// tel: links go to the dialer instead of being loaded.
				if (url.startsWith("tel:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				// Recorded before the URL is rebuilt so that a login detour inside buildAdverUrl
				// can replay this link later.
				currentUrl = url;

				// ////// 判断是否要跳转游戏界面.
				String buildUrl = buildAdverUrl(url);
				// Both branches return true, so the WebView never follows a link by itself. Every
				// other navigation goes through buildAdverUrl, and a null result drops it.
				if (buildUrl != null) {
					view.loadUrl(buildUrl);
					return true;
				} else {
					return true;
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				String curUrl = stripQuery(url);

				// The first finished page sets the reference address. A later page with the same
				// address shows the panel and blocks going back; any other page hides the panel.
				if (lastPageUrl.equals("")) {
					lastPageUrl = curUrl;
				} else if (lastPageUrl.equals(curUrl)) {
					pageLoopDetected = true;
					showBusInfo();
				} else {
					pageLoopDetected = false;
					hideBusInfo();
				}
			}
		});
	}
	
	/**
	 * Returns "" for null or empty input; otherwise it cuts the string at the first '?', or
	 * returns it unchanged if there is none.
	 */
	private String stripQuery(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				int pos = url.indexOf("?");
				url = url.substring(0, pos);
			}
		} else {
			url = "";
		}
		return url;
	}

	/**
	 * Returns null after a toast when the url is empty, and null when login is needed but missing;
	 * otherwise it returns the modified url with nbs and nbsname appended.
	 */
	private String buildAdverUrl(String url) {
		String loadUrl = null;

		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "数据为空,无法跳转界面", Toast.LENGTH_SHORT).show();
			return loadUrl;
		}
		String newUrl = ReWebViewClient.modifyUrl(url, true);
		
		String nbs = "";
		String nbsName = "";
		if (selectedStation != null) {
			nbs = selectedStation.code;
			nbsName = selectedStation.name;
		}
		// If either the station code or its name is missing, nbs becomes empty and nbsname takes
		// the user's selected city name.
		if (TextUtils.isEmpty(nbs) || TextUtils.isEmpty(nbsName)) {
			nbs = "";
			nbsName = CityManager.getInstance().getUserSelectedCity().name;
		}
		
		// 对参数做URL编码.
		try {
			// URLEncoder turns spaces into "+" and non-ASCII text such as Chinese names into %XX
			// UTF-8 escapes.
			nbs = URLEncoder.encode(nbs, "utf-8");
			nbsName = URLEncoder.encode(nbsName, "utf-8") ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		loadUrl = newUrl + "&nbs=" + nbs + "&nbsname=" + nbsName;

		// The check runs on the finished string, so a gmlogin=1 in the original link or one added
		// by modifyUrl both require login.
		if (loadUrl.contains("gmlogin=1")) {
			if (!AppUtils.isLoggedIn()) {
				Toast.makeText(this, R.string.no_login, Toast.LENGTH_SHORT).show();
				loadUrl = null;
				currentUrl = url;
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, loginRequestCode);
			}
		}
		return loadUrl;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key to onBackPressed so that WebView history is used before the activity
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Closes the activity when the repeated page is showing or the WebView has no history.
		if (!pageLoopDetected && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the result code that makes this reload; the url reloaded is the last one that
		// needed login, rebuilt with the station parameters.
		if (requestCode == loginRequestCode && resultCode == LoginActivity.RESULT_LOGIN_OK) {
			String url = buildAdverUrl(currentUrl);
			if (url != null) {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void readAdverFromIntent() {
		Intent intent = getIntent();
		
		if (intent != null && intent.hasExtra(ADVER_EXTRA)) {
			adver = (Adver)getIntent().getSerializableExtra(ADVER_EXTRA);
		}
		
		// With no adver or no jump URL there is nothing to show, so the activity closes.
		if (adver == null || TextUtils.isEmpty(adver.adverJpumpUrl)) {
			finish();
		}
	}

	private void loadAdverPage() {
		if (pendingLoad) {
			// Cleared before the checks, so a second call does nothing even when the first one
			// ended in finish().
			pendingLoad = false;
			
			if (adver == null || TextUtils.isEmpty(adver.adverJpumpUrl)) {
				finish();
				return;
			}
			String url = buildAdverUrl(adver.adverJpumpUrl);
			if (url != null) {
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * Returns true exactly when currentLatLng holds the device's own fix. If latitude or longitude
	 * is 0, or the selected city's code differs and that city has coordinates, it uses the
	 * selected city's coordinates and returns false.
	 */
	private boolean updateCurrentLocation() {
		boolean located = false;

		City city = CityManager.getInstance().getUserSelectedCity();
		City cachedCity = CityManager.getInstance().getUserSelectedCity();
		double lat = BusOnlineApp.getCurrentLocation().getLatitude();
		double lng = BusOnlineApp.getCurrentLocation().getLongitude();

		if (lat == 0 || lng == 0) {
			lat = city.latitude;
			lng = city.longitude;
		} else {
			if (cachedCity == null || cachedCity.code == null) {
				located = true;
			} else {
				if (!cachedCity.code.equals(city.code) && city.latitude != 0 && city.longitude != 0) {
					// ===定位的城市跟选择的城市不一致,选择的不是定位的当前城市...
					lat = city.latitude;
					lng = city.longitude;
				} else {
					// 跟定位城市一致,定位到了.
					located = true;
				}
			}
		}
		currentLatLng = new LatLng(lat, lng);

		return located;
	}

	/**
	 * Sends the device position when the current line's line_type is 10, and the station's
	 * coordinates otherwise; the returned id is kept for callback.
	 */
	private void requestBusTrack(String lid, String code) {
		if (selectedStation != null) {
			double lat = BusOnlineApp.getCurrentLocation().getLatitude();
			double lng = BusOnlineApp.getCurrentLocation().getLongitude();

			if (BusOnlineApp.sCurrentBusLine.line_type != 10) {
				lat = selectedStation.lat;
				lng = selectedStation.lng;
			}
			busTrackRequestId = queryService.requestBusLinesById(hashCode(), lid, code, lat, lng);
		}
	}

	private void requestNearbyStations() {
		// Without a device fix no station query is sent; the panel stays hidden and the page loads
		// at once.
		if (!updateCurrentLocation()) {
			// 没有定位到位置直接加载广告页
			hasStation = false;
			hideBusInfo();
			loadAdverPage();
		} else {
			stationRequestId = queryService.queryNearbyStations(hashCode(), currentLatLng.latitude, currentLatLng.longitude, nearbyRadius, true);
		}
	}

	private void hideBusInfo() {
		busInfoLayout.setVisibility(View.INVISIBLE);
	}

	private void showBusInfo() {
		// 附近站点有匹配的线路才显示.
		if (hasStation) {
			// 开始定时刷新.
			startRefresh();
			busInfoLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(lineName)) {
				busNameView.setText(lineName);
			}
		} else {
			busInfoLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void callback(Response response) {
		// Dispatches on request type and the latest stored id; every other response is dropped.
		if (response.requestType == 1017 && busTrackRequestId == response.messageid) {
			handleBusTrackResponse(response);
		} else if (response.requestType == 1007 && stationRequestId == response.messageid) {
			handleStationResponse(response);
		}
	}

	private void handleStationResponse(Response response) {
		// Reset first, so an error, missing data or an empty list leaves the panel hidden.
		hasStation = false;
		if (response != null && response.success && response.data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<BusStation> stations = (ArrayList<BusStation>) response.data;
			if (stations != null && stations.size() > 0) {
				// matchLatestLines sets selectedStation back to null at its start, so this first
				// station stays only through a match; with no match buildAdverUrl falls back to
				// the city name.
				selectedStation = stations.get(0); // 设置selectedStation.
				// 附近公交存在, 然后去寻找最近浏览过的公交线路是不是在这个公交站.
				if (matchLatestLines(stations)) {
					hasStation = true;
				} else if (matchFavoriteLines(stations)) {
					// 最近浏览过的公交线路没有在这个公交站找到. 然后去寻找收藏过的线路是不是在这个公交站点.
					hasStation = true;
				}
			}
		}

		// 根据是否需要定时器去刷新数据来决定是否显示下方提示框内容.
		if (hasStation) {
			showBusInfo();
		} else {
			hideBusInfo();
		}
		// 附近公交是不存在最近查看过的线路查询到, 还是出错异常, 都需要加载网页.
		loadAdverPage();
	}

	// 返回true, 最近使用的线路在这个公交中找到.
	// false, 最近使用的线路在这个公交找不到, 然后去寻找收藏过的线路.
	private boolean matchLatestLines(ArrayList<BusStation> stations) {
		// The outer loop follows the recent-lines order, so the earliest recent line whose saved
		// station code equals any nearby station code wins and fills lineId, lineName and
		// selectedStation.
		boolean hasLine = false;
		selectedStation = null;
		List<BusLine> latest10 = BusOnlineApp.latest10Buslines;
		for (int i = 0; i < latest10.size(); i++) {
			BusLine latestBusLine = latest10.get(i);
			if (latestBusLine == null) {
				continue;
			}
			for (int j = 0; j < stations.size(); j++) {
				BusStation newStation = stations.get(j);
				if (newStation == null || AppUtils.isBlankOrNullString(newStation.code)) {
					continue;
				}

				BusStation stationI = latestBusLine.selectedBusStation;
				if (stationI != null && newStation.code.equals(stationI.code)) {
					hasLine = true;
					lineId = latestBusLine.line_id;
					lineName = latestBusLine.line_name;
					selectedStation = newStation;
					break;
				}
			}

			if (hasLine) {
				break;
			}
		}

		return hasLine;
	}

	/**
	 * The outer loop here runs over stations, so the earliest station in the response wins and the
	 * favorites are checked against it; the first FavLine whose referStationCode matches returns
	 * at once.
	 */
	private boolean matchFavoriteLines(ArrayList<BusStation> stations) {
		boolean hasLine = false;
		List<Favorite> mFavs = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());

		Favorite fav;
		ArrayList<FavLine> lines;
		for (int i = 0; i < stations.size(); i++) {
			BusStation nearbyStation = stations.get(i);
			if (nearbyStation == null || AppUtils.isBlankOrNullString(nearbyStation.code)) {
				continue;
			}
			for (int j = 0; j < mFavs.size(); j++) {
				fav = mFavs.get(j);
				if (fav == null || fav.lines == null) {
					continue;
				}

				lines = fav.lines;
				for (int k = 0; k < lines.size(); k++) {
					FavLine line = lines.get(k);

					if (nearbyStation.code.equals(line.referStationCode)) {
						hasLine = true;
						lineId = line.sublineID;
						lineName = line.name;
						selectedStation = nearbyStation;
						return hasLine;
					}
				}
			}
		}
		return hasLine;
	}

	private void handleBusTrackResponse(Response response) {
		if (response != null && response.success) {
			CarTrackData carTrackData = (CarTrackData) response.data;
			// 服务器返回的数据可能为空, 需要判空.
			if (carTrackData != null) {
				// 获取公交线路之后, 更新selectedStation.
				if (carTrackData.refBusStation != null) {
					selectedStation = carTrackData.refBusStation;
				}

				BusLine line = carTrackData.line;

				if (line != null) {
					// For a line with isibus 0 the refresh chain stops and hasStation turns false,
					// so neither startRefresh nor showBusInfo can bring the panel back.
					if (line.isibus == 0) {
						// 非i-bus线路
						refreshHandler.removeCallbacksAndMessages(null);
						hasStation = false;
						hideBusInfo();
					} else {
						// 显示公交名字
						StringBuffer nameSb = new StringBuffer();
						// For example, line_name "12" with originalName "5" gives "12(原5)".
						nameSb.append(line.line_name);
						if (!AppUtils.isBlankString(line.originalName)) {
							nameSb.append("(原");
							nameSb.append(line.originalName);
							nameSb.append(")");
						}
						lineName = nameSb.toString();
						busNameView.setText(lineName);

						ArrayList<Car> carList = carTrackData.busCarList;
						if (carList != null) {
							// 从列表头部去掉已经驶过参考站的车辆 (进站的车辆不去掉，后面的逻辑会展示到站)
							Car currentCar = null;
							// Removes cars from the head of the list until one has diff above 0,
							// or diff 0 with staticinRefState 1. For example, diffs [-1, 0 with
							// state 2, 2] lose the first two entries.
							while (carList.size() > 0) {
								currentCar = carList.get(0);
								if (currentCar.diff > 0) {
									break;
								} else if (currentCar.diff == 0) {
									if (currentCar.staticinRefState == 1) {
										break;
									}
								}
								carList.remove(0);
							}

							if (carList.size() > 0) {
								String remainDistance = "";
								String remainTime = "";
								currentCar = carList.get(0);
								if (currentCar != null) {
									// diff 0 with state 1 shows "arrived". diff 1 with state 2 and
									// a wait under 60 shows the distance, "arrive soon" and the
									// one-time dialog. Every other case shows the wait in minutes
									// and "N站".
									if (currentCar.diff == 0 && currentCar.staticinRefState == 1) {
										remainTime = "";
										remainDistance = getResources().getString(R.string.bus_arrived);
									} else if (currentCar.diff == 1 && currentCar.staticinRefState == 2) {
										if (currentCar.waittime < 60L) {
											// 等待时间很短，即将到站
											remainDistance = AppUtils.formatDistance(currentCar.distance);
											remainTime = getResources().getString(R.string.bus_arrive_soon);
											showArriveSoonDialog();
										} else {
											remainTime = AppUtils.formatMinutes(currentCar.waittime);
											remainDistance = currentCar.diff + "站";
										}
									} else {
										remainTime = AppUtils.formatMinutes(currentCar.waittime);
										remainDistance = currentCar.diff + "站";
									}
									busDistanceView.setText(remainDistance);
									busTimeView.setText(remainTime);
								}
							} else {
								// 过滤后车辆列表为空
								int timeCompare;
								int startTime = AppUtils.getStationDuration(line, BusOnlineApp.sCurrentStationRef);
								// Results 0 and 1 map to statuses -1 and -2; any other result maps
								// to -3.
								timeCompare = AppUtils.checkTimeRanges(line.serviceTime, startTime, line.systime);
								if (timeCompare == 0) {
									showBusStatus(-1, null);
								} else if (timeCompare == 1) {
									showBusStatus(-2, null);
								} else {
									// 运营时间未开始
									showBusStatus(-3, null);
								}
							}

						} else {
							// Exception 公交回传carlist不存在
							showBusStatus(-6, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a status code to a string resource, with any unknown code such as -6 using other_error.
	 * A non-empty value replaces that text, and the time view is always cleared.
	 */
	private void showBusStatus(int status, String value) {
		int text;
		switch (status) {
		case -5:
			text = R.string.bus_net_error;
			break;
		case -4:
			text = R.string.bus_no_realtime;
			break;
		case -3:
			text = R.string.bus_not_started;
			break;
		case -2:
			text = R.string.bus_last_passed;
			break;
		case -1:
			text = R.string.waiting_bus_departure;
			break;
		default:
			text = R.string.other_error;
		}
		if (!TextUtils.isEmpty(value)) {
			busDistanceView.setText(value);
		} else {
			busDistanceView.setText(text);
		}
		busTimeView.setText("");
	}

	private boolean isStationTooFar() {
		// Leaves farCount unchanged and returns false when there is no device fix or no station.
		// Otherwise a distance of 2000 m or more adds one and a shorter distance resets the count;
		// the fifth far reading in a row returns true and resets the count to 0.
		if (updateCurrentLocation() && selectedStation != null) {
			LatLng busStationLatLng = new LatLng(selectedStation.lat, selectedStation.lng);

			float dis = AMapUtils.calculateLineDistance(busStationLatLng, currentLatLng);

			if (dis >= distanceThreshold) {
				farCount++;
			} else {
				farCount = 0;
			}

			if (farCount >= maxFarCount) {
				farCount = 0;
				return true;
			}
		}
		return false;
	}

	// 定时更新数据, 去刷新数据.
	private final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each message 0 sends one track request and schedules the next in 10000 ms. With no
			// station or no lineId nothing is rescheduled, so the chain ends.
			if (msg.what == 0 && selectedStation != null && !TextUtils.isEmpty(lineId)) {
				requestBusTrack(lineId, selectedStation.id);
				refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
			}
		}
	};

	private void showArriveSoonDialog() {
		if (!arriveSoonDialogPending) {
			return;
		}

		// Cleared before the dialog is built, so later responses that are still "arrive soon" do
		// not open another one.
		arriveSoonDialogPending = false;

		Dialog dialog = new Dialog(this, R.style.add_dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.dialog_game_bus_arrive_soon, null);
		dialog.setContentView(contentView);

		dialog.show();

		View imageViewOk = contentView.findViewById(R.id.imageViewOk);
		imageViewOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
