/*
 * Runs as a bound, sticky Android service with three jobs: it keeps an AMap location client
 * running, it turns each fix into shared app state, off-station alarms and an automatic check-in
 * prompt, and it runs the app's server calls on a five-thread pool. Each request method takes a
 * fresh id from nextRequestId. It then either dispatches a network-error Result at once or queues
 * a task that calls apiClient, and it returns the id so callers can match the Result later. All
 * results pass through dispatchResult, including location fixes, which are sent as type 1000 with
 * id -999. dispatchResult first lets handleErrorResponse divert session errors to the main-thread
 * handler, then hands the Result to listeners registered by hashCode. onCreate must run before any
 * request or addListener call, because it creates the executor and the listener map and fetches
 * the API client.
 */
package com.quavivio.app.bus.service;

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
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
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
import com.quavivio.app.bus.activity.ActRegisterExtendActivity;
import com.quavivio.app.bus.activity.ClockCheckInActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.bean.BusLineOffStationAlarm;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.LineFeedbackInfo;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.LogUploadInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.util.ApiWorkerThread;
import com.quavivio.app.bus.util.ConfigManager;
import com.quavivio.app.bus.util.ConnectionManager;
import com.quavivio.app.bus.util.DebugInfoUtils;
import com.quavivio.app.bus.util.MediaPlayerHelper;
import com.quavivio.app.bus.util.MediaState;
import com.quavivio.app.bus.util.Navigator;
import com.quavivio.app.bus.util.PreferenceUtils;
import com.quavivio.app.bus.util.TimeUtils;
import com.quavivio.app.bus.widget.ConfirmDialog;
import com.quavivio.app.bus.widget.MyFragmentTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Clients bind, take the instance through LocalBinder, register a ResultListener, then call
 * request methods. Each request method returns an int id; the matching Result later carries that
 * id in arg1 and identifies the call through requestType.
 */
public class BusOnlineAppService extends Service implements BusOnlineServiceApi {
    // 线程池大小
    private static final int THREAD_POOL_SIZE = 5;
    public static final String TWO_DEVICES_CONFIRM_ACTION = "com.quavivio.bus.app.TWO_DEVICES_CONFIRM_ACTION";// 两台设备登录确认的广播通知
    /**
     * Ten seconds between fixes; the alarm and mode-switch logic below counts consecutive fixes,
     * so their timings scale with this value.
     */
    public static final int LOCATION_INTERVAL_MS = 10 * 1000;
    private static final String TAG = BusOnlineAppService.class
            .getSimpleName();

    /**
     * Keyed by listener hashCode, which is also what callers pass as clientId; it is null until
     * onCreate runs.
     */
    private Map<Integer, ResultListener> listeners;
    /**
     * Fixed pool created in onCreate; every request method queues its work here and returns
     * without waiting.
     */
    private ExecutorService executor;
    /**
     * Package-visible reference to the application's shared client; it is set in onCreate and
     * cleared in onDestroy, so tasks that run after destruction see null.
     */
    BusOnlineApiClient apiClient;
    /**
     * Built while the service object is constructed, which Android does on the main thread. The
     * handler therefore runs on the main looper, and showTicketError may touch toasts and dialogs
     * even though handleErrorResponse posts from pool threads.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is the server errcode itself. Only 3003, 3016 and 3036 produce any output.
            // Returning false lets the handler's own handleMessage run afterwards, which for a
            // plain Handler does nothing.
            switch (msg.what) {
                case 3003:// ticket过期
                    showTicketError(msg.what, R.string.errhint_login_ticket_error);
                    break;
                case 3016:// 两台设备登录
                    showTicketError(msg.what, R.string.errhint_longin_two_devices);
                    break;
                case 3036:// 版本过低
                    showTicketError(msg.what, R.string.version_too_lower);
                    break;
                default:
                    break;
            }
            return false;
        }

        // Chooses one of two ways to tell the user. When Navigator.shouldShowToast() is true, it
        // broadcasts TWO_DEVICES_CONFIRM_ACTION at once, may bring MainActivity forward, and shows
        // a toast. Otherwise it shows the shared confirm dialog and sends the broadcast only when
        // its button is pressed. supertext is a string resource id.
        private void showTicketError(int what, int supertext) {
            try {
                boolean isShowError = true;
                if (Navigator.shouldShowToast()) {
                    BusOnlineApp.mApp.sendBroadcast(new Intent(
                            TWO_DEVICES_CONFIRM_ACTION));
                    // Clearing the flag skips the dialog branch below, so one message never
                    // produces both a toast and a dialog.
                    isShowError = false;
                    MyFragmentTabHost myFragmentTabHost = MainActivity.getTabHost();
                    // On this path MainActivity is relaunched only when a tab host exists and its
                    // current tab is community or mine; with no tab host nothing is started.
                    if (myFragmentTabHost != null
                            && ("community".equals(myFragmentTabHost
                            .getCurrentTabTag())
                            || "mine".equals(myFragmentTabHost
                            .getCurrentTabTag()))) {
                        Intent mainIntent = new Intent(BusOnlineApp.mApp,
                                MainActivity.class);
                        // The start comes from the service, not from an activity, so the intent
                        // needs a new task.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                    }
                    Toast.makeText(BusOnlineApp.mApp, supertext,
                            Toast.LENGTH_SHORT).show();
                }
                if (isShowError) {
                    // The dialog is created on first use and then kept. Its text is fixed at
                    // creation from the supertext of that first call.
                    if (ticketErrorDialog == null) {
                        ticketErrorDialog = new ConfirmDialog(
                                BusOnlineApp.mApp,
                                getResources().getString(
                                        supertext));
                        ticketErrorDialog.setButtonText(getResources().getString(
                                R.string.ok));
                        ticketErrorDialog.setOnClickListeners(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BusOnlineApp.mApp
                                        .sendBroadcast(new Intent(
                                                TWO_DEVICES_CONFIRM_ACTION));
                                MyFragmentTabHost myFragmentTabHost = MainActivity
                                        .getTabHost();
                                // Unlike the toast path, a missing tab host also triggers the
                                // launch here, so confirming returns to MainActivity unless a tab
                                // other than community or mine is showing.
                                if (myFragmentTabHost == null
                                        || "community".equals(myFragmentTabHost
                                        .getCurrentTabTag())
                                        || "mine".equals(myFragmentTabHost
                                        .getCurrentTabTag())) {
                                    Intent mainIntent = new Intent(
                                            BusOnlineApp.mApp,
                                            MainActivity.class);
                                    mainIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainIntent);
                                }
                                // The dialog is dismissed but kept in the field, so the next
                                // session error reuses this same instance.
                                if (ticketErrorDialog != null
                                        && ticketErrorDialog
                                        .isShowing()) {
                                    ticketErrorDialog.dismiss();
                                }
                            }
                        }, null);
                        // create() builds the dialog's views once, right after construction;
                        // show() below is then reached on every later error.
                        ticketErrorDialog.create();
                    }
                    // The guard keeps repeated errors, for example several failed requests
                    // arriving together, from stacking show() calls on a dialog that is already
                    // visible.
                    if (!ticketErrorDialog.isShowing()) {
                        ticketErrorDialog.show();
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a dialog that cannot be displayed, is only logged with the
                // errcode, so the handler keeps working for later messages.
                AppLogger.getInstance().log(TAG,
                        "HANDLER " + what + " showTicketError error "
                                + Navigator.getExceptionMessage(e));
            }
        }
    });
    /**
     * Created by initLocationClient. switchLocationMode stops, reconfigures and restarts it in
     * place, and onDestroy stops and destroys it.
     */
    private AMapLocationClient locationClient;
    /**
     * One listener object for the whole service lifetime, so the unregister call in onDestroy
     * removes exactly the instance that was registered.
     */
    private LocationHandler locationListener = new LocationHandler();
    /**
     * Gets results only when useAsyncGeocode is true. On the synchronous path, geocodeLocation
     * never queries the geocoder.
     */
    private GeocodeListener geocodeListener = new GeocodeListener();
    /**
     * Built lazily by showTicketError and kept, so repeated session errors reuse a single dialog.
     */
    private ConfirmDialog ticketErrorDialog;

    /**
     * Registered in onCreate for the platform connectivity broadcast and unregistered in
     * onDestroy.
     */
    private ConnectivityChangedReceiver connectivityReceiver;
    /**
     * Returned on every bind; clients cast it to LocalBinder to reach this service object.
     */
    private final IBinder binder = new LocalBinder();
    private Vibrator vibrator;
    /**
     * Vibrator patterns alternate off and on durations in milliseconds. This one starts at once,
     * then runs 3 s on and 2 s off three times, about 15 s in all. The repeat index -1 passed in
     * showOffStationAlarm plays it a single time.
     */
    private long[] vibratePattern = new long[]{0, 3000, 2000, 3000, 2000, 3000, 2000};
    // 下车提醒弹出的dialog
    private Dialog alarmDialog;
    /**
     * Registered for both screen-on and screen-off intents. It only prints the event, so location
     * updates continue while the screen is off.
     */
    private ScreenOnOffReceiver screenReceiver;
    /**
     * These two filters are registered separately with the same receiver in onCreate.
     */
    private IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
    private IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");

