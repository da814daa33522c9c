/*
 * Runs the launch screen: it shows a splash image, sends location, city and ad requests through
 * the shared RequestService, then shows a cached or downloaded ad for a few seconds or goes
 * straight to MainActivity. Handler runnables with fixed delays and the responses arriving in
 * callback, matched by request type and request id, drive the steps. One-shot flags let each step
 * run at most once, whichever of a timer or a response reaches it first. enterMain is the exit
 * that opens the main screen and finishes this one.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.ConnectivityChangedReceiver;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.BusOnlineService;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.DensityUtil;
import com.quavivio.app.bus.util.FileDownloader;
import com.quavivio.app.bus.util.LegacyDataMigrator;
import com.quavivio.app.bus.util.Md5Utils;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.UrlUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 开机的欢迎界面.
 */
public class WelcomeActivity extends ExActivity implements RequestService.ResponseCallback {
    /**
     * Extra key for skipping the welcome screen ad on a per-launch basis.
     *
     * <p>When false, the ad is skipped and the main screen is opened directly.</p>
     */
    public static final String SHOW_AD_EXTRA = "show_ad";

    /**
     * Tag passed to AppLogger when marking stuck topics fails.
     */
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    private ImageView programImageView;
    private ImageView adverImageView;
    private Button jumpButton;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread constructing the
     * activity; every runnable below is posted to and removed from this one queue.
     */
    private Handler handler = new Handler();
    private int adRequestId;/*请求广告的返回callback用这个判断是哪次请求的*/
    private int welcomeRequestId;/*请求城市数据的返回callback用这个判断是哪次请求的*/
    /**
     * Ad picked from the ad response (the first entry with type 1); showAd, the click listener and
     * the show report read it, and advertShow may prefix its URL.
     */
    private Adver mAdver;
    /**
     * Decoded from the ad cache file; recycled in onDestroy.
     */
    private Bitmap adBitmap = null;
    private RequestService mRequestService;
    /**
     * Forwarded to MainActivity under "destActivity"; when present the ad is skipped and the main
     * screen opens immediately.
     */
    private Bundle destBundle = null;
    /**
     * Taken from SHOW_AD_EXTRA; when false, requestAdvers does nothing and onCreate opens the main
     * screen at once.
     */
    private boolean showAd = true;
    /**
     * Set in onStop and onDestroy; while true enterMain does nothing, and onRestart clears it
     * before entering the main screen.
     */
    private boolean stopped = false;

    // ──── Initialization flags ────
    private boolean cityDataReady = false;
    /**
     * Lets MainActivity start only once although timers, callbacks and buttons all call enterMain;
     * also makes late city responses and late ad bitmaps get dropped.
     */
    boolean mainStarted = false;
    /**
     * Makes showAd run once, since advertShow is posted both by the 2s timer and by the ad
     * response.
     */
    boolean adDisplayStarted = false;
    /**
     * Set on back press so a city response arriving afterwards is ignored.
     */
    boolean backPressed = false;

    // Request advers; default delay is 1s
    Runnable mRequestAdver = new Runnable() {
        public void run() {
            // Removing any other queued copy keeps this runnable from firing a second time if it
            // was posted more than once.
            if (handler != null) {
                handler.removeCallbacks(mRequestAdver);
            }
            // Once city data is known the ad request carries the selected city's code; before that
            // it is sent with an empty code.
            if (cityDataReady) {
                requestAdvers(CityManager.getInstance().getUserSelectedCityCode());
            } else {
                requestAdvers("");
            }
        }
    };

    // Timeout for the location; default 2s
    Runnable locTimeout = new Runnable() {
        public void run() {
            // Runs 2s after the startup location request if no location response (type 1000) has
            // called requestLocation first; requestLocation's own flag makes whichever call comes
            // second do nothing.
            if (handler != null) {
                handler.removeCallbacks(locTimeout);
            }
            requestLocation();
        }
    };

    // Show the ad; default delay is 2s
    Runnable advertShow = new Runnable() {
        public void run() {
            if (handler != null) {
                handler.removeCallbacks(advertShow);
            }
            if (mAdver != null && mAdver.adverUrl != null
                    && !mAdver.adverUrl.contains("http://") && !mAdver.adverUrl.contains("https://")) {
                mAdver.adverUrl = "http://" + mAdver.adverUrl;
            }
            // When no ad has been chosen by now, showAd falls through to enterMain, so this timer
            // is what ends the splash when the ad request is slow or fails.
            showAd();
        }
    };

