/*
 * Keeps a location client running in a sticky background service and acts on every fix it reports.
 * LocationChangeListener passes each fix through switchLocationMode, stores it and a LocationInfo
 * on the application, checks the shared off-station alarm list, may open the check-in screen, and
 * uploads the position when the cell has changed or the user has moved far or long enough.
 * Cell-location changes and a location-request broadcast both restart locating through
 * startLocation. When an alarm station is within 500 m, showAlarm plays a ringtone, vibrates and
 * shows an overlay dialog. Dismissing that dialog stops the sound and the vibration.
 */
package com.quavivio.app.bus.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.ConnectivityChangedReceiver;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.ClockCheckInActivity;
import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.bean.BusLineOffStationAlarm;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.util.MediaState;
import com.quavivio.app.bus.util.AudioPlayer;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.amap.api.location.AMapLocationClientOption.AMapLocationMode.Battery_Saving;
import static com.amap.api.location.AMapLocationClientOption.AMapLocationMode.Device_Sensors;
import static com.amap.api.location.AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;

public class BusOnlineService extends Service{
	private LocationChangeListener locationListener = new LocationChangeListener();// 当前位置信息监听器
	public AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption;// 定位参数
	private GeocodeSearch geocodeSearch;// 当前位置反向地址编码
	private GeocodeListener geocodeListener = new GeocodeListener();
	private ConnectivityChangedReceiver connectivityReceiver;// 网络监听
	/**
	 * 2 * 60 * 1000 = 120000 ms; in high-accuracy mode, a non-GPS fix this long after the last GPS
	 * fix switches the client to battery saving.
	 */
	private static int GPS_TIMEOUT_MS = 2 * 60 * 1000; // 当gps不可用时，被动定位的时间
	/**
	 * In battery-saving mode, a fix at least 2000 m from BusOnlineApp.lastGpsLocation switches the
	 * client back to high accuracy.
	 */
	private static int DISTANCE_THRESHOLD_M = 2000; // 当距离离上次小于2km，使用被动定位
	public static final int LOCATION_INTERVAL_MS = 10 * 1000;
	/**
	 * False makes reverseGeocode store a placeholder LocationInfo built from the selected city;
	 * true sends an async query whose answer arrives in GeocodeListener.
	 */
	public static boolean useGeocodeAsync = false;
	private TelephonyManager telephonyManager;
	private CellLocationListener cellLocationListener;
	/**
	 * Time of the last accepted uploadIfMoved upload; together with lastUploadedLocation it
	 * throttles later uploads.
	 */
	private long lastUploadTime = 0;
	/**
	 * Minimum gap between cell-change uploads, measured against lastLogTime.
	 */
	private static final int UPLOAD_INTERVAL_MS = 60 * 1000;
	private AMapLocation lastUploadedLocation = null;
	private long lastLogTime = 0;
	/**
	 * currentCellId is set by CellLocationListener and cleared to 0 by the next fix, so 0 means no
	 * pending cell change; lastCellId holds the last change that was handled.
	 */
	private int lastCellId = 0;
	private int currentCellId = 0;
	private Vibrator vibrator;
	private AudioPlayer ringtonePlayer;
	private Dialog alarmDialog;

	/**
	 * Vibrator pattern of off/on pairs in ms, starting after 0 ms: three 3 s pulses separated by 2
	 * s pauses, 15 s in all; showAlarm passes repeat -1, so it plays once.
	 */
	private long[] vibratePattern = { 0, 3000, 2000, 3000, 2000, 3000, 2000 };
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only when started.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed; the intent is
		// never read, so a null restart intent is harmless.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The client exists before the cell listener, which may report (and start locating) at once.
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(locationListener);
		