    // 地理编码对象
    private GeocodeSearch geocodeSearch;

    // 是否使用异步逆地理编码
    public static boolean useAsyncGeocode = false;

    /**
     * Created lazily by startLocationThread and started only while it is not alive.
     */
    private ApiWorkerThread locationThread = null;
    /**
     * 120000 ms. In high-accuracy mode, a non-GPS fix arriving at least this long after the last
     * GPS fix switches the client to battery saving.
     */
    private static int gpsWaitTimeMs = 2 * 60 * 1000; // 超过2分钟切换定位模式
    /**
     * Metres, as AMapUtils.calculateLineDistance returns them. In battery-saving mode, a fix at
     * least 2000 m from the point saved at the switch restores high accuracy.
     */
    private static int gpsSwitchDistance = 2000; // 切换定位方式最短距离

    // 对应的远程请求序号 1000开始
    private static int requestSeq = 1000;

    /**
     * 增加Activity监听器
     *
     * @param listener
     */
    public void addListener(ResultListener listener) {
        // A second listener with an equal hashCode replaces the first. Callers must pass that same
        // hashCode as clientId for results addressed to them. Calling this before onCreate fails
        // because the map does not exist yet.
        listeners.put(listener.hashCode(), listener);
    }

    /**
     * 移除Activity监听器
     *
     * @param listener
     */
    public void removeListener(ResultListener listener) {
        // Removal is by hashCode too, so it drops whichever listener currently holds that key.
        listeners.remove(listener.hashCode());
    }

    /**
     * Order matters. Preferences are initialised first because the alarm and check-in code reads
     * them. Location starts before the geocoder is created, which geocodeLocation tolerates by
     * checking geocodeSearch for null.
     */
    @Override
    public void onCreate() {
        PreferenceUtils.init(this);

        initLocationClient();
        locationClient.startLocation();

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);

        registerConnectivityReceiver();
        // Five worker threads run at most five API calls at once; further calls wait in the
        // executor's queue in submission order.
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // The ConcurrentHashMap inside gives weakly consistent iteration. dispatchResult can walk
        // the values while another thread adds or removes a listener without a
        // ConcurrentModificationException.
        listeners = Collections
                .synchronizedMap(new ConcurrentHashMap<Integer, ResultListener>());// 通知监听列表
        // The service reuses the application's client instead of building its own; onDestroy
        // clears only this reference.
        apiClient = BusOnlineApp.mApiClient;

