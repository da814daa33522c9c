/*
 * Acts as the application delegate that Tinker runs in place of a plain Application.
 * onBaseContextAttached installs multidex and the Tinker patch machinery, then onCreate captures
 * the Application context and sets up preferences, screen size, crash reporting, logging, carrier,
 * arrival-alarm mode, the API client, the saved user and Mars. Most shared state lives in public
 * static fields that screens read and write directly, so mApp and anything built from it are
 * usable only after onCreate has run. The user is kept as Gson JSON under "user_info", and
 * location fixes flow through setCurrentLocation to the listeners registered by integer id.
 */
package com.quavivio.app.bus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.route.BusPath;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.BusLineOffStationAlarm;
import com.quavivio.app.bus.bean.BusPathInfo;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.FavBus;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bootstrap.TinkerManager;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.util.AppInitHelper;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.UrlUtils;
import com.quavivio.app.update.GoomeUpdateInfo;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.BaseEvent;
import com.tencent.mars.Mars;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusOnlineApp extends DefaultApplicationLike {
	private static final String TAG = BusOnlineApp.class.getSimpleName();
	
	public static Context mApp;//android系统上下文
	public static BusOnlineApp mBusOnlineApp;
	public static CachedBusOnlineAPIClient mApiClient;
	public static String IP;
	
	public static ArrayList<Adver> advers;//广告列表
	
	public static boolean isExit = false;//关于界面
	public static boolean isHiden = false;//首页面
	public static boolean isQueryHiden = false;//查询页面
	public static boolean isOftenHiden = false;//收藏页面
	public static boolean isExit_station = false;//公交详情页面
	
	public static int sWidth;//手机分辨率横向像素值
	public static int sHeight;//手机分辨率纵向像素值
	public static int sHeightAdverlisting;//首页广告高度
	public static int netProvider;//网络运营商，1-移动，2-联通，3-电信，4-其他
	public static GoomeUpdateInfo sUpdateInfo;//升级检测信息
	
	public static int w;
	public static int h;
	public static int DENSITY = 480;
	
	public static boolean isInitCitys = false;//初始化城市比较成功与否
	
	public static String serverTemp;//与服务器协商的临时标识
	public static User user;//用户信息
	public static HashMap<String, FavBus> favBuses = new HashMap<String,FavBus>();//收藏的公交线路
	public static HashMap<String, Integer> favLineTypes = new HashMap<String, Integer>();//收藏线路的所对应的公交类型

	/**
	 * Starts as an empty BusLine rather than null, so readers get an object before any line is
	 * chosen.
	 */
	public static BusLine sCurrentBusLine = new BusLine();//默认当前的线路
	public static ArrayList<BusLine> latest10Buslines = new ArrayList<BusLine>();//最近查询的10条公交的信息
	
	public static BusStation sCurrentStationRef = new BusStation();//默认当前公交站的参照站
	
	public final static int ALARM_DIST = 1;//默认报站闹钟，按距离
	public final static int ALARM_TIME = 2;//默认报站闹钟，按时间
	public static int alarmType = ALARM_DIST;//默认报站类型，按距离
	public static int alarmDist = 0;//默认距离步数
	public static int alarmTime = 0;//默认时间步数
	
	public static ArrayList<BusStation> nearByBusStationsList = new ArrayList<BusStation>();//公交附近的站点集合
	public static BusStation sSelectedStationLocation;//在线公交地图上被点击的站点，可作为起点站或终点站
	private static AMapLocation currentLocation;//当前位置
	
	public static ArrayList<Activity> activities = new ArrayList<Activity>();//activity容器
	
	private static long iAppStartTime;//app启动时间
	public static boolean isCollectStopRefresh = false;//是否停止更新公交收藏
	
	public static ArrayList<BusLineOffStationAlarm> offStationAlarmList = new ArrayList<BusLineOffStationAlarm>();//离站提醒任务列表
	
	/**
	 * Initialised when the class loads, so before the first fix it measures from class-load time.
	 */
	public static long lastGpsLocationTime = System.currentTimeMillis();//最近一次的定位成功时间
	public static boolean lastGpsLocationTimeGpsIsOpen = true;
	public static AMapLocation lastGpsLocation = null;//关闭GPS之前最后一次定位的坐标值。
	
	public static HashMap<String,String> topicLocNetUrlMap = new HashMap<String,String>();//用于推送时，地铁和高铁对于url的映射。
	public static HashMap<String,String> topicLocNetIdMap = new HashMap<String,String>();//用于推送时，地铁和高铁对于lineid的映射。

	/**
	 * Serialises the current static user to the "user_info" key that initUser and getUser read
	 * back; a null user is written as the JSON text null, which those readers turn into a fresh
	 * User.
	 */
	public static void saveUser(){
		Gson gson = new Gson();
		String userInfo = gson.toJson(BusOnlineApp.user, User.class);
		PrefUtils.putString("user_info", userInfo);
	}

	/**
	 * Shared across calls; registerConn creates and registers it only while it is null.
	 */
	private static BaseEvent.ConnectionReceiver connReceiver = null;

	
    /**
     * Listens for CONNECTIVITY_ACTION through the receiver class from Mars; it uses mApp, so it
     * must run after onCreate, and repeated calls do nothing once the receiver exists.
     */
    public static void registerConn(){
        if(connReceiver == null){
            connReceiver = new BaseEvent.ConnectionReceiver();
            IntentFilter mWifiStateFilter = new IntentFilter();
            mWifiStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mApp.registerReceiver(connReceiver, mWifiStateFilter);
        }
    }
    
    /**
     * Called from onTerminate before mApp is cleared, because unregistering needs the context.
     */
    public static void unregisterConn(){
        if(connReceiver != null){
            mApp.unregisterReceiver(connReceiver);
        }
    }
	
	/**
	 * Per-instance state, reached by other code through the static mBusOnlineApp set in onCreate.
	 */
	private LocationInfo mCurrentLocationInfo = null;//当前位置
	private LocationInfo mTransitStartLocationInfo;//换乘方案起点
	private LocationInfo mTransitEndLocationInfo;//换乘方案终点
	private LocationInfo mSelectLocationInfo;//当前选中的位置信息
	
	public LocationInfo getCurrentLocationInfo() {
		return mCurrentLocationInfo;
	}

	public void setCurrentLocationInfo(LocationInfo info) {
		this.mCurrentLocationInfo = info;
	}
	
	public LocationInfo getTransitStartLocationInfo() {
		return mTransitStartLocationInfo;
	}
	
	public void setTransitStartLocationInfo(LocationInfo mTransitStartLocationInfo) {
		this.mTransitStartLocationInfo = mTransitStartLocationInfo;
	}
	
	public LocationInfo getTransitEndLocationInfo() {
		return mTransitEndLocationInfo;
	}

	public void setTransitEndLocationInfo(LocationInfo mTransitEndLocationInfo) {
		this.mTransitEndLocationInfo = mTransitEndLocationInfo;
	}
	
	public void setSelectLocationInfo(LocationInfo info) {
		mSelectLocationInfo = info;
	}

	public LocationInfo getSelectLocationInfo() {
		return mSelectLocationInfo;
	}

	//公交路线
	private BusPath mSelectedRouteLine;
	/**
	 * Stays null until setListTransitRouteLine is called.
	 */
	private List<BusPathInfo> mListTransitRouteLine = null;
	
	public BusPath getSelectedRoutline() {
		return mSelectedRouteLine;
	}

	public void setSelectedRoutline(BusPath route) {
		this.mSelectedRouteLine = route;
	}

	public List<BusPathInfo> getListTransitRouteLine() {
		return mListTransitRouteLine;
	}

	public void setListTransitRouteLine(List<BusPathInfo> list) {
		this.mListTransitRouteLine = list;
	}
	
	/**
	 * Called by setCurrentLocation for each registered listener, and only when the new fix has a
	 * nonzero latitude or longitude.
	 */
	public interface LocationChangeListener {
		public void onLocationChanged(AMapLocation location);
	}
	
	private static AppConfig config;

	/**
	 * Creates a default AppConfig on first use, so this never returns null, even after
	 * setAppConfig(null).
	 */
	public static AppConfig getAppConfig() {
		if (config == null) {
            config = new AppConfig();
        }
		return config;
	}

	/**
	 * Null is accepted and makes the next getAppConfig build a default; a non-null config also
	 * pushes its log level into AppLogger.
	 */
	public static void setAppConfig(AppConfig appConfig) {
		config = appConfig;
		if (config != null) {
			AppLogger.getInstance().setLogLevel(config.getLogLevel());
		}
	}

	public BusOnlineApp(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
	                    long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onBaseContextAttached(Context base) {
		super.onBaseContextAttached(base);
		MultiDex.install(base);
		TinkerManager.setApplicationLike(this);

		TinkerManager.setUpUncaughtHandler();

		TinkerManager.setUpgradeRetryEnable(true);

		TinkerManager.installWithListeners(this);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
		getApplication().registerActivityLifecycleCallbacks(callback);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// mApp must be set before the helpers below, since PrefUtils, the alarm setup and the
		// client all take it.
		mApp = getApplication();
		mBusOnlineApp = this;
		AppInitHelper.getInstance().init(mApp);
		// Must come before initWidthAndHeight and initUser, which both read or write preferences
		// through PrefUtils.
		PrefUtils.init(mApp);//初始化SharedPreference
		initWidthAndHeight();//屏幕及密度处理
        
		// Stops MobclickAgent from collecting uncaught exceptions; crash reporting is set up on
		// the next lines.
		MobclickAgent.setCatchUncaughtExceptions(false);
		CrashReport.initCrashReport(mApp, "YOUR_BUGLY_APP_ID", false);
		CrashReport.setUserId(UrlUtils.getUserId(mApp));
        AppLogger.getInstance().init(mApp);

		// Used only to label the log entry if the API client fails to build.
		String processName = getCurProcessName(mApp);
		
		initNetProvider();//初始运营商
		initOffStationAlarm();//初始报站模式
		initClient(processName);//初始化client
		initUser();//初始化用户
		Mars.init(mApp, new Handler(Looper.getMainLooper()));//初始化Mars
	}
	
	
	/**
	 * On failure the error is logged with code 10201 and mApiClient keeps its previous value,
	 * which is null on a fresh start.
	 */
	private void initClient(String currentProcessName) {
		try {
			mApiClient = new CachedBusOnlineAPIClient(mApp);
		} catch (Exception e) {
			AppLogger.getInstance().log(TAG, "ProcessName " + currentProcessName + "exception:" + AppUtils.stackTraceToString(e), 10201);
		}
	}
	
	
	/**
	 * Reads the "setting" preferences; the time flag takes priority when both flags are set, and
	 * the stored ints are indexes into the step arrays, 2 by default.
	 */
	private void initOffStationAlarm(){
		SharedPreferences sp = mApp.getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean timeChecked = sp.getBoolean("alarm_time_checked", false);
		boolean distanceChecked = sp.getBoolean("alarm_distance_checked", false);
		
		if (timeChecked) {
			BusOnlineApp.alarmType = BusOnlineApp.ALARM_TIME;
			// Only alarmTime is set in this mode; alarmDist keeps its earlier value, 0 at start.
			BusOnlineApp.alarmTime = BusConstants.alternateSteps[sp.getInt("alarm_time", 2)];
		} else if (distanceChecked) {
			BusOnlineApp.alarmDist = BusConstants.defaultSteps[sp.getInt("alarm_distance", 2)];
			BusOnlineApp.alarmType = BusOnlineApp.ALARM_DIST;
		} else {
			// default setting
			BusOnlineApp.alarmDist = BusConstants.defaultSteps[2];
			BusOnlineApp.alarmType = BusOnlineApp.ALARM_DIST;
			
			// Writing alarm_distance_checked sends the next launch into the distance branch, with
			// alarm_distance saved as index 2.
			sp.edit().putBoolean("alarm_distance_checked", true).apply();
			sp.edit().putInt("alarm_distance", 2).apply();
		}
	}
	
	/**
	 * 初始化user
	 */
	private void initUser() {
		// An absent key yields "", which Gson parses to null; null, a blank ticket or any parse
		// error all lead to a new empty User, so only users holding a ticket survive a restart.
		try {
			Gson gson = new Gson();
			User userInPref = gson.fromJson(PrefUtils.getString("user_info", ""), User.class);
			if(userInPref == null || AppUtils.isBlankString(userInPref.getTicket())){
				user = new User();
			} else {
				user = userInPref;
			}
		} catch (Exception e) {
			user = new User();
		}
	}
	
	/**
	 * 初始化宽和高
	 */
	private void initWidthAndHeight() {
		// Real metrics are cached in preferences so a later start without metrics can fall back to
		// them, or to 1080x1920 if nothing was saved.
		if (getApplication() != null && getApplication().getResources() != null
				&& getApplication().getResources().getDisplayMetrics() != null) {
			sWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
			sHeight = getApplication().getResources().getDisplayMetrics().heightPixels;
			PrefUtils.putInt("phone_width", sWidth);
			PrefUtils.putInt("phone_height", sHeight);
		} else {
			sWidth = PrefUtils.getInt("phone_width", 1080);
			sHeight = PrefUtils.getInt("phone_height", 1920);
		}
		// The banner is 5/32 of the width using integer division, e.g. 1080 * 5 = 5400, and 5400 /
		// 32 = 168.
		sHeightAdverlisting = (int) (sWidth * 5 / 32);

	}
	
	/**
	 *  获取netProvider
	 */
	private void initNetProvider() {
		
		// Maps the SIM operator string to the netProvider codes; any unmatched value, including an
		// empty string, gives 4.
		TelephonyManager TelephonyMgr = (TelephonyManager) mApp .getSystemService(Context.TELEPHONY_SERVICE);
        String szImsi = TelephonyMgr.getSimOperator();
        if ("46000".equals(szImsi) || "46002".equals(szImsi) || "46007".equals(szImsi)) {
                netProvider = 1;// 中国移动
        } else if ("46001".equals(szImsi) || "46006".equals(szImsi)) {
                netProvider = 2;// 中国联通
        } else if ("46003".equals(szImsi) || "46005".equals(szImsi)) {
                netProvider = 3;// 中国电信
        } else {
                netProvider = 4;
        }
        
	}
	
	/**
	 * Applies the same rules as initUser when user is null; every branch assigns a User, so this
	 * never returns null.
	 */
	public static User getUser(){
		if (user == null) {
			try {
				Gson gson = new Gson();
				User userInPref = gson.fromJson(PrefUtils.getString("user_info", ""), User.class);
				if (userInPref == null || AppUtils.isBlankString(userInPref.getTicket())) {
					user = new User();
				} else {
					user = userInPref;
				}
			} catch (Exception e) {
				user = new User();
			}
		}
		return user;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterConn();
		// Cleared after unregisterConn, which still needs the context.
		mApp = null;
	}
	
	/**
	 * Finds this process by matching its pid against the running processes; returns null if there
	 * is no match or if the lookup throws.
	 */
	private String getCurProcessName(Context cxt) {  
        try {  
           int pid = android.os.Process.myPid();  
           ActivityManager mActivityManager = (ActivityManager) cxt  
                   .getSystemService(Context.ACTIVITY_SERVICE);  
           for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager  
                  .getRunningAppProcesses()) {  
              if (appProcess.pid == pid) {  
                return appProcess.processName;  
              }  
           }  
        } catch (Exception e) {  
           e.printStackTrace();  
        }  
        return null;  
    }  


	/**
	 * 返回当前位置(若还没有定位到则会返回一个经纬度为0的AMapLocation)
	 */
	public static AMapLocation getCurrentLocation() {
		// The placeholder is built fresh on each call and is not stored; location type -1 lets
		// callers tell it from a real fix.
		AMapLocation location;
		if (null == currentLocation) {
			location = new AMapLocation("null");
			location.setLatitude(0);
			location.setLongitude(0);
			location.setLocationType(-1);//设置定位类型为"无效定位"
		} else {
			location = currentLocation;
		}

		return location;
	}
	
	public static BusStation getSelectedStationLocation() {
		// Created lazily so callers always get a station, empty until one is set.
		if (null == sSelectedStationLocation) {
			sSelectedStationLocation = new BusStation();
		}
		return sSelectedStationLocation;
	}
	
	public static void setSelectedStationLocation(BusStation sSelectedStationLocation) {
		BusOnlineApp.sSelectedStationLocation = sSelectedStationLocation;
	}

	/**
	 * Every fix is stored, even (0,0), but listeners are told only about nonzero ones, in HashMap
	 * iteration order rather than registration order.
	 */
	public static void setCurrentLocation(AMapLocation currentLocation) {
		BusOnlineApp.currentLocation = currentLocation;
		//当前位置经纬度不为0时通知所有监听者
		if(0 != currentLocation.getLatitude() || 0 != currentLocation.getLongitude()){
			for(Map.Entry<Integer, LocationChangeListener> item:locationListeners.entrySet()){
				item.getValue().onLocationChanged(currentLocation);
			}
		}
	}
	

	
	/**
	 * Keeps a most-recent-first list matched by line_id: a known line moves to index 0 with the
	 * size unchanged, and a new one is inserted at index 0 after the last entry is dropped when
	 * there are already ten. For example, with ten entries a new line evicts index 9 and the size
	 * stays 10. The selected station is always written onto mBusLine, even when it is null.
	 */
	public static void addLatestBusline(BusLine mBusLine, BusStation selectedStation) {
		if (mBusLine == null) {
			return;
		}
		
		boolean isExist = false;//表示选中的公交是否已在列表中
		mBusLine.selectedBusStation = selectedStation;
		for(int i=0;i<latest10Buslines.size();i++) {
			
			if(latest10Buslines.get(i).line_id.equals(mBusLine.line_id)) {
				isExist = true;
				//如果已经存在则更新列表中的位置
				latest10Buslines.remove(i);
				latest10Buslines.add(0, mBusLine);
				break;
			}
		}
		//新出现的公交
		if(!isExist) {
			if(latest10Buslines.size()>=10) {
				latest10Buslines.remove(latest10Buslines.size()-1);
			}
			latest10Buslines.add(0, mBusLine);
		}
	}
	
	public static void setAppStartTime(long iTime) {
		iAppStartTime = iTime;
	}
	
	public static long getAppStartTime() {
		// A value of zero or below counts as unset, so the first read stamps the current time.
		if (iAppStartTime <= 0) {
			iAppStartTime = System.currentTimeMillis();
		}
		return iAppStartTime;
	}
	
	/**
	 * Class-synchronised merge: a null argument is ignored, an empty incoming ticket keeps the old
	 * one, and missing Taobao info is copied from the old user. The passed object itself is
	 * changed and becomes the static user. Nothing is written to preferences; saveUser does that.
	 */
	public synchronized static void updateUserInfo(User user) {
		if (user != null) {
			if (BusOnlineApp.user != null) {
				if (!TextUtils.isEmpty(BusOnlineApp.user.getTicket())
						&& TextUtils.isEmpty(user.getTicket())) {
					user.setTicket(BusOnlineApp.user.getTicket());
				}

				if (user.getTaobaoInfo() == null) {
					user.setTaobaoInfo(BusOnlineApp.user.getTaobaoInfo());
				}

			}
			BusOnlineApp.user = user;
		}
	}
	
	/**
	 * Keyed by caller id, so registering an id again replaces its earlier listener.
	 */
	private static HashMap<Integer, LocationChangeListener> locationListeners = new HashMap<Integer, LocationChangeListener>();
	
	public static void registerLocationChangeListener(Integer id, LocationChangeListener listener) {
		locationListeners.put(id, listener);
	}
	
	public static void unregisterLocationChangeListener(Integer id) {
		// An unknown id is a no-op.
		if (locationListeners == null || !locationListeners.containsKey(id))
			return;
		locationListeners.remove(id);
	}
	
}