		//获取基站位置变化
		try{
			cellLocationListener = new CellLocationListener();
			telephonyManager.listen(cellLocationListener,PhoneStateListener.LISTEN_CELL_LOCATION);
		}catch(SecurityException e){
			e.printStackTrace();
		}
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// The options come from app config; locating starts before the broadcast receivers are
		// registered.
		locationOption = createLocationOption();
		locationClient.setLocationOption(locationOption);
		startLocation();
		registerReceivers();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// LISTEN_NONE detaches the cell listener so telephony stops calling into a destroyed
		// service.
		if (telephonyManager != null && cellLocationListener != null) {
			telephonyManager.listen(cellLocationListener, PhoneStateListener.LISTEN_NONE);
		}
		if (locationClient != null) {
			// The client is stopped before it is destroyed.
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		unregisterReceivers();
		// After cleanup, the service asks to be started again; any failure is only printed.
		try{
			Intent startBusOnlineService = new Intent(this,BusOnlineService.class);
			startService(startBusOnlineService);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Also assigns the locationOption field as a side effect. Config accuracy 0 maps to
	 * Battery_Saving and 1 maps to Device_Sensors; any other value, such as 2 or -1, maps to
	 * Hight_Accuracy.
	 */
	private AMapLocationClientOption createLocationOption() {
		locationOption = new AMapLocationClientOption();
		locationOption.setGpsFirst(true);
		int mode = BusOnlineApp.getAppConfig().getAndroid_location_accuracy();
		// The initial value is overwritten by every branch below.
		AMapLocationClientOption.AMapLocationMode locationMode  = Battery_Saving;
		if (mode == 0) {
			locationMode = Battery_Saving;
		} else if (mode == 1) {
			locationMode = Device_Sensors;
		} else {
			locationMode = Hight_Accuracy;
		}
		locationOption.setLocationMode(locationMode);
		// 设置定位间隔
		locationOption.setInterval(BusOnlineApp.getAppConfig().getAndroid_location_interval());
		// 设置是否返回地址信息
		locationOption.setNeedAddress(true);
		// 设置是否让手机定位采用手机方向传感器
		locationOption.setSensorEnable(true);

		return locationOption;
	}
	
	/**
	 * Uses the fix time, falling back to the current time when getTime throws or returns 0. It
	 * converts milliseconds to whole seconds (12345 ms becomes 12 s) and uploads with busId 0.
	 */
	private void uploadCellLocation(AMapLocation location, int cellId) {
        long time = 0;
        try {
            time = location.getTime();
        } catch (Exception e) {}
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        uploadLocation(0,location.getLongitude(), location.getLatitude(), time / 1000L);
    }
	
	/**
	 * Records the new cell id: the base-station id for CDMA, the cid for GSM. Other cell types
	 * leave currentCellId unchanged. Every change restarts locating, so the next fix can act on
	 * the recorded id.
	 */
	public class CellLocationListener extends PhoneStateListener{

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			if(telephonyManager != null){
				if(location instanceof CdmaCellLocation){
					currentCellId = ((CdmaCellLocation)location).getBaseStationId();
				}else if(location instanceof GsmCellLocation){
					currentCellId = ((GsmCellLocation)location).getCid();
				}
			}
			startLocation();
		}
		
	}
	
	/**
	 * Appends the message and a CRLF to locationInfo.txt in a Quavivio folder on external storage,
	 * creating the folder when absent.
	 */
	private void writeLocationLog(String logMsg) {
        File root = Environment.getExternalStorageDirectory();
        FileWriter fw = null;
        try {
             File dir = new File(root.getAbsolutePath() + "/Quavivio");
             System.out.println("dir:" + dir);
              if (!dir.exists()){
                   dir.mkdirs();
              }
             File infoFile = new File(dir, "locationInfo.txt");
             fw = new FileWriter(infoFile, true);
             fw.append(logMsg);
             fw.append("\r\n");
             fw.flush();
             fw.close();
        } catch (IOException e) {
             e.printStackTrace();
        } finally {
             // The finally block closes the writer when append or flush throws before the explicit
             // close; a second close error is ignored.
             if (fw != null) {
                  try {
                       fw.close();
                  } catch (IOException e) {
                  }
             }
        }
   }
	
	/**
	 * Builds a multi-line text of type, latitude, longitude and time, adds speed for GPS fixes or
	 * the address for Wi-Fi fixes, and writes it to logcat at debug level.
	 */
	private void logLocation(AMapLocation location) {
        StringBuffer sb = new StringBuffer();
        sb.append("\n定位方式 : ");
        sb.append(location.getLocationType());
        sb.append("\n纬度 : ");
        sb.append(location.getLatitude());
        sb.append("\n经度 : ");
        sb.append(location.getLongitude());
        sb.append("\n时间: ");
        sb.append(location.getTime());
        if (location.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
           sb.append("\n速度 : ");
           sb.append(location.getSpeed());
        } else if (location.getLocationType() == AMapLocation.LOCATION_TYPE_WIFI) {
           sb.append("\n地址 : ");
           sb.append(location.getAddress());
        }

        try{
            Log.d("BusOnlineService", "BusOnlineService onReceiveLocation " + " " + sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Sends nothing when no NetworkMonitor exists or it reports no connection, so offline reports
	 * are dropped rather than queued.
	 */
	public void uploadLocation(int busId, double lon, double lat, long time) {
		if (NetworkMonitor.getInstance() == null || !NetworkMonitor.getInstance().isConnected())
			return;
        RequestService.getInstance(this).reportLocation(hashCode(),lon, lat, time);
    }
	
	/**
	 * The first fix always passes because lastUploadedLocation is null. Later fixes are skipped
	 * only when both the distance and the elapsed time are under the config thresholds, with time
	 * given in seconds. With 100 m and 60 s: 40 m after 30 s is skipped, 40 m after 70 s is sent,
	 * and 150 m after 10 s is sent.
	 */
	private void uploadIfMoved(AMapLocation location) {
		if (location != null) {
			long current = System.currentTimeMillis();
			if (lastUploadedLocation != null) {
				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				LatLng uploadLatlng = new LatLng(lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude());
				AppConfig appConfig = BusOnlineApp.getAppConfig();
				if ((int)(Math.abs(AMapUtils.calculateLineDistance(latlng, uploadLatlng)))
						< appConfig.getCommunity_upload_gps_interval_distance()
						&& current - lastUploadTime < appConfig.getCommunity_upload_gps_interval_time() * 1000)
					return;
			}
			// Fixes with latitude or longitude under 0.0001 in magnitude are rejected before the
			// timestamps change, so they do not reset the throttle.
			if (Math.abs(location.getLatitude()) < 0.0001 || Math.abs(location.getLongitude()) < 0.0001)
				return;
			lastUploadTime = current;

			lastUploadedLocation = location;
			RequestService.getInstance(this).uploadUserLocation(hashCode(),null, String.valueOf(location.getLatitude()), 
					String.valueOf(location.getLongitude()),
					CityManager.getInstance().getUserSelectedCityCode());
		}
	}
	
	/**
	 * Matches the full class name against at most 30 running services and returns false when the
	 * service is not among them.
	 */
	public static boolean isServiceRunning(String serviceName, Context context){
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final int serviceCount = 30;
        List<ActivityManager.RunningServiceInfo>serviceInfos = activityManager.getRunningServices(serviceCount);
        for(ActivityManager.RunningServiceInfo serviceInfo : serviceInfos){
            if(serviceName.equals(serviceInfo.service.getClassName()))
                return true;
        }
       return false;
    }
	
	/**
	 * The geocoder is created lazily with its listener, so reverseGeocode has a searcher once
	 * locating has started.
	 */
	private void startLocation() {
		// 初始化定位
		if (geocodeSearch == null) {
			geocodeSearch = new GeocodeSearch(BusOnlineService.this);
			geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
		}
		locationClient.startLocation();
	}
	
	/**
	 * Screen on/off and the location-request action all go to screenReceiver, which tells them
	 * apart by action.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		connectivityReceiver = new ConnectivityChangedReceiver();
		IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, connectivityFilter);

		IntentFilter requestFilter = new IntentFilter(RequestService.REQUEST_LOCATION_ACTION);
		registerReceiver(screenReceiver, requestFilter);
	}

	/**
	 * Each receiver is unregistered only if it was created, so a partial registration does not
	 * throw on a null receiver.
	 */
	private void unregisterReceivers() {
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}

		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
	}

	/**
	 * Screen on/off events are only printed; the request-location action restarts locating.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				System.out.println("screen off,stop locate");
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				System.out.println("screen on,start locate");
			} else if (RequestService.REQUEST_LOCATION_ACTION.equals(action)) {
				startLocation();

				if (geocodeSearch == null) {
					geocodeSearch = new GeocodeSearch(BusOnlineService.this);
					geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
				}

				if (locationClient != null ) {
					locationClient.startLocation();
				}
			}
		}
	};
	
	/**
	 * Runs only when the user is logged in and the auto-pop preference is on. The last check-in
	 * must be earlier and on another day, and the hour must have reached the configured begin time
	 * in seconds divided by 3600, so 28800 gives 8. The check-in screen then opens only if the
	 * join info exists, does not forbid check-in, shows no check-in today, and the fix is within
	 * game range of the check-in point.
	 */
	private void autoPopCheckIn(AMapLocation location) {
		if (location != null && AppUtils.isLoggedIn() && PrefUtils.getBoolean("checkin_auto_pop_control", false)) {
			long lastCheckInTime = PrefUtils.getLong("checkin_time", 0L);
			long now = System.currentTimeMillis();
			if (lastCheckInTime < now && !DateUtil.isSameDay(lastCheckInTime, now)
					&& DateUtil.isHourAtLeast(now, BusOnlineApp.getAppConfig().getGame_ontime_checkin_begin() / 3600 )) {
				GameJoinInfo info = AppUtils.loadGameJoinInfo(BusOnlineApp.mApp, BusOnlineApp.user.getUid());
				if (info != null && info.getForbid_checkin() == 0) {
					LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
					LatLng checkin = new LatLng(info.getLat(), info.getLng());
					if (info.getToday_checked() == 0
							&& AppUtils.isWithinGameRange(target, checkin)) {
						Intent intent = new Intent(BusOnlineApp.mApp, ClockCheckInActivity.class);
						intent.putExtra("game_join_info", info);
						intent.putExtra("intent_is_auto_show", true);
						// NEW_TASK is required because the activity is started from the
						// application context, not from an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BusOnlineApp.mApp.startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Handles every non-null fix in a fixed order. The mode switch comes first, then the shared
	 * location and LocationInfo, then alarms, check-in, cell upload and movement upload.
	 */
	private class LocationChangeListener implements AMapLocationListener {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			if (aLocation != null) {
				switchLocationMode(aLocation);
				
				BusOnlineApp.setCurrentLocation(aLocation);
				LatLonPoint point = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
				reverseGeocode(point);

				Response res = new Response();
				res.requestType = 1000;
				res.data = aLocation;

				// The selected city code also names the cache file that checkOffStationAlarms
				// rewrites.
				checkOffStationAlarms(aLocation, CityManager.getInstance().getUserSelectedCityCode(), BusOnlineApp.offStationAlarmList);
				autoPopCheckIn(aLocation);
				
				// Acts only on a pending cell id that differs from the last one. Clearing it to 0
				// makes each change count once. If the previous upload was under 60 s ago,
				// lastCellId still advances, so that change is not uploaded later.
				if(currentCellId != 0 && (lastCellId != currentCellId)){
                    lastCellId = currentCellId;
                    currentCellId = 0;
                    long current = System.currentTimeMillis();

                    if (current - lastLogTime > UPLOAD_INTERVAL_MS) {
                        lastLogTime = current;
                        uploadCellLocation(aLocation,lastCellId);
                    }
               }
				// A zero upload switch in config turns off movement uploads; cell uploads above
				// are unaffected.
				if (BusOnlineApp.getAppConfig().getUpload_location_onoff() != 0) {
                    uploadIfMoved(aLocation);
               }
			}
		}
		
	}

	/**
	 * A GPS fix only stamps BusOnlineApp.lastGpsLocationTime. Suppose the last GPS fix was at 0 s:
	 * a non-GPS fix at 130 s in high accuracy reaches 130000 ms, stores this fix as
	 * lastGpsLocation and switches to battery saving. A later fix 2500 m from it switches back and
	 * resets the stamp, so the 2-minute window starts again. Device_Sensors mode never switches.
	 */
	private void switchLocationMode(AMapLocation aLocation) {
		if (aLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
			BusOnlineApp.lastGpsLocationTime = System.currentTimeMillis();
		} else {
			if (locationOption.getLocationMode() == Hight_Accuracy) { // 当前是高精度，应该切换到低功耗模式
				// 计算时间
				if (System.currentTimeMillis() - BusOnlineApp.lastGpsLocationTime >= GPS_TIMEOUT_MS) {
					BusOnlineApp.lastGpsLocationTimeGpsIsOpen = false;
					BusOnlineApp.lastGpsLocation = aLocation;
					// The client is stopped before the new options are set and restarted after, so
					// the new mode takes effect.
					locationClient.stopLocation();
					locationOption.setLocationMode(Battery_Saving);
					locationOption.setGpsFirst(false);
					locationClient.setLocationOption(locationOption);
					locationClient.startLocation();
				}
			} else if (locationOption.getLocationMode() == Battery_Saving) { // 当前是低功耗模式，应该计算和上次gps位置的距离
				// Reads BusOnlineApp.lastGpsLocation, which the branch above sets when it enters
				// battery saving.
				double distance = AMapUtils.calculateLineDistance(
						new LatLng(BusOnlineApp.lastGpsLocation.getLatitude(), BusOnlineApp.lastGpsLocation.getLongitude()),
						new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
				if (distance >= DISTANCE_THRESHOLD_M) {
					BusOnlineApp.lastGpsLocationTime = System.currentTimeMillis();
					locationClient.stopLocation();
					locationOption.setLocationMode(Hight_Accuracy);
					locationOption.setGpsFirst(true);
					locationClient.setLocationOption(locationOption);
					locationClient.startLocation();
				}
			}
		}
	}
	
	/**
	 * Acts only after startLocation has created geocodeSearch. In the synchronous branch no lookup
	 * is made: the point, the selected city name and the "my location" string become the current
	 * LocationInfo.
	 */
	public void reverseGeocode(LatLonPoint point) {
		RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);// 第一个参数表示一个LatLonPoint，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
		if (geocodeSearch != null) {
			if (useGeocodeAsync) {
				geocodeSearch.getFromLocationAsyn(query);
			} else {
				LocationInfo info = new LocationInfo();
				info.setLongitude(point.getLongitude());
				info.setLatitude(point.getLatitude());
				info.setCurrent(true);
				info.setCity(CityManager.getInstance().getUserSelectedCity().name);
				info.setName(getString(R.string.my_location));
				BusOnlineApp.mBusOnlineApp.setCurrentLocationInfo(info);
			}
		}
	}
	
	/**
	 * Code 1000 is treated as success. Only the first POI is used, and only when a formatted
	 * address exists. With no POIs the previous LocationInfo stays in place.
	 */
	private class GeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			if (rCode == 1000) {
				if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
					List<PoiItem> items = result.getRegeocodeAddress().getPois();
					if (items != null && items.size() != 0) {
						PoiItem bean = items.get(0);
						LocationInfo info = new LocationInfo();
						info.setCurrent(true);
						info.setCity(bean.getCityName());
						info.setName(bean.getTitle());
						info.setAddress(bean.getAdName());
						info.setLatitude(bean.getLatLonPoint().getLatitude());
						info.setLongitude(bean.getLatLonPoint().getLongitude());
						BusOnlineApp.mBusOnlineApp.setCurrentLocationInfo(info);
					}
				}
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}

	}
	
	/**
	 * Works on the shared list in place and rewrites the whole list to the city's cache file after
	 * each change. An alarm fires once when a fix comes within 500 m, with the distance truncated
	 * to whole metres. A shown alarm is re-armed only by consecutive outside fixes: countPass goes
	 * 0 to 1, then 1 to 2, and the third fix clears isShowDialog. Any fix inside resets the count
	 * to 0.
	 */
	private void checkOffStationAlarms(AMapLocation location, String cityCode, ArrayList<BusLineOffStationAlarm> alarms) {
		if (alarms == null || alarms.isEmpty()) {
			return;
		}

		int size = alarms.size();
		for (int i = 0; i < size; i++) {
			BusLineOffStationAlarm alarm = alarms.get(i);
			// 判断是否在站点位置500米内
			boolean notIn = (int)(AMapUtils.calculateLineDistance(new LatLng(alarm.latOffAlarm, alarm.lngOffAlarm),
					new LatLng(location.getLatitude(), location.getLongitude()))) > 500;

			if (notIn) { // 未在站点位置500米内
				if (alarm.isShowDialog) {
					if (alarm.countPass == 2) { // 是否纠正误判三次
						alarm.countPass = 0;
						alarm.isShowDialog = false;
						AppUtils.saveCacheFile(this,  cityCode + "off_station_alarm.dat", alarms);
					} else {
						alarm.countPass++;
						AppUtils.saveCacheFile(this, cityCode + "off_station_alarm.dat", alarms);
					}
				}
			} else {
				alarm.countPass = 0;
				AppUtils.saveCacheFile(this, cityCode + "off_station_alarm.dat", alarms);
				// isShowDialog is saved as true before showAlarm, so an exception there does not
				// retry the alarm until it is re-armed.
				try {
					if (!alarm.isShowDialog) {
						alarm.isShowDialog = true;
						AppUtils.saveCacheFile(this,  cityCode + "off_station_alarm.dat", alarms);
						showAlarm(alarm.busLineNameOffAlarm, alarm.offStationOffAlarm);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Preference 0 picks the default notification sound; a value n above 0 picks entry n - 1 of
	 * the notification ringtone list, so 3 gives index 2. Ringtone failures are caught, so
	 * vibration and the dialog still follow.
	 */
	private void showAlarm(String lineName,String stationName) {
		int position = PrefUtils.getInt("alarm_ring_select", 0);
		try {
			Uri selectedUri = null;
			if (position != 0) {
				RingtoneManager manager = new RingtoneManager(this);
				manager.setType(RingtoneManager.TYPE_NOTIFICATION);
				// getCursor loads the list that getRingtoneUri reads; it is closed once the URI is
				// taken.
				Cursor cursor = manager.getCursor();
				selectedUri = manager.getRingtoneUri(position - 1);
				cursor.close();
			} else {
				selectedUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
			}
			playRingtone(selectedUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		vibrator.vibrate(vibratePattern, -1);

		// A dialog still showing from an earlier alarm is dismissed before the field is replaced
		// by the new dialog.
		if (alarmDialog != null && alarmDialog.isShowing()) {
			alarmDialog.dismiss();
		}

		createAlarmDialog(this, lineName, stationName);

		Window window = alarmDialog.getWindow();
		if (window != null) {
			// A dialog opened from a service has no activity window, so it needs the overlay window
			// type (system alert before API 26), which depends on the overlay permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}

		alarmDialog.show();
	}
	
	/**
	 * The player is created once and reused; a sound that is still playing is stopped before the
	 * new URI is played.
	 */
	private void playRingtone(Uri ringtoneFileUri) {
		if (ringtonePlayer == null) {
			ringtonePlayer = new AudioPlayer();
		} else {
			if (ringtonePlayer.getState() != MediaState.STOP) {
				ringtonePlayer.stop();
			}
		}
		ringtonePlayer.play(this, ringtoneFileUri);

	}
	
	/**
	 * The inflated layout is used with this service, while the Dialog itself uses appContext.
	 * Touches outside cannot close it. Both the confirm button and the dismiss listener stop the
	 * sound and the vibration, so any way of closing the dialog silences the alarm.
	 */
	private void createAlarmDialog(Context appContext, String lineName,String stationName) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alarm, null);
		LinearLayout root = (LinearLayout) view.findViewById(R.id.ll_alarm_dialog);
		TextView alarmTitle = (TextView) view.findViewById(R.id.alarm_title);
		TextView alarmContent = (TextView) view.findViewById(R.id.alarm_content);
		TextView alarmConfirm = (TextView) view.findViewById(R.id.alarm_confirm);

		// 点击alarm_confirm按钮关闭震动并且关闭弹框
		alarmTitle.setText("下车提醒");
		// The message joins the line name and the station name into one sentence.
		alarmContent.setText(lineName + "即将到达" + stationName + ", 请准备下车!");

		alarmDialog = new Dialog(appContext, R.style.alarm_dialog);
		alarmDialog.setCanceledOnTouchOutside(false);
		alarmConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ringtonePlayer != null && ringtonePlayer.getState() != MediaState.STOP) {
					ringtonePlayer.stop();
				}
				if (vibrator != null) {
					vibrator.cancel();
				}
				alarmDialog.dismiss();
			}
		});

		// 弹框关闭时，关闭声音和震动
		alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ringtonePlayer != null && ringtonePlayer.getState() != MediaState.STOP) {
					ringtonePlayer.stop();
				}
				if (vibrator != null) {
					vibrator.cancel();
				}
			}
		});
		// Only the root LinearLayout found in the inflated view becomes the content, sized to fill
		// the dialog.
		alarmDialog.setContentView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
}