        screenReceiver = new ScreenOnOffReceiver();
        // The receiver is registered once per filter, one for screen-off and one for screen-on.
        this.registerReceiver(screenReceiver, screenOffFilter);
        this.registerReceiver(screenReceiver, screenOnFilter);
        // Kept for showOffStationAlarm and cancelled by the alarm dialog and onDestroy.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        super.onCreate();
    }

    /**
     * The listener and options are attached here, before any startLocation call; onCreate and
     * startLocating start the client only after this has run.
     */
    private void initLocationClient() {
        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        locationClient.setLocationListener(locationListener);
        // 初始化定位参数
        initLocationOption();
        // 设置定位参数
        locationClient.setLocationOption(mOption);
    }

    /**
     * Creates the worker once and starts it only when it is not already running.
     */
    private void startLocationThread() {
        if (locationThread == null) {
            locationThread = new ApiWorkerThread(this, apiClient);
        }
        if (!locationThread.isAlive()) {
            locationThread.start();
        }
    }

    /**
     * Shared option object. initLocationOption fills it; switchLocationMode later changes its mode
     * and GPS-first flag and passes it to the client again with setLocationOption.
     */
    private AMapLocationClientOption mOption;

    /**
     * 默认的定位参数
     */
    private void initLocationOption() {
        // Starting state is GPS-first, high accuracy, one fix every LOCATION_INTERVAL_MS, with
        // addresses requested; switchLocationMode later toggles between this and battery saving.
        mOption = new AMapLocationClientOption();
        // GPS优先
        mOption.setGpsFirst(true);
        // 高精度模式
        mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        mOption.setInterval(LOCATION_INTERVAL_MS);
        mOption.setNeedAddress(true);
    }

    /**
     * 保存对象
     *
     * @param fileName 保存路径
     * @param o        保存对象
     */
    public void saveObject(String fileName, Object o) {
        // Writes o with Java serialization into the app's private files directory and replaces any
        // earlier file of that name, so o and everything it references must be Serializable. Any
        // failure is printed and swallowed, and the caller is not told. If the write fails after
        // the delete, no file remains.
        try {
            File file = getFileStreamPath(fileName);
            if (file.exists()) {
                boolean result = file.delete();
                Log.i(TAG, "delete file status : " + result);
            }
            FileOutputStream fos = openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(o);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 如果Service被终止
        // 当资源再次可用时，会重启Service
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalBinder, so all clients share one service instance and its
        // listener map.
        return binder;
    }

    @Override
    public void onDestroy() {
        // All teardown steps share one try block. An exception in an early step skips the later
        // ones, such as clearing listeners or unregistering the connectivity receiver.
        try {
            this.unregisterReceiver(screenReceiver);
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Tasks already queued still run after shutdown(). A RequestTask then fails on the
            // null apiClient and becomes an offline Result, but with listeners cleared nobody
            // receives it.
            apiClient = null;

            if (executor != null && !executor.isShutdown()) {
                // After shutdown(), a request method that reaches execute gets a
                // RejectedExecutionException instead of queueing work.
                executor.shutdown();
            }
            listeners.clear();
            unregisterReceiver(connectivityReceiver);
            vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared outside the try so it happens even when teardown threw. geocodeLocation then
        // does nothing until startLocating creates a new geocoder.
        geocodeSearch = null;
        super.onDestroy();
    }

    /**
     * 用于分发多线程的异步结果
     *
     * @param requestId
     * @param clientId
     * @param result
     */
    private synchronized void dispatchResult(final int requestId,
                                             final int clientId, Result result) {
        // Synchronized on the service, so results from the five pool threads and from the location
        // callback are handed out one at a time. Each listener runs on the thread that produced
        // the result, never on the main thread. An exception thrown by a listener is logged, and
        // the remaining listeners still receive the result.
        try {
            // 处理业务错误
            if (handleErrorResponse(result)) {
                // A Result that handleErrorResponse consumed, such as an expired ticket while the
                // register screen is inactive, reaches no listener at all.
                return;
            }

            // Iteration follows the map's order, not registration order. Listeners reached before
            // the one whose hashCode equals clientId also get the result, but the loop stops at
            // that match, so any after it are skipped. Location fixes use clientId 0, so they
            // reach every listener unless one has hashCode 0.
            for (final ResultListener l : listeners.values()) {
                if (l.hashCode() == clientId) {
                    deliverResult(l, requestId, result);
                    break;
                } else {
                    deliverResult(l, requestId, result);// 非本线程的也要处理，例如更新位置
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps onResult so a listener's exception is logged with the request id. Otherwise it would
     * unwind into the empty outer catch of dispatchResult and end the loop without a trace.
     */
    private void deliverResult(ResultListener l, int requestId, Result result) {
        try {
            l.onResult(requestId, result);
        } catch (Exception e) {
            Log.e(TAG, "listener failed for request " + requestId, e);
        }
    }

    /*
     * 处理业务错误
     */
    private boolean handleErrorResponse(Result result) {
        // Only a Response with success false is examined. A null Result, a null obj, or a
        // non-Response obj such as a location fix returns false and is delivered normally.
        // Returning true means the Result is consumed.
        if (result != null && result.obj != null
                && result.obj instanceof Response
                && !((Response) result.obj).success) {
            int errcode = ((Response) result.obj).errcode;
            switch (errcode) {
                case 3003:// ticket过期
                case 3016:// 两台设备登录
                    // While the register screen is active, the error is still posted to the
                    // handler, but break falls through to return false, so listeners also receive
                    // the failed Response.
                    if (ActRegisterExtendActivity.isActive) {
                        handler.sendEmptyMessage(errcode);
                        break;
                    }
                    // Otherwise the message is posted and true swallows the Result, so the
                    // requesting listener gets no callback for this id.
                    handler.sendEmptyMessage(errcode);
                    return true;
                // The failed Result is dropped, and a server-time request is queued addressed to
                // the service's own hashCode; that reply arrives later as type 1095 through a pool
                // task.
                case -10004:
                    // 重新获取服务器时间
                    requestServerTime(hashCode());
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /*
     * 分发逻辑层网络错误
     */
    private void dispatchOffline(int requestId, int clientId, int requestType) {
        // Used by RequestTask when doRequest throws. It builds a Result with no payload and arg2
        // -2, leaves arg1 at Result's default, and sends it through the normal dispatch path for
        // that id.
        Result result = new Result();
        result.requestType = requestType;
        result.obj = null;
        result.arg2 = -2;
        dispatchResult(requestId, clientId, result);
    }

    /*
     * 网络不可用时直接分发错误结果
     */
    private int dispatchByNetwork(int requestId, int clientId, int requestType) {
        // Reached when ConnectionManager reports no connection. arg2 separates two cases: -1 when
        // the device has no network, and -2 when the device is connected but ConnectionManager is
        // not. The Result is dispatched synchronously on the caller's thread, so listeners see it
        // before the caller gets the returned id.
        Result result = new Result();
        result.requestType = requestType;
        result.obj = null;
        if (Navigator.isNetworkConnected(this)) {
            result.arg2 = -2;
        } else {
            result.arg2 = -1;
        }
        dispatchResult(requestId, clientId, result);
        return requestId;
    }

    /**
     * Registered dynamically, so it receives connectivity changes only between onCreate and
     * onDestroy.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityChangedReceiver();
        registerReceiver(connectivityReceiver, filter);
    }


    /**
     * Receives every AMap fix and drives what follows from it, in order: mode switching, shared
     * location state, geocoding, listener dispatch, off-station alarms and the check-in prompt.
     */
    private class LocationHandler implements AMapLocationListener {

        /**
         * Created on the first alarm and reused, so a new alarm can stop the previous sound before
         * playing.
         */
        private MediaPlayerHelper alarmPlayer;

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A latitude of exactly 0 counts as a failed fix. Such a location only updates the
            // stored location type and is never dispatched or checked for alarms.
            if (location != null && location.getLatitude() != 0) {
                switchLocationMode(location);

                BusOnlineApp.setCurrentLocation(location);
                // 逆地址解析
                geocodeLocation(new LatLonPoint(location.getLatitude(), location
                        .getLongitude()));

                Result result = new Result();
                // Fixes reach listeners as requestType 1000, with request id -999 and clientId 0.
                // result.obj is the AMapLocation itself, not a Response, so handleErrorResponse
                // passes it through.
                result.requestType = 1000;

                result.obj = location;
                dispatchResult(-999, 0, result);

                // Alarms are checked against the app-wide list and persisted under the current
                // nickname, so each user's alarm state lives in its own file.
                checkOffStationAlarms(location, ConfigManager.getInstance().getNickname(),
                        BusOnlineApp.offStationAlarmList);

                showCheckInIfNeeded(location);
            } else if (location != null) {
                // A failed fix still reports its location type onto the last good location. If
                // getCurrentLocation() returns null, the call throws and the error is only
                // printed.
                try {
                    BusOnlineApp.getCurrentLocation().setLocationType(
                            location.getLocationType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 将经纬度转成地址
         *
         * @param mLatLonPoint
         */
        public void geocodeLocation(LatLonPoint mLatLonPoint) {
            // Radius 200 is the search range in metres around the point. With useAsyncGeocode
            // false, the default, no query is sent: the point is stored as a LocationInfo named
            // with the my-location string and the configured current city. Nothing happens while
            // geocodeSearch is null.
            RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint, 200,
                    GeocodeSearch.AMAP);
            if (geocodeSearch != null) {
                if (useAsyncGeocode) {
                    geocodeSearch.getFromLocationAsyn(query);
                } else {
                    LocationInfo info = new LocationInfo();
                    info.setLongitude(mLatLonPoint.getLongitude());
                    info.setLatitude(mLatLonPoint.getLatitude());
                    info.setCurrent(true);
                    info.setCity(ConfigManager.getInstance().getCurrentCity().name);
                    info.setName(getString(R.string.my_location));
                    BusOnlineApp.mBusOnlineApp.setCurrentLocationInfo(info);
                }
            }
        }

        // 判断是否到达下车站点，并弹出下车警报
        private void checkOffStationAlarms(AMapLocation aMapLocation,
                                           String nickname, ArrayList<BusLineOffStationAlarm> list) {
            // Each alarm item acts as a small state machine over successive fixes. A fix within
            // 500 m with isShowDialog false fires the alarm once and sets the flag. After that,
            // each fix beyond 500 m counts up countPass, and the third consecutive one clears both
            // flags and re-arms the alarm; any fix back in range resets the count. A null or empty
            // list does nothing.
            if (list == null || list.isEmpty()) {
                return;
            }
            BusLineOffStationAlarm item;
            for (int index = 0, size = list.size(); index < size; index++) {
                item = list.get(index);
                // 如果在500米范围以外，则认为没有到达下车站点
                LatLng offStationLatLng = new LatLng(item.latOffAlarm, item.lngOffAlarm);
                LatLng existLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The distance is cut to an int before comparing, so 500.9 m becomes 500 and
                // counts as inside; only 501 m or more counts as outside.
                if ((int) AMapUtils.calculateLineDistance(offStationLatLng, existLatLng) > 500) {
                    // 已弹出过提醒时，统计在站点范围外出现的次数
                    if (item.isShowDialog) {
                        // Worked count after an alarm: the first fix outside moves 0 to 1, the
                        // second 1 to 2, and the third finds 2 and resets. Three straight fixes
                        // beyond 500 m, about 30 s at the 10 s interval, re-arm the alarm.
                        if (item.countPass == 2) {
                            // 连续出现在站点范围外，重置触发警报的关键值
                            item.countPass = 0;
                            item.isShowDialog = false;
                            saveObject(nickname + "off_station_alarm.dat", list);
                        } else {
                            item.countPass++;
                            saveObject(nickname + "off_station_alarm.dat", list);
                        }
                    }
                    // Items out of range never reach the alarm code below; an item that has not
                    // fired yet is left unsaved.
                    continue;
                } else {
                    // 当前经纬点再次出现于站点范围内，则恢复计数初始化状态
                    item.countPass = 0;
                    // This save also runs when countPass was already 0, so every in-range fix
                    // rewrites the whole list file.
                    saveObject(nickname + "off_station_alarm.dat", list);
                }
                try {
                    // 尚未弹出过提醒时弹出，并用isShowDialog记录此次已弹出
                    if (!item.isShowDialog) {
                        // The flag is set and saved before the alarm plays, so an exception while
                        // showing it still leaves this item marked as fired.
                        item.isShowDialog = true;
                        saveObject(nickname + "off_station_alarm.dat", list);
                        showOffStationAlarm(item.busLineNameOffAlarm, item.offStationOffAlarm);
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds a debug description of a fix for logcat only; GPS fixes add the speed, and
         * location type 5 adds the address.
         */
        private void logLocation(AMapLocation location) {
            Log.i(TAG, "定位Baidu Map onLocationChanged() provider："
                    + mOption);
            Log.i(TAG, "定位经纬度Baidu Map onLocationChanged() lat：" + location.getLatitude()
                    + ", lon：" + location.getLongitude());

            // 定位类型
            StringBuffer sb = new StringBuffer();
            sb.append("\n定位方式 : ");
            sb.append(location.getLocationType());

            sb.append("\n纬度 : ");
            sb.append(location.getLatitude());
            sb.append("\n经度 : ");
            sb.append(location.getLongitude());

            sb.append("\n半径 : ");

            if (location.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                sb.append("\n速度 : ");
                sb.append(location.getSpeed());

                sb.append("\n卫星数 : ");
            } else if (location.getLocationType() == 5) {
                sb.append("\n地址 : ");
                sb.append(location.getAddress());
            }
            // Failures while gathering or logging debug details are printed and ignored, so
            // logging never interrupts location handling.
            try {
                Log.d(TAG, "onReceiveLocation " + DebugInfoUtils.describe(getApplicationContext()));
                Log.d(TAG, "onReceiveLocation " + mOption.getLocationMode() + " " + sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 自动切换定位方式
         *
         * @param lastGpsLocation
         */
        private void switchLocationMode(AMapLocation lastGpsLocation) {
            // 如果本次为gps定位，更新gps定位时间
            if (lastGpsLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                // Every GPS fix restarts the waiting clock, whatever mode the client is in.
                BusOnlineApp.lastGpsLocationTime = System.currentTimeMillis();
            } else if (mOption.getLocationMode() == AMapLocationMode.Hight_Accuracy) {
                // 非gps定位
                // 当前距离上次gps定位超过设定时间，定位模式切换为节电模式
                if (System.currentTimeMillis() - BusOnlineApp.lastGpsLocationTime >= gpsWaitTimeMs) {
                    // Example: with the last GPS fix at time t and a network fix at t + 125 s,
                    // 125000 ms is at least 120000, so this fix is saved as the reference point
                    // and the client restarts in battery saving without GPS-first.
                    BusOnlineApp.lastGpsLocationTimeGpsIsOpen = false;
                    BusOnlineApp.lastGpsLocation = lastGpsLocation;
                    // 定位模式切换
                    locationClient.stopLocation();
                    mOption.setLocationMode(AMapLocationMode.Battery_Saving);
                    mOption.setGpsFirst(false);
                    locationClient.setLocationOption(mOption);
                    locationClient.startLocation();
                }
            } else if (mOption.getLocationMode() == AMapLocationMode.Battery_Saving) {
                // BusOnlineApp.lastGpsLocation holds the non-GPS fix saved at the switch to
                // battery saving; the distance in metres is measured from that point.
                double dis = AMapUtils.calculateLineDistance(
                        new LatLng(BusOnlineApp.lastGpsLocation.getLatitude(), BusOnlineApp.lastGpsLocation.getLongitude()),
                        new LatLng(lastGpsLocation.getLatitude(), lastGpsLocation.getLongitude()));
                // 节电模式下移动超过设定距离，切换回高精度模式
                if (dis >= gpsSwitchDistance) {
                    // Example: a fix 2300 m from the saved point passes the 2000 m test. The GPS
                    // clock is reset first, so the next non-GPS fix does not immediately switch
                    // back to battery saving.
                    BusOnlineApp.lastGpsLocationTime = System.currentTimeMillis();
                    locationClient.stopLocation();
                    mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
                    mOption.setGpsFirst(true);
                    locationClient.setLocationOption(mOption);
                    locationClient.startLocation();
                }
            }
        }

        private void showOffStationAlarm(String busLineName, String offStation) {
            // The steps run in order: sound, vibration, dialog. A failure in the sound step is
            // caught, so vibration and the dialog still follow. A stored value of 0 selects the
            // default notification sound; any other value n picks row n - 1 of the notification
            // list, so 3 picks index 2.
            int ringSelect = PreferenceUtils.getInt(
                    "alarm_ring_select", 0);
            try {
                Uri ringtoneUri;
                if (ringSelect == 0) {
                    ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                            BusOnlineAppService.this,
                            RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    RingtoneManager rm = new RingtoneManager(
                            BusOnlineAppService.this);
                    rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                    // The cursor is closed in finally once the URI has been read, even when the
                    // lookup throws.
                    Cursor cursor = rm.getCursor();
                    try {
                        ringtoneUri = rm.getRingtoneUri(ringSelect - 1);
                    } finally {
                        cursor.close();
                    }
                }
                playAlarmRingtone(ringtoneUri);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Vibration starts whether or not a sound played; the dialog's confirm button or its
            // dismissal cancels it.
            vibrator.vibrate(vibratePattern, -1);
            // Only one alarm dialog is kept: an earlier one still on screen is dismissed before
            // the new one is built.
            if (alarmDialog != null && alarmDialog.isShowing()) {
                alarmDialog.dismiss();
            }
            showAlarmDialog(BusOnlineAppService.this, busLineName, offStation);

            // A service has no activity window, so the dialog gets the system-alert window type to
            // appear over other apps; that type needs the overlay permission.
            Window window = alarmDialog.getWindow();
            if (window != null) {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            alarmDialog.show();
        }

        private void playAlarmRingtone(Uri uri) {
            // One player is reused. Anything not in STOP is stopped before the new URI plays, so
            // two alarm sounds never overlap.
            if (alarmPlayer == null) {
                alarmPlayer = new MediaPlayerHelper();
            } else {
                if (alarmPlayer.getState() != MediaState.STOP) {
                    alarmPlayer.stop();
                }
            }
            alarmPlayer.play(BusOnlineAppService.this, uri);
        }

        /**
         * Builds a fresh dialog from dialog_alarm, with the line name and station inserted into
         * the message, and stores it in alarmDialog without showing it; the caller shows it.
         */
        private void showAlarmDialog(Context context, String busLineName, String offStation) {
            LayoutInflater inflater = LayoutInflater.from(BusOnlineAppService.this);
            View v = inflater.inflate(R.layout.dialog_alarm, null);// 得到加载view
            LinearLayout mListContainer = (LinearLayout) v.findViewById(R.id.ll_alarm_dialog);
            TextView contentView = (TextView) v.findViewById(R.id.alarm_title);
            TextView contentView2 = (TextView) v.findViewById(R.id.alarm_content);
            TextView alarmConfirm = (TextView) v.findViewById(R.id.alarm_confirm);
            contentView.setText("下车提醒");
            contentView2.setText(busLineName + "即将到达" + offStation + ", 请准备下车!");

            alarmDialog = new Dialog(context, R.style.alarm_dialog);
            // Touches outside the dialog do not close it, so the user must confirm or use back to
            // silence the alarm.
            alarmDialog.setCanceledOnTouchOutside(false);
            // Confirm silences the alarm and dismisses. The dismiss listener below repeats the
            // silencing, so closing the dialog any other way, such as with the back key, also
            // stops sound and vibration.
            alarmConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alarmPlayer != null && alarmPlayer.getState() != MediaState.STOP) {
                        alarmPlayer.stop();
                    }
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                    alarmDialog.dismiss();
                }
            });
            alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (alarmPlayer != null && alarmPlayer.getState() != MediaState.STOP) {
                        alarmPlayer.stop();
                    }
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                }
            });

            // Only the inner container from the inflated layout becomes the content, and it fills
            // the dialog window.
            alarmDialog.setContentView(mListContainer, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Opens the check-in screen automatically only when all of these hold: a location exists, the
     * user is logged in, and the auto-pop preference is on. The stored checkin_time must be
     * earlier than now and on another day, and the current hour must be past the configured start.
     * The user's game entry must exist, must not be forbidden or already checked today, and must
     * be within check-in range of its stop.
     */
    private void showCheckInIfNeeded(AMapLocation aMapLocation) {
        if (aMapLocation != null && Navigator.isLoggedIn() && PreferenceUtils.getBoolean(
                "checkin_auto_pop_control", false)) {
            // Read only here; with the default 0 the earlier-than-now test always passes.
            long autoPopCheckin = PreferenceUtils.getLong("checkin_time", 0L);
            long now = System.currentTimeMillis();
            if (autoPopCheckin < now
                    && !TimeUtils.isSameDay(autoPopCheckin, now)) {
                // The configured start is divided by 3600 with integer division, turning seconds
                // into whole hours: 27000 becomes 7, so a 7:30 start is treated as 7.
                if (TimeUtils.isAfterHour(now,
                        BusOnlineApp.getAppConfig()
                                .getGame_ontime_checkin_begin() / 3600)) {
                    GameJoinInfo gameJoin = Navigator.getGameJoinInfo(BusOnlineApp.mApp, BusOnlineApp.user.getUid());
                    if (gameJoin != null && gameJoin.getForbid_checkin() == 0) {
                        LatLng me = new LatLng(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude());
                        LatLng stop = new LatLng(gameJoin.getLat(),
                                gameJoin.getLng());
                        if (gameJoin.getToday_checked() == 0
                                && Navigator.isWithinCheckInRange(me, stop)) {
                            // 弹出签到界面
                            Intent checkIn = new Intent(BusOnlineApp.mApp,
                                    ClockCheckInActivity.class);
                            checkIn.putExtra("game_join_info",
                                    gameJoin);
                            checkIn.putExtra("intent_is_auto_show", true);
                            // The application context, not an activity, starts the screen, so a
                            // new task flag is required.
                            checkIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BusOnlineApp.mApp.startActivity(checkIn);
                        }
                    }
                }
            }
        }
    }

    // Geocode搜索监听，用于逆地址编码结果回调
    private class GeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

        /**
         * Geocode搜索回调
         */
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        }

        /**
         * 逆地理编码回调
         */
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            // Only rCode 0 is handled; any other code leaves the stored location info unchanged.
            // The first POI of the result, not the device's own position, supplies the stored
            // name, city, area and coordinates. A result without POIs is ignored.
            if (rCode == 0) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    List<PoiItem> listPoiItems = regeocodeResult.getRegeocodeAddress().getPois();
                    if (listPoiItems == null || listPoiItems.size() == 0) {
                        return;
                    }
                    PoiItem firstPoi = listPoiItems.get(0);

                    LocationInfo info = new LocationInfo();
                    info.setCurrent(true);
                    info.setCity(firstPoi.getCityName());
                    info.setName(firstPoi.getTitle());
                    info.setAddress(firstPoi.getAdName());
                    info.setLatitude(firstPoi
                            .getLatLonPoint().getLatitude());
                    info.setLongitude(firstPoi
                            .getLatLonPoint().getLongitude());
                    BusOnlineApp.mBusOnlineApp.setCurrentLocationInfo(info);
                }
            }
        }

    }

    /**
     * Ids run upward from 1001, because requestSeq starts at 1000 and is incremented before
     * returning. Once requestSeq reaches Integer.MAX_VALUE - 1 it resets, so the call after
     * returning 2147483646 yields 1001 again. Ids such as -999 for location fixes and 0 from
     * requestGpsTrace never come from here.
     */
    private synchronized int nextRequestId() {
        if (requestSeq >= Integer.MAX_VALUE - 1) {
            requestSeq = 1000;
        }
        return ++requestSeq;
    }

    /**
     * 逻辑调用请抽象实现RequestTask，内部会做异常捕获
     */
    abstract class RequestTask implements Runnable {

        private int requestId;
        private int clientId;
        private int requestType;

        /**
         * Keeps the id, client and type so a failure can still be reported against the right
         * request even when doRequest never builds a Result.
         */
        public RequestTask(int requestId, int clientId, int requestType) {
            this.requestId = requestId;
            this.clientId = clientId;
            this.requestType = requestType;
        }

        @Override
        public final void run() {
            // Any Throwable from doRequest, including a null apiClient after onDestroy, becomes an
            // offline Result with arg2 -2 for the same id, client and type, so the failure still
            // reaches listeners.
            try {
                doRequest();
            } catch (Throwable e) {
                e.printStackTrace();
                // 网络问题,分发结果
                dispatchOffline(requestId, clientId, requestType);
            }
        }

        /**
         * 实际的调用请求逻辑
         */
        public abstract void doRequest();
    }

    /**
     * onResult may run on a pool thread, on the location callback's thread, or on the caller's own
     * thread when the network check fails, so implementations must not assume the main thread.
     */
    public interface ResultListener {
        void onResult(int requestId, Result result);
    }

    /**
     * In-process binding only: getService returns this very service object, and no interprocess
     * interface is involved.
     */
    public class LocalBinder extends Binder {
        public BusOnlineAppService getService() {
            return BusOnlineAppService.this;
        }
    }

    /**
     * Only prints screen state changes to standard output; location updates continue in both
     * states.
     */
    public class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                System.out.println("screen off,stop locate");

            } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                System.out.println("screen on,start locate");
            }
        }
    }

    /**
     * Every request method follows this template. Take an id, short-circuit through
     * dispatchByNetwork when ConnectionManager reports no connection, or else queue a RequestTask,
     * then return the id at once. The Response ends up in result.obj, with arg1 echoing the id and
     * requestType 1016 naming this call.
     */
    public int requestLoginTicket(final int clientId, final String passwd) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1016);
        }

        executor.execute(new RequestTask(requestId, clientId, 1016) {
            @Override
            public void doRequest() {
                // Runs on a pool thread. A 3003 or 3016 reply to this login call is still routed
                // through handleErrorResponse like any other.
                Response response = apiClient.loginTicket(passwd);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1016;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1007. Coordinates, radius and the bike flag go to apiClient.nearbyBuses unchanged, and
     * the listener reads the Response from result.obj.
     */
    @Override
    public int requestNearbyBuses(final int clientId, final double latitude,
                                  final double longitude, final int radius, final boolean enableBike) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1007);
        }

        executor.execute(new RequestTask(requestId, clientId, 1007) {
            @Override
            public void doRequest() {
                Response response = apiClient.nearbyBuses(latitude, longitude, radius,
                        enableBike);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1007;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1006. The line id is passed as given; a failure inside apiClient comes back as an
     * offline Result with the same id.
     */
    @Override
    public int requestBusLineDetail(final int clientId, final String lineId) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1006);
        }

        executor.execute(new RequestTask(requestId, clientId, 1006) {
            @Override
            public void doRequest() {
                Response response = apiClient
                        .busLineDetail(lineId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1006;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1001. The last upload time, test flag and locate mode are forwarded unchanged; the
     * Result is built only after the upload call returns.
     */
    @Override
    public int requestLocationUpload(int clientId, final long lastUploadTime,
                                     final int isTest, final int locateMode) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1001);
        }

        executor.execute(new RequestTask(requestId, clientId, 1001) {
            @Override
            public void doRequest() {
                Response response = apiClient.locationUpload(lastUploadTime, isTest,
                        locateMode);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1001;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1002. All route fields, including userData, are captured by the task and sent when a
     * pool thread becomes free, not when this method is called.
     */
    public int requestCreateRoute(final int clientId, final String lineid,
                                  final String startPoiid, final double startLat,
                                  final double startLng, final int isup, final String userData) {

        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1002);
        }

        executor.execute(new RequestTask(requestId, clientId, 1002) {
            @Override
            public void doRequest() {
                Response response = apiClient.createRoute(lineid, startPoiid,
                        startLat, startLng, isup, userData);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1002;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1010. The user id is forwarded as given; like every request, the returned id is known
     * before the Response arrives.
     */
    @Override
    public int requestUserInfo(int clientId, final String userId) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1010);
        }

        executor.execute(new RequestTask(requestId, clientId, 1010) {
            @Override
            public void doRequest() {
                Response response = apiClient
                        .userInfo(userId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1010;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Restarts location after onDestroy or a stop. The client is recreated only when null, and the
     * geocoder is recreated because onDestroy nulls it.
     */
    @Override
    public void startLocating() {
        if (locationClient == null) {
            initLocationClient();
        }
        if (locationClient != null) {
            locationClient.startLocation();
        }
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        }
    }

    /**
     * Type 1012. Paging values are forwarded unchanged, so the caller keeps track of which page
     * each returned id belongs to.
     */
    @Override
    public int requestNearbyStations(int clientId, final double latitude,
                                     final double longitude, final int currentPage,
                                     final int pageSize) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1012);
        }

        executor.execute(new RequestTask(requestId, clientId, 1012) {
            @Override
            public void doRequest() {
                Response response = apiClient.nearbyStations(latitude,
                        longitude, currentPage, pageSize);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1012;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1014. The line id goes to apiClient.favorite; the Response alone tells whether the
     * favourite was stored.
     */
    public int requestFavorite(int clientId, final String lineId) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1014);
        }

        executor.execute(new RequestTask(requestId, clientId, 1014) {
            @Override
            public void doRequest() {
                Response response = apiClient.favorite(lineId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1014;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1015. The imgs array is captured by reference, not copied, so changes the caller makes
     * before the task runs are what apiClient receives.
     */
    public int requestReportBus(int clientId, final String routeId,
                                final int timeInterval, final String content,
                                final String contactName, final String contactTel,
                                final String vehicleNo, final double lat, final double lng,
                                final String[] imgs, final String imgsType) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1015);
        }

        executor.execute(new RequestTask(requestId, clientId, 1015) {
            @Override
            public void doRequest() {
                Response response = apiClient.reportBus(routeId,
                        timeInterval, content, contactName, contactTel,
                        vehicleNo, lat, lng, imgs, imgsType);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1015;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1020. The broadcast id and token are forwarded unchanged to apiClient.bindAccount.
     */
    @Override
    public int requestBindAccount(int clientId, final String broadcastId,
                                  final String token) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1020);
        }

        executor.execute(new RequestTask(requestId, clientId, 1020) {
            @Override
            public void doRequest() {
                Response response = apiClient.bindAccount(broadcastId,
                        token);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1020;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1019. The ad type, package name and version are passed together; the Response comes
     * back in obj like any other call.
     */
    public int requestAd(int clientId,
                         final CachedBusOnlineAPIClient.AdType adType, final String pkgName,
                         final String ver) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1019);
        }

        executor.execute(new RequestTask(requestId, clientId, 1019) {
            @Override
            public void doRequest() {
                Response response = apiClient.ad(adType, pkgName, ver);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1019;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1027. The three ratings are forwarded in order r1, r2, r3 without range checks here.
     */
    public int requestLineRating(int clientId, final int r1, final int r2,
                                 final int r3) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1027);
        }

        executor.execute(new RequestTask(requestId, clientId, 1027) {
            @Override
            public void doRequest() {
                Response response = apiClient.lineRating(r1, r2, r3);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1027;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1062. Runtime, distance, the high and low values and the location type are forwarded
     * unchanged.
     */
    @Override
    public int requestLocationReport(int clientId, final int runtime,
                                     final int distance, final double high, final double low,
                                     final String locType) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1062);
        }

        executor.execute(new RequestTask(requestId, clientId, 1062) {
            @Override
            public void doRequest() {
                Response response = apiClient
                        .locationReport(runtime, distance, high, low, locType);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1062;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1017. The search name, token and position are forwarded unchanged; results for
     * overlapping searches are told apart only by request id.
     */
    public int requestNearbyLines(int clientId, final String linename,
                                  final String token, final double lat, final double lng) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1017);
        }

        executor.execute(new RequestTask(requestId, clientId, 1017) {
            @Override
            public void doRequest() {
                Response response = apiClient.nearbyLines(linename,
                        token, lat, lng);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1017;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1018. No parameters besides the client; the ad list Response is delivered in obj.
     */
    @Override
    public int requestAdList(int clientId) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1018);
        }

        executor.execute(new RequestTask(requestId, clientId, 1018) {
            @Override
            public void doRequest() {
                Response response = apiClient.adList();
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1018;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1021. The account user id and token are forwarded unchanged to apiClient.unbind.
     */
    @Override
    public int requestUnbind(int clientId, final String accountUserId,
                             final String token) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1021);
        }

        executor.execute(new RequestTask(requestId, clientId, 1021) {
            @Override
            public void doRequest() {
                Response response = apiClient.unbind(
                        accountUserId, token);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1021;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1091. A failed logout with errcode 3003 or 3016 can be intercepted by
     * handleErrorResponse before any listener sees it.
     */
    @Override
    public int requestLogout(int clientId) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1091);
        }

        executor.execute(new RequestTask(requestId, clientId, 1091) {
            @Override
            public void doRequest() {
                Response response = apiClient.logout();
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1091;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1022. Old and new passwords are forwarded as given; nothing is checked or stored here.
     */
    @Override
    public int requestModifyPassword(int clientId, final String oldPwd,
                                     final String newPwd) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1022);
        }

        executor.execute(new RequestTask(requestId, clientId, 1022) {
            @Override
            public void doRequest() {
                Response response = apiClient.modifyPassword(oldPwd,
                        newPwd);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1022;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1023. The name and sex strings go to apiClient.updateProfile unchanged.
     */
    @Override
    public int requestUpdateProfile(int clientId, final String userName,
                                    final String sex) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1023);
        }

        executor.execute(new RequestTask(requestId, clientId, 1023) {
            @Override
            public void doRequest() {
                Response response = apiClient
                        .updateProfile(userName, sex);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1023;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1024. The device id and phone number are forwarded to apiClient.bindPhone.
     */
    @Override
    public int requestBindPhone(int clientId, final String imei,
                                final String phone) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1024);
        }

        executor.execute(new RequestTask(requestId, clientId, 1024) {
            @Override
            public void doRequest() {
                Response response = apiClient
                        .bindPhone(imei, phone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1024;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * Type 1025. Same inputs as requestBindPhone but a separate type, so listeners can tell the
     * verification reply from the binding reply.
     */
    @Override
    public int requestVerifyCode(int clientId, final String imei,
                                 final String phone) {
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1025);
        }

        executor.execute(new RequestTask(requestId, clientId, 1025) {
            @Override
            public void doRequest() {
                Response response = apiClient
                        .verifyCode(imei, phone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1025;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestGpsTrace(int clientId, final double lat,
                               final double lng, final long time) {
        // Unlike the other methods, this one also guards against a null ConnectionManager, returns
        // 0 without dispatching anything when offline, and returns 0 instead of the id when
        // queued.
        if (ConnectionManager.getInstance() == null || !ConnectionManager.getInstance().isConnected()) {
            return 0;
        }

        int requestId = nextRequestId();
        executor.execute(new RequestTask(requestId, clientId, 1029) {
            @Override
            public void doRequest() {
                // The reply is ignored, so no listener hears of a successful trace. Only an
                // exception produces a Result, through RequestTask, as an offline Result of type
                // 1029.
                apiClient.gpsTrace(lat,
                        lng, time);
            }
        });
        return 0;
    }

    @Override
    public int requestLineSubscribe(int clientId, final String routeId) {
        // Type 1029. The route id is forwarded to apiClient.lineSubscribe, and the Response
        // arrives in obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1029);
        }

        executor.execute(new RequestTask(requestId, clientId, 1029) {
            @Override
            public void doRequest() {
                Response response = apiClient.lineSubscribe(routeId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1029;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * 意见反馈
     *
     * @param clientId
     * @param phone
     * @param content
     * @return
     */
    @Override
    public int requestFeedback(int clientId, final String phone, final String content) {
        // Type 1030. The phone and content are forwarded unchanged; the phone is not validated
        // here.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1030);
        }
        executor.execute(new RequestTask(requestId, clientId, 1030) {
            @Override
            public void doRequest() {
                Response response = apiClient.feedback(phone, content);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1030;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    /**
     * 获取配置参数
     *
     * @param clientId
     * @return
     */
    @Override
    public int requestParams(int clientId, final HashMap<String, Object> paramMap) {
        // Type 1031. The paramMap is captured by reference, so the caller should not change it
        // until the task has run on the pool.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1031);
        }
        executor.execute(new RequestTask(requestId, clientId, 1031) {
            @Override
            public void doRequest() {
                Response response = apiClient.params(paramMap);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1031;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestSearch(int clientId, final String str, final String imei) {
        // Type 1032. The search string and device id are forwarded unchanged; rapid searches yield
        // several ids whose Results may arrive out of order on the five threads.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1032);
        }

        executor.execute(new RequestTask(requestId, clientId, 1032) {
            @Override
            public void doRequest() {
                Response response = apiClient.search(str, imei);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1032;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestCommentAdd(int clientId, final String tag, final long ts,
                                 final String content) {
        // Type 1033. The tag, timestamp and content go to apiClient.commentAdd as given.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1033);
        }

        executor.execute(new RequestTask(requestId, clientId, 1033) {
            @Override
            public void doRequest() {
                Response response = apiClient.commentAdd(tag, ts, content);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1033;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestCommentReply(int clientId, final String tag,
                                   final long ts, final String pid, final String content) {
        // Type 1034. Like requestCommentAdd, with the parent id pid added so the server can attach
        // the reply.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1034);
        }

        executor.execute(new RequestTask(requestId, clientId, 1034) {
            @Override
            public void doRequest() {
                Response response = apiClient.commentReply(tag, ts, pid,
                        content);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1034;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestStationReport(int clientId, final String id,
                                    final double dis, final String name, final int type,
                                    final String flag) {
        // Type 1035. The distance and type are forwarded as given; no unit conversion happens in
        // this service.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1035);
        }

        executor.execute(new RequestTask(requestId, clientId, 1035) {
            @Override
            public void doRequest() {
                Response response = apiClient.stationReport(id, dis, name,
                        type, flag);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1035;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestTicketBuy(int clientId, final String orderId,
                                final String wepayOrderId, final double pwd,
                                final String ticket, final long time) {
        // Type 1036. The order ids, pwd, ticket and time are forwarded unchanged, and the purchase
        // Response is delivered in obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1036);
        }

        executor.execute(new RequestTask(requestId, clientId, 1036) {
            @Override
            public void doRequest() {
                Response response = apiClient.ticketBuy(orderId,
                        wepayOrderId, pwd, ticket, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1036;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestTicketOrder(int clientId, final String beginStation,
                                  final String endStation, final double basicFee,
                                  final double billingFee, final String type, final int count,
                                  final long time) {
        // Type 1037. The stations, both fees, type, count and time are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1037);
        }

        executor.execute(new RequestTask(requestId, clientId, 1037) {
            @Override
            public void doRequest() {
                Response response = apiClient.ticketOrder(beginStation,
                        endStation, basicFee, billingFee, type, count, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1037;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestOrderRefund(int clientId, final String orderId,
                                  final String wepayOrderId, final String payPwd,
                                  final double fee, final String type, final long time) {
        // Results also carry requestType 1037, the same value as requestTicketOrder, so listeners
        // must match on the returned request id to tell the two replies apart.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1037);
        }

        executor.execute(new RequestTask(requestId, clientId, 1037) {
            @Override
            public void doRequest() {
                Response response = apiClient.orderRefund(orderId,
                        wepayOrderId, payPwd, fee, type, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1037;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestCoupon(int clientId, final String userId) {
        // Type 1039. The user id is forwarded as given, and the coupon Response is delivered in
        // obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1039);
        }

        executor.execute(new RequestTask(requestId, clientId, 1039) {
            @Override
            public void doRequest() {
                Response response = apiClient.coupon(userId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1039;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestTrackUpload(int clientId, final String line,
                                  final double lat, final double lng, final long ts,
                                  final int itemCount) {
        // Type 1040. The line, position, timestamp and item count are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1040);
        }

        executor.execute(new RequestTask(requestId, clientId, 1040) {
            @Override
            public void doRequest() {
                Response response = apiClient.trackUpload(line, lat,
                        lng, ts, itemCount);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1040;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestMessageSend(int clientId, final String userId,
                                  final long ts, final String message) {
        // Type 1041. The recipient id, timestamp and message text go to apiClient.messageSend as
        // given.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1041);
        }

        executor.execute(new RequestTask(requestId, clientId, 1041) {
            @Override
            public void doRequest() {
                Response response = apiClient.messageSend(userId, ts, message);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1041;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestProfileUpdate(int clientId, final String id,
                                    final String sex, final String phone, final String plateNum,
                                    final String email, final String photo, final String parentsPhone) {
        // Type 1042. All seven profile fields are forwarded unchanged, including empty values,
        // which this method does not filter.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1042);
        }

        executor.execute(new RequestTask(requestId, clientId, 1042) {
            @Override
            public void doRequest() {
                Response response = apiClient.profileUpdate(id, sex, phone,
                        plateNum, email, photo, parentsPhone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1042;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestGameJoin(int clientId, final String userId,
                               final String phone, final String verifyCode,
                               final String busLine, final String busCompany,
                               final String busLicensePlate) {
        // Type 1043. The verification code and bus details are forwarded unchanged to
        // apiClient.gameJoin.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1043);
        }

        executor.execute(new RequestTask(requestId, clientId, 1043) {
            @Override
            public void doRequest() {
                Response response = apiClient.gameJoin(userId, phone,
                        verifyCode, busLine, busCompany, busLicensePlate);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1043;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestGameStatus(int clientId, final String userId,
                                 final String ts, final String timeZone) {
        // Type 1044. The timestamp and time zone are passed as strings, exactly as the caller
        // formats them.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1044);
        }

        executor.execute(new RequestTask(requestId, clientId, 1044) {
            @Override
            public void doRequest() {
                Response response = apiClient.gameStatus(userId, ts, timeZone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1044;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestGameCheckin(int clientId, final String userId,
                                  final String checkin_token, final String busLine,
                                  double dim, final String timeZone, long time) {
        // Type 1045. dim and time are effectively final, so the anonymous task can capture them
        // although they are not declared final.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1045);
        }

        executor.execute(new RequestTask(requestId, clientId, 1045) {
            @Override
            public void doRequest() {
                Response response = apiClient.gameCheckin(userId,
                        checkin_token, busLine, dim, timeZone, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1045;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestGameReward(int clientId, final String userId,
                                 final String busLine, final String timeZone, double dim,
                                 final String checkin_date, final int count, final long time,
                                 final String... raw) {
        // Type 1046. The raw varargs arrive as an array, captured by reference and passed to
        // apiClient.gameReward unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1046);
        }

        executor.execute(new RequestTask(requestId, clientId, 1046) {
            @Override
            public void doRequest() {
                Response response = apiClient.gameReward(userId, busLine,
                        timeZone, dim, checkin_date, count, time, raw);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1046;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestRedeem(int clientId, final String userId,
                             final String busLine, final String timeZone,
                             final double purchase, final String purchase_date,
                             final long time) {
        // Type 1068. The purchase amount and date are forwarded unchanged to apiClient.redeem.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1068);
        }

        executor.execute(new RequestTask(requestId, clientId, 1068) {
            @Override
            public void doRequest() {
                Response response = apiClient.redeem(userId, busLine,
                        timeZone, purchase, purchase_date, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1068;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestRedeemCheck(int clientId, final String userId,
                                  final String busLine, final String timeZone) {
        // Type 1069. The same user, line and time zone inputs as requestRedeem, without purchase
        // details.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1069);
        }

        executor.execute(new RequestTask(requestId, clientId, 1069) {
            @Override
            public void doRequest() {
                Response response = apiClient.redeemCheck(userId, busLine,
                        timeZone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1069;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestWithdraw(int clientId, final String userId, String payPwd,
                               final String realName, final double amount,
                               final String bankAccount, final long time) {
        // Type 1047. The user id, real name, amount, account and time are forwarded to
        // apiClient.withdraw.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1047);
        }

        executor.execute(new RequestTask(requestId, clientId, 1047) {
            @Override
            public void doRequest() {
                Response response = apiClient.withdraw(userId, realName,
                        amount, bankAccount, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1047;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestPayment(int clientId, final String busLineName,
                              final double amount, final String passwd, final long time) {
        // Type 1048. The line name, amount, password and time are forwarded unchanged; the payment
        // Response arrives in obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1048);
        }

        executor.execute(new RequestTask(requestId, clientId, 1048) {
            @Override
            public void doRequest() {
                Response response = apiClient.payment(busLineName, amount,
                        passwd, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1048;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestBindCard(int clientId, final String userId,
                               final String realName, final String bankName,
                               final String bankAcccount) {
        // Type 1049. The account holder, bank name and account number are forwarded as given.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1049);
        }

        executor.execute(new RequestTask(requestId, clientId, 1049) {
            @Override
            public void doRequest() {
                Response response = apiClient.bindCard(userId, realName,
                        bankName, bankAcccount);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1049;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestUnbindCard(int clientId, final String userId,
                                 final String realName, String bankName,
                                 final String bankAcccount) {
        // Type 1050. Same fields as requestBindCard, sent to apiClient.unbindCard instead.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1050);
        }

        executor.execute(new RequestTask(requestId, clientId, 1050) {
            @Override
            public void doRequest() {
                Response response = apiClient.unbindCard(userId, realName,
                        bankName, bankAcccount);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1050;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestTransfer(int clientId, final String userId,
                               final String realName, final double amount,
                               final String bankAcccount, final long time) {
        // Type 1051. The amount and account are forwarded unchanged; no balance check happens in
        // this service.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1051);
        }

        executor.execute(new RequestTask(requestId, clientId, 1051) {
            @Override
            public void doRequest() {
                Response response = apiClient.transfer(userId, realName,
                        amount, bankAcccount, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1051;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestQueryBalance(final int clientId, final String userId,
                                   String pwd, final String timeZone) {
        // Type 1052. pwd is captured as an effectively final parameter and sent with the time zone
        // to apiClient.queryBalance.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1052);
        }

        executor.execute(new RequestTask(requestId, clientId, 1052) {
            @Override
            public void doRequest() {
                Response response = apiClient.queryBalance(userId, pwd,
                        timeZone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1052;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestQueryOrders(final int clientId, final String userId,
                                  String pwd, final String timeZone) {
        // Type 1053. Same inputs as requestQueryBalance but a separate type, so the two replies
        // can share one listener.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1053);
        }

        executor.execute(new RequestTask(requestId, clientId, 1053) {
            @Override
            public void doRequest() {
                Response response = apiClient.queryOrders(userId, pwd,
                        timeZone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1053;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestTimeRange(final int clientId, final String userId,
                                final long startTime, final long endTime) {
        // Type 1054. Start and end times are forwarded unchanged; their order is not checked here.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1054);
        }

        executor.execute(new RequestTask(requestId, clientId, 1054) {
            @Override
            public void doRequest() {
                Response response = apiClient.timeRange(userId, startTime,
                        endTime);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1054;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestActivityJoin(final int clientId, final String userId,
                                   final String pwd, final long startTime, final int accurency,
                                   final int cost, final long currTime) {
        // Type 1055. The start time, accuracy, cost and current time are forwarded unchanged to
        // apiClient.activityJoin.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1055);
        }

        executor.execute(new RequestTask(requestId, clientId, 1055) {
            @Override
            public void doRequest() {
                Response response = apiClient.activityJoin(userId, pwd,
                        startTime, accurency, cost, currTime);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1055;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestActivityDetail(final int clientId, final String userId,
                                     final String key, final String timezone) {
        // Type 1056. The key and time zone are forwarded as given.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1056);
        }

        executor.execute(new RequestTask(requestId, clientId, 1056) {
            @Override
            public void doRequest() {
                Response response = apiClient.activityDetail(userId, key,
                        timezone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1056;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestActivityReport(final int clientId, final String userId,
                                     final String phone, final String file, double part,
                                     final String key, final long time_out) {
        // Type 1057. part is effectively final and captured along with the file, key and timeout.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1057);
        }

        executor.execute(new RequestTask(requestId, clientId, 1057) {
            @Override
            public void doRequest() {
                Response response = apiClient.activityReport(userId, phone,
                        file, part, key, time_out);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1057;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestActivitySubmit(final int clientId, final String scratcher,
                                     final String userId, final String key, double deg,
                                     final String timeZone, final long time) {
        // Type 1058. The scratcher, key, deg, time zone and time are forwarded in that order to
        // apiClient.activitySubmit.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1058);
        }

        executor.execute(new RequestTask(requestId, clientId, 1058) {
            @Override
            public void doRequest() {
                Response response = apiClient.activitySubmit(scratcher, userId,
                        key, deg, timeZone, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1058;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestVoteCast(final int clientId, final String voter,
                               final String vtg, final int deal) {
        // Type 1059. The voter, vtg and deal values are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1059);
        }

        executor.execute(new RequestTask(requestId, clientId, 1059) {
            @Override
            public void doRequest() {
                Response response = apiClient.voteCast(voter, vtg,
                        deal);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1059;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestRating(final int clientId, final String voter, double point,
                             final long refund) {
        // Type 1060. point is effectively final and captured with the voter and refund.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1060);
        }

        executor.execute(new RequestTask(requestId, clientId, 1060) {
            @Override
            public void doRequest() {
                Response response = apiClient.rating(voter, point,
                        refund);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1060;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestTopList(final int clientId, final String userId) {
        // Type 1061. The user id is forwarded unchanged, and the list Response arrives in obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1061);
        }

        executor.execute(new RequestTask(requestId, clientId, 1061) {
            @Override
            public void doRequest() {
                Response response = apiClient.topList(userId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1061;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestHistory(final int clientId) {
        // Type 1063. Takes no input beyond the client id; the history Response is delivered in
        // obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1063);
        }

        executor.execute(new RequestTask(requestId, clientId, 1063) {
            @Override
            public void doRequest() {
                Response response = apiClient.history();
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1063;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestCityList(final int clientId) {
        // Type 1064. From here on, tasks are plain Runnables. If apiClient throws, the exception
        // goes to the executor instead of becoming an offline Result, so no Result is dispatched
        // for this id.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1064);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.cityList();
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1064;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestLineFeedback(final int clientId, final LineFeedbackInfo feedbackInfo) {
        // Type 1065. The LineFeedbackInfo object is captured by reference and sent when the task
        // runs.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1065);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.lineFeedback(feedbackInfo);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1065;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestDeleteLine(final int clientId, final String lineId) {
        // Type 1066. As a plain Runnable, a failure in apiClient.deleteLine leaves this id without
        // any Result.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1066);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.deleteLine(lineId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1066;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestQuerySegment(final int clientId, final String fromStationId,
                                   final String toStationId, final int lineSequence) {
        // Type 1067. Station ids and the line sequence are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1067);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.querySegment(fromStationId, toStationId, lineSequence);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1067;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestStopInfo(final int clientId, final int runtime, final String imei, final double lat, final String type, final long time) {
        // Type 1070. Runtime, device id, lat, type and time are forwarded in that order to
        // apiClient.stopInfo.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1070);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.stopInfo(runtime, imei, lat, type, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1070;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestStationLines(final int clientId, final String imei, final int stationId) {
        // Type 1071. The device id and numeric station id are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1071);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.stationLines(imei, stationId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1071;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestLineDetail(final int clientId, final String imei, final int stationId, final int ver, final long time, final String lat, final String lng, final String id, final String extra) {
        // Type 1072. All eight inputs, with coordinates as strings, are forwarded unchanged to
        // apiClient.lineDetail.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1072);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.lineDetail(imei, stationId, ver, time, lat, lng, id, extra);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1072;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestStationSearch(final int clientId, final String name, final int city) {
        // Type 1073. The name and numeric city code are forwarded as given.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1073);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.stationSearch(name, city);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1073;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestLineStatus(final int clientId, final String imei, final String stations) {
        // Type 1074. The stations value is one string passed through unchanged; any splitting
        // happens outside this service.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1074);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.lineStatus(imei, stations);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1074;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestStatusCode(final int clientId, final String imei) {
        // Type 1075. Only the device id is sent; the Response arrives in obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1075);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.statusCode(imei);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1075;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestRoute(final int clientId, final String imei, final String oid) {
        // Type 1076. The device id and oid are forwarded unchanged to apiClient.route.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1076);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.route(imei, oid);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1076;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestLogUpload(final int clientId, final LogUploadInfo logInfo) {
        // Type 1077. The LogUploadInfo is captured by reference and uploaded when a pool thread
        // runs the task.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1077);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.logUpload(logInfo);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1077;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestLogStatus(final int clientId, final String id) {
        // Type 1078. The id is forwarded unchanged to query status.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1078);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.logStatus(id);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1078;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestLogDelete(final int clientId, final LogUploadInfo logInfo) {
        // Type 1079. It takes the same LogUploadInfo type as requestLogUpload, so one object can
        // be uploaded and later deleted.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1079);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.logDelete(logInfo);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1079;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestSetting(final int clientId, final String imei, final boolean mongo) {
        // Type 1080. The boolean flag is forwarded unchanged with the device id.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1080);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.setting(imei, mongo);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1080;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestFeedbackDetail(final int clientId, final String imei, final String email, final String track, final String stop, final String log, final String detail, final int code) {
        // Type 1081. All seven fields, including the numeric code, are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1081);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.feedbackDetail(imei, email, track, stop, log, detail, code);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1081;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestVoteStatus(final int clientId, final String id, final String key, final String ts, final String body) {
        // Type 1082. The id, key, timestamp and body strings are forwarded as given.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1082);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.voteStatus(id, key, ts, body);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1082;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestVoteResult(final int clientId, final String id, final String key, final String ts, final String body) {
        // Type 1083. Same inputs as requestVoteStatus, with its own type so the two replies can be
        // told apart.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1083);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.voteResult(id, key, ts, body);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1083;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }


    @Override
    public int requestCouponList(final int clientId, final String id, final String impId, final int pagesize, final int page) {
        // Type 1084. Page size and page number are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1084);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.couponList(id, impId, pagesize, page);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1084;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }


    @Override
    public int requestCouponUse(final int clientId, final String userId, final String pwd, final String cardNo, final int time, final int type) {
        // Type 1085. The card number, time and type are forwarded with the password to
        // apiClient.couponUse.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1085);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.couponUse(userId, pwd, cardNo, time, type);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1085;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestCouponCancel(final int clientId, final String userId, final String pwd, final String cardNo) {
        // Type 1086. Same identity fields as requestCouponUse, without time or type.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1086);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.couponCancel(userId, pwd, cardNo);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1086;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestCouponDetail(final int clientId, final String userId, final int pagesize, final int page) {
        // Type 1087. The user id and paging values are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1087);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.couponDetail(userId, pagesize, page);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1087;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestConfig(final int clientId) {
        // Type 1088. Takes no input beyond the client id; the config Response arrives in obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1088);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.config();
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1088;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }


    @Override
    public int requestMessageList(final int clientId, final String imeiOrUserId) {
        // Type 1089. A single string serves as either device id or user id and is passed through
        // unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1089);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.messageList(imeiOrUserId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1089;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestSync(final int clientId, final String userId, final String input, final String ts, final long timeout, final double deg, final String timezone, final int type, final int isPublish) {
        // Type 1090. All eight inputs are forwarded unchanged to apiClient.sync in the same order.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1090);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.sync(userId, input, ts, timeout, deg, timezone, type, isPublish);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1090;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestGameCheckinList(final int clientId, final String userId, final String filter, final String begin) {
        // Type 1092. The filter and begin strings are forwarded as given.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1092);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.gameCheckinList(userId, filter, begin);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1092;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestMetrics(final int clientId, final String userId, final String lineId) {
        // Type 1093. The user and line ids are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1093);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.metrics(userId, lineId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1093;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestDeviceInfo(final int clientId, final String userId) {
        // Type 1094. The user id is forwarded unchanged; the device info Response arrives in obj.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1094);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.deviceInfo(userId);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1094;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestServerTime(final int clientId) {
        // Type 1095. Also called by handleErrorResponse on errcode -10004 with the service's own
        // hashCode as clientId.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1095);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.serverTime();
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1095;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestDataStat(int clientId, int current, long ts, int span, int group) {
        // Type 1096. The parameters are not declared final but are effectively final, so the task
        // captures them as they are at the call.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1096);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.dataStat(current, ts, span, group);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1096;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestDataQuery(int clientId, int type, long time) {
        // Type 1097. The type and time are forwarded unchanged to apiClient.dataQuery.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1097);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.dataQuery(type, time);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1097;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestDataReport(int clientId, String userId, double amount, String timezone, long ts) {
        // Type 1098. The amount, time zone and timestamp are forwarded unchanged.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1098);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.dataReport(userId, amount, timezone, ts);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1098;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

    @Override
    public int requestDataExport(int clientId, String id, int type, long time, String timezone) {
        // Type 1099. The id, type, time and time zone are forwarded unchanged. Like every plain
        // Runnable task here, a thrown exception yields no Result for this id.
        int requestId = nextRequestId();
        if (!ConnectionManager.getInstance().isConnected()) {
            return dispatchByNetwork(requestId, clientId, 1099);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = apiClient.dataExport(id, type, time, timezone);
                Result result = new Result();
                result.arg1 = requestId;
                result.requestType = 1099;
                result.obj = response;
                dispatchResult(requestId, clientId, result);
            }
        });
        return requestId;
    }

}