    // Enter the main activity; default delay is 3s
    Runnable enterMain = new Runnable() {
        public void run() {
            if (handler != null) {
                handler.removeCallbacks(enterMain);
            }
            // Posted 3s after an ad appears or a download starts, as the upper bound on how long
            // the splash stays.
            enterMain();
        }
    };

    /**
     * One-shot guards for requestLocation and requestAdvers; a timer and a response can both call
     * these, and only the first call sends a request.
     */
    private boolean hasRequestLoc = false;
    private boolean hasRequestAdver = false;
    long requestATime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusOnlineApp.setAppStartTime(System.currentTimeMillis());

        // Main screen already exists and this was opened from a notification: close
        if (MainActivity.getTabHost() != null && getIntent() != null
                && "notify".equals(getIntent().getStringExtra("fromWhat"))) {
            finish();
        }
        if (getIntent() != null && getIntent().hasExtra(SHOW_AD_EXTRA)) {
            // Defaults to true when the extra is absent, so the ad shows unless a caller passes
            // false explicitly.
            showAd = getIntent().getBooleanExtra(SHOW_AD_EXTRA, true);
        } else {
            showAd = true;
        }
        // Runs the legacy migration once, before any views are set up or requests sent.
        clearCacheOnUpgrade();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.enableEncrypt(true);
        setContentView(R.layout.activity_welcome);
        DensityUtil.initDensity(this);
        // Must come before handleBackWorkAndWait, which sends the ad and city requests right away
        // only when cached city data exists.
        loadCityState();

        // Request location, then cities and advertisements
        mRequestService = RequestService.getInstance(this);
        // Registered before any request is sent so no response is missed; unregistered in
        // onDestroy.
        mRequestService.registerCallback(this);
        handleBackWorkAndWait();

        programImageView = (ImageView) findViewById(R.id.showProgramImageView);
        adverImageView = (ImageView) findViewById(R.id.showProgramImageViewAdver);
        jumpButton = (Button) findViewById(R.id.jumpBannerButton);

        programImageView.setVisibility(View.VISIBLE);
        adverImageView.setVisibility(View.GONE);
        jumpButton.setVisibility(View.GONE);

        // Adapt the density for different pixels
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        BusOnlineApp.DENSITY = dm.densityDpi;

        programImageView.setBackgroundResource(R.drawable.welcome);
        adverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when handleAdverClick returns true; otherwise the ad
                // stays and its 3s timer keeps running.
                if (AppUtils.handleAdverClick(WelcomeActivity.this, mAdver, 0)) {
                    finish();
                }
            }
        });
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every pending timer before opening the main screen so none fires on the
                // finished activity.
                cancelPendingTasks();
                enterMain();
            }
        });
        destBundle = getIntent().getBundleExtra("destActivity");

        // A destination bundle or showAd false skips the ad and opens the main screen at once;
        // later city responses are then skipped because mainStarted is set.
        if (null != destBundle || !showAd) {
            enterMain();
        }
        try {
            // Started on every launch; a failure is printed and does not stop the splash.
            Intent service = new Intent(this, BusOnlineService.class);
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Set first so a runnable or callback still in flight cannot open the main screen.
            stopped = true;
            if (handler != null) {
                cancelPendingTasks();
            }
            if (adBitmap != null && !adBitmap.isRecycled()) {
                // Frees the ad bitmap's pixel memory; both image views drop their bitmaps next.
                adBitmap.recycle();
            }
            if (programImageView != null) {
                programImageView.setImageBitmap(null);
            }
            if (adverImageView != null) {
                adverImageView.setImageBitmap(null);
            }
            if (mRequestService != null) {
                mRequestService.unregisterCallback(this);
            }
        } catch (Exception e) {
        }
        // Outside the try, so it runs even if the cleanup above throws.
        ConnectivityChangedReceiver.clearInitialFlag();
    }

    @Override
    public void finish() {
        super.finish();
        // Pending timers are dropped whenever the activity finishes, including from enterMain and
        // showGuide.
        cancelPendingTasks();
    }

    private void loadCityState() {
        // True when the selected city came from cache; decides whether the ad and city requests
        // can go out at startup with a city code.
        cityDataReady = CityManager.getInstance().isUserCityFromCache();
    }

    // Marks the guide as shown and opens the guide pages.
    private void showGuide(SharedPreferences shp) {
        SharedPreferences.Editor edit = shp.edit();
        // Stores false under this key before opening the guide pages, then closes the splash.
        edit.putBoolean("SHOW_GUIDE_into_v303", false);
        edit.apply();
        Intent moveTo = new Intent();
        moveTo.setClass(this, WelcomeIntoBusOnlineActivity.class);
        startActivity(moveTo);
        finish();
    }

    private void enterMain() {
        // Returns after the activity stops or once the main screen has been started, so repeated
        // calls open MainActivity at most once.
        if (stopped || mainStarted) {
            return;
        }
        mainStarted = true;
        Intent intent = new Intent(this, MainActivity.class);
        if (null != destBundle) {
            intent.putExtra("destActivity", destBundle);
        }
        startActivity(intent);
        finish();
    }

    private void showAd() {
        if (adDisplayStarted) {
            return;
        }
        adDisplayStarted = true;

        if (NetworkMonitor.getInstance().isNetworkAvailable() && null != mRequestService && null != mAdver
                && null != mAdver.adverUrl && !"http://".equals(mAdver.adverUrl)) {
            String path = BusOnlineApp.mApp.getCacheDir().getPath() + "/ad";
            try {
                // The cache path is the cache directory, then "ad", then a name built from the URL
                // with a ".c" suffix, the same tag later passed to downloadAdImage.
                String adPath = path + File.separator + UrlUtils.toFileName(mAdver.adverUrl) + ".c";
                File file = new File(adPath);
                if (file.isFile()) {
                    String md5 = Md5Utils.fileMd5(adPath);
                    // The cached file is kept when no usable checksum exists (blank, shorter than
                    // 32 characters, or a null file hash) or when the first 32 characters match
                    // the file's MD5 ignoring case; otherwise it is deleted and the image is
                    // downloaded again.
                    if (!(AppUtils.isBlankString(mAdver.md5) || md5 == null
                            || mAdver.md5.length() < 32
                            || mAdver.md5.substring(0, 32).equalsIgnoreCase(md5))) {
                        file.delete();
                    } else {
                        adBitmap = BitmapFactory.decodeFile(adPath);
                    }
                }
            } catch (Exception e) {
            }

            // A decoded cached image shows at once; otherwise the image is downloaded into the
            // same directory.
            if (adBitmap != null && !adBitmap.isRecycled()) {
                showAdBitmap(adBitmap, true);
            } else {
                downloadAdImage(mAdver.adverUrl, path, "c");
            }
        } else {
            enterMain();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            cancelPendingTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        backPressed = true;
        // Back while the ad is visible skips to the main screen; back during the plain splash
        // closes this screen without opening it.
        if (adverImageView.getVisibility() == View.VISIBLE) {
            enterMain();
        } else {
            finish();
        }
    }

    // ──── RequestService callback ────
    @Override
    public void callback(Response response) {
        try {
            // Error code -551 shows a network error and leaves for the main screen; handling by
            // request type still continues below.
            if (response.errcode == -551) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                enterMain();
            }
            // Type 1000 answers the startup location request: it sends the city request and the ad
            // request now, unless the timeout or cached data already did.
            if (response.requestType == 1000) {
                requestLocation();
                if (cityDataReady) {
                    requestAdvers(CityManager.getInstance().getUserSelectedCityCode());
                } else {
                    requestAdvers("");
                }

            } else if (response.requestType == 1012 && welcomeRequestId == response.messageid) {
                // Only responses carrying the id returned by this screen's own request are
                // handled, so results for other users of the shared service are ignored.
                handleCityResponse(response);
            } else if (response.requestType == 1062 && adRequestId == response.messageid) {
                handleAdversResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle the city request response.
     */
    private void handleCityResponse(Response response) {
        // Once back was pressed or the main screen opened, the response is dropped.
        if (backPressed || mainStarted) {
            return;
        }
        if (response.success) {
            City myCity = response.currCity;
            // The server's current city is kept as pending; it becomes the selected city below
            // only when none is selected yet.
            CityManager.getInstance().setPendingCity(myCity);

            // Hot cities are stored only when non-empty and different from the stored value.
            if (!AppUtils.isEmptyString(response.hotCities)
                    && !response.hotCities.equals(CityManager.getInstance().getHotCities())) {
                CityManager.getInstance().setHotCities(response.hotCities);
            }

            // An empty or missing list leaves the stored city list unchanged.
            if (null != response.data && ((ArrayList<?>) response.data).size() > 0) {
                @SuppressWarnings("unchecked") ArrayList<City> cityList = (ArrayList<City>) response.data;
                if (cityList.size() > 0) {
                    CityManager.getInstance().setCityList(cityList);
                }
            }

            // An existing selection is refreshed from the list by name: with tm nonzero the list
            // entry always replaces it, otherwise only when it differs; the loop stops at the
            // first name match, and with no match the old selection stays.
            City oldCity = CityManager.getInstance().getUserSelectedCity();
            if (null != oldCity) {
                ArrayList<City> cityList = CityManager.getInstance().getCityList();
                int cityListSize = cityList.size();
                for (int i = 0; i < cityListSize; i++) {
                    City city = cityList.get(i);
                    if (city != null && city.name != null && city.name.equals(oldCity.name)) {
                        if (response.tm != 0) {
                            CityManager.getInstance().setUserSelectedCity(city);
                        } else {
                            if (!city.equals(oldCity)) {
                                CityManager.getInstance().setUserSelectedCity(city);
                            }
                        }
                        break;
                    }
                }

            } else if (null != myCity && !AppUtils.isBlankString(myCity.name)) {
                // Without a previous selection, the server's current city is used if its name is
                // not blank.
                CityManager.getInstance().setUserSelectedCity(myCity);
            }

            // Ad requests sent from now on (through mRequestAdver) carry the selected city's code.
            cityDataReady = true;
            BusOnlineApp.isInitCitys = true;
        } else {
            String errMsg = null;
            // Only -10007 (version too low) produces a message; other failures are silent.
            if (response.errcode == -10007) {
                errMsg = getString(R.string.error_version_too_lower);
            }
            if (null != errMsg) {
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handle the advertisement request response.
     */
    private void handleAdversResponse(Response response) {
        if (null != response.data && response.success) {
            // The whole list is stored app-wide; the first entry with type 1 becomes this screen's
            // ad and is shown right away instead of waiting for the 2s timer, and without such an
            // entry the timer later falls through to the main screen.
            BusOnlineApp.advers = (ArrayList<Adver>) response.data;
            if (BusOnlineApp.advers != null) {
                for (int i = 0; i < BusOnlineApp.advers.size(); i++) {
                    if (BusOnlineApp.advers.get(i).type == 1) {
                        mAdver = BusOnlineApp.advers.get(i);
                        handler.post(advertShow);
                        break;
                    }
                }
            }
        }
    }

    private void cancelPendingTasks() {
        try {
            // Removes all four timers; wrapped so a failure here never breaks finish, back
            // handling or destroy.
            handler.removeCallbacks(enterMain);
            handler.removeCallbacks(locTimeout);
            handler.removeCallbacks(advertShow);
            handler.removeCallbacks(mRequestAdver);
        } catch (Exception e) {

        }
    }

    private void clearCacheOnUpgrade() {
        // The preference defaults to true, so the migration runs on first launch, and the flag is
        // then set to false even if the migration threw.
        if (PrefUtils.getBoolean("clear_cache_data_3_2_0", true)) {
            try {
                LegacyDataMigrator.migrateLegacyFiles(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefUtils.putBoolean("clear_cache_data_3_2_0", false);
        }
    }

    private void handleBackWorkAndWait() {
        // With a cached city the ad and city requests go out at once; otherwise they wait for the
        // location response or its 2s timeout.
        if (cityDataReady) {
            requestAdvers(CityManager.getInstance().getUserSelectedCityCode());
            requestLocation();
        }
        requestStartupData();

        // Mark topics stuck in "sending" state as failed.
        try {
            // A failure is reported to the crash service and logged with code 10201 but does not
            // stop startup.
            TopicUploadList.getInstance().markFailedTopicsAsFailed();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            AppLogger.getInstance().log(TAG, "updateTopicSendingToFailed " + AppUtils.stackTraceToString(e),
                    10201);
        }
    }

    private void requestStartupData() {
        // Opens a 2s window for the location response (type 1000); when it runs out, locTimeout
        // sends the city request anyway.
        mRequestService.requestLocation();
        handler.postDelayed(locTimeout, 2 * 1000);
    }

    private void requestLocation() {
        // Reached from either the timeout or the location response, so the timer is cancelled in
        // both cases.
        handler.removeCallbacks(locTimeout);

        if (!hasRequestLoc) {
            hasRequestLoc = true;
        } else {
            return;
        }

        double lng = 0;
        double lat = 0;
        // Coordinates are sent only when both latitude and longitude are nonzero; otherwise 0,0
        // goes to the city request.
        if (BusOnlineApp.getCurrentLocation().getLatitude() != 0 && BusOnlineApp.getCurrentLocation().getLongitude() != 0) {
            lng = BusOnlineApp.getCurrentLocation().getLongitude();
            lat = BusOnlineApp.getCurrentLocation().getLatitude();
        }
        welcomeRequestId = mRequestService.requestCities(hashCode(), lng, lat, BusOnlineApp.sWidth, BusOnlineApp.sHeight);

        // Gives the city response 1s to arrive so the ad request can carry the selected city code;
        // if requestAdvers already ran, this later call does nothing.
        handler.postDelayed(mRequestAdver, 1 * 1000);
    }

    private void requestAdvers(String cityCode) {
        if (!showAd) {
            return;
        }
        if (!hasRequestAdver) {
            hasRequestAdver = true;
        } else {
            return;
        }
        // Unlike the city request, the raw location is sent here even when it is zero.
        adRequestId = mRequestService.requestAdvers(hashCode(), BusOnlineApp.sWidth, BusOnlineApp.sHeight,
                BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude(), cityCode);
        requestATime = System.currentTimeMillis();

        // If no usable ad response arrives within 2s, advertShow runs anyway and, with no ad
        // chosen, opens the main screen.
        handler.postDelayed(advertShow, 2 * 1000);
    }

    private void downloadAdImage(String url, String path, String tag) {
        try {
            FileDownloader downloader = new FileDownloader();
            downloader.download(BusOnlineApp.mApp, url, path, null,
                    new FileDownloader.DownloadCallback() {
                        @Override
                        public void onStart(long i) {
                        }

                        @Override
                        public void onProgress(long i, long j) {

                        }

                        @Override
                        public void onComplete(final String path) {
                            // Decoding and view changes are posted to the UI thread, where views
                            // must be updated.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Bitmap bitmap = null;
                                    try {
                                        // The fallback timer is cancelled before decoding;
                                        // showAdBitmap then shows the image with a fresh 3s timer
                                        // or, for a null bitmap, opens the main screen.
                                        handler.removeCallbacks(enterMain);
                                        bitmap = BitmapFactory.decodeFile(path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showAdBitmap(bitmap, false);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            if (handler != null) {
                                // A failed or empty download leaves for the main screen at once.
                                handler.removeCallbacks(enterMain);
                            }
                            enterMain();
                        }

                        @Override
                        public void onEmpty() {
                            if (handler != null) {
                                handler.removeCallbacks(enterMain);
                            }
                            enterMain();
                        }
                    }, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            // Fallback: if the download has not finished within 3s the splash ends; a later
            // completion finds mainStarted set and shows nothing.
            handler.postDelayed(enterMain, 3000);
        }
    }

    private void showAdBitmap(Bitmap bitmap, boolean bFromCache) {
        if (null != bitmap && !mainStarted) {
            if (handler != null) {
                // Replaces any pending exit timer so the ad stays a full 3s from the moment it
                // appears.
                handler.removeCallbacks(enterMain);
            }
            adverImageView.setImageBitmap(bitmap);
            adverImageView.setVisibility(View.VISIBLE);
            jumpButton.setVisibility(View.VISIBLE);
            if (handler != null) {
                handler.postDelayed(enterMain, 3000);
            }

            String uid = "";
            if (BusOnlineApp.getUser() != null) {
                uid = BusOnlineApp.getUser().getUid();
            }
            // The show event is reported with the ad id and the user's id, or an empty id when no
            // user is present.
            mRequestService.reportAdEvent(hashCode(), CachedBusOnlineAPIClient.AdType.SHOW, "" + mAdver.adverId, uid);
        } else {
            // A null bitmap, or one arriving after the main screen started, ends the splash and
            // clears the timers.
            enterMain();
            cancelPendingTasks();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Timers are dropped while the screen is not visible.
        cancelPendingTasks();
        stopped = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen after it was stopped goes straight to the main screen instead
        // of resuming the ad.
        if (stopped) {
            stopped = false;
            enterMain();
        }
    }
}
