/*
 * Runs the settings screen: it opens the child setting screens, shows the version and notice
 * state, checks for app updates and manages the selected city's offline map. Offline map taps are
 * driven by the int offlineState. updateOfflineButtons sets it from the map status, and onClick
 * reads it to choose between download, pause, update or continue. onResume detects a city change
 * by comparing the shown city text with the selected city, then re-reads the offline map state.
 * Update checks are sent through RequestService and come back in callback, which forwards matching
 * responses to the listener built in startUpdateCheck.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.ConfirmDeleteDialog;
import com.quavivio.app.update.GoomeUpdateAgent;
import com.quavivio.app.update.GoomeUpdateInfo;
import com.quavivio.app.update.GoomeUpdateListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * One instance receives three kinds of event: row clicks, offline map progress from the manager,
 * and RequestService responses.
 */
public class SettingActivity extends ExActivity implements View.OnClickListener,
        OfflineMapManager.OfflineMapDownloadListener, RequestService.ResponseCallback {

    /**
     * Only checked for null in refreshSettings; the notice flag itself is read and written through
     * PrefUtils.
     */
    private SharedPreferences prefs;

    private LinearLayout cityLayout;
    private LinearLayout offlineMapLayout;
    private TextView offlineDownloadText;
    private TextView offlineDeleteText;
    /**
     * Cached list from the offline map manager; findOfflineCity fetches it again only while it is
     * null or empty, so later lookups reuse the first non-empty list.
     */
    private ArrayList<OfflineMapCity> offlineCities;
    /**
     * Entry found for the selected city by the last refreshOfflineMap, or null when that city has
     * no offline map.
     */
    private OfflineMapCity selectedOfflineCity;

    private TextView titleView;
    private TextView backView;

    private LinearLayout aboardAlarmLayout;
    private LinearLayout offAlarmLayout;
    private LinearLayout collectGroupLayout;
    private LinearLayout subwayLayout;
    private LinearLayout shenzhentongLayout;
    private LinearLayout netDiagLayout;

    private TextView versionText;

    private LinearLayout noticeLayout;
    private LinearLayout policeLayout;
    private LinearLayout versionLayout;
    private LinearLayout aboutLayout;
    private LinearLayout notificationLayout;

    private TextView versionNewText;
    private TextView noticeText;

    private View trafficView;
    private TextView cityText;

    private TextView appInfoText;

    private OfflineMapManager offlineMapManager = null;
    private int offlineState = 0; // 0 开始；1 暂停；2 更新；3 不能更新,可删除；4 继续

    /**
     * Obtained and registered with this activity in onCreate; onDestroy unregisters it.
     */
    private RequestService updateService;

    /**
     * Replaced on each startUpdateCheck; callback ignores update responses while it is still null,
     * that is before the first check.
     */
    GoomeUpdateListener updateListener;
    ConfirmDeleteDialog deleteDialog;
    /**
     * Id returned by the last requestAppUpdate; callback acts only on a response whose messageid
     * equals it, so a reply to an earlier request is dropped once a newer one was sent.
     */
    int updateRequestId;
    /**
     * Time in ms of the last accepted update check; starting at 0 lets the first check pass.
     */
    private long lastUpdateCheckTime = 0;

    /**
     * Set by a long press on the app info text and cleared when the test screen opens; taps are
     * counted only while it is set.
     */
    private boolean appInfoLongPressed = false;
    /**
     * Taps counted after the long press: from 0, three taps raise it to 3, and the next tap opens
     * TestSettingActivity and resets both fields.
     */
    private int appInfoClickCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Passing this as the listener sends download progress to onDownload. The manager must
        // exist before refreshOfflineMap runs, because findOfflineCity queries it.
        offlineMapManager = new OfflineMapManager(this, this);
        // initViews sets cityText to the selected city first, so the name check inside
        // refreshOfflineMap matches and no missing-map toast appears when the screen first opens.
        initViews();
        refreshOfflineMap();
        updateService = RequestService.getInstance(this);
        updateService.registerCallback(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.setting);
        backView = (TextView) findViewById(R.id.actionbar_left);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        trafficView = findViewById(R.id.setting_traffic);

        aboardAlarmLayout = (LinearLayout) findViewById(R.id.ll_aboard_alarm_setting);
        offAlarmLayout = (LinearLayout) findViewById(R.id.ll_off_alarm_setting);
        collectGroupLayout = (LinearLayout) findViewById(R.id.ll_collect_group_setting);

        cityLayout = (LinearLayout) findViewById(R.id.ll_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        // This label is the baseline onResume compares against to detect a city change.
        cityText.setText(CityManager.getInstance().getUserSelectedCity().name);
        offlineMapLayout = (LinearLayout) findViewById(R.id.ll_offline_map);
        offlineDownloadText = (TextView) findViewById(R.id.offline_map_download);
        offlineDeleteText = (TextView) findViewById(R.id.offline_map_delete);

        subwayLayout = (LinearLayout) findViewById(R.id.ll_subway_line);
        shenzhentongLayout = (LinearLayout) findViewById(R.id.ll_shenzhentong);

        aboardAlarmLayout.setOnClickListener(this);
        offAlarmLayout.setOnClickListener(this);
        collectGroupLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        offlineDownloadText.setOnClickListener(this);
        offlineDeleteText.setOnClickListener(this);
        subwayLayout.setOnClickListener(this);
        shenzhentongLayout.setOnClickListener(this);

        notificationLayout = (LinearLayout) findViewById(R.id.notification_setting_llayout);

        netDiagLayout = (LinearLayout) findViewById(R.id.more_net_diag_llayout);
        // The network diagnosis row is shown only when the app config flag equals 1.
        if (BusOnlineApp.getAppConfig().getNet_diagnose_onoff() == 1) {
            netDiagLayout.setVisibility(View.VISIBLE);
        } else {
            netDiagLayout.setVisibility(View.GONE);
        }

        noticeLayout = (LinearLayout) findViewById(R.id.more_notice_llayout);
        noticeText = (TextView) findViewById(R.id.more_notice_tv);
        policeLayout = (LinearLayout) findViewById(R.id.more_police_llayout);
        versionLayout = (LinearLayout) findViewById(R.id.more_version_llayout);
        versionText = (TextView) findViewById(R.id.more_version_tv);
        versionNewText = (TextView) findViewById(R.id.more_version_new_tv);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about_more);

        appInfoText = (TextView) findViewById(R.id.text_app_info);

        notificationLayout.setOnClickListener(this);
        netDiagLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        policeLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        appInfoText.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so releasing it can also reach onClick
        // and count as a tap.
        appInfoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                appInfoLongPressed = true;
                return false;
            }
        });
    }

    /**
     * Recomputes the notice dot and the version label on each resume.
     */
    private void refreshSettings() {
        if (prefs != null) {
            if (noticeText != null) {
                // The key is the city code followed by notice_clicked and defaults to true. A city
                // with no stored flag therefore shows no dot; only a stored false adds the circle
                // icon.
                if (PrefUtils.getBoolean(CityManager.getInstance().getUserSelectedCityCode() + "notice_clicked", true)) {
                    noticeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    noticeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_circle_s, 0);
                }
            }
        }
        if ("860515".equals(CityManager.getInstance().getUserSelectedCityCode())) {
            policeLayout.setVisibility(View.GONE);
        } else {
            policeLayout.setVisibility(View.GONE);
        }
        // sUpdateInfo is set app-wide by the update listener, so the new-version marker appears on
        // the next refresh after a check finds an update.
        if (hasNewVersion()) {
            versionText.setText(AppUtils.getCleanVersionName(this));
            versionNewText.setVisibility(View.VISIBLE);
        } else {
            // The suffix marks the installed version as current.
            versionText.setText(AppUtils.getCleanVersionName(this) + " 最新");
            versionNewText.setVisibility(View.GONE);
        }
    }

    private boolean hasNewVersion() {
        // True only when an update info has been stored and its update flag is set.
        return (BusOnlineApp.sUpdateInfo != null) && (BusOnlineApp.sUpdateInfo.update);
    }

    private void checkUpdate() {
        // The toast appears on every tap, even when shouldCheckUpdate refuses the tap and no
        // request is sent.
        Toast.makeText(this, "检查更新中，请稍候...", Toast.LENGTH_SHORT).show();
        if (shouldCheckUpdate()) {
            startUpdateCheck();
        }
    }

    /**
     * Allows at most one check per second. With a check at t=5000 ms, a tap at 5600 gives 600 <
     * 1000 and is refused without moving the timestamp. A tap at 6000 passes and becomes the new
     * reference.
     */
    private boolean shouldCheckUpdate() {
        boolean allow = false;
        long now = System.currentTimeMillis();
        if (now - lastUpdateCheckTime >= 1000) {
            allow = true;
            lastUpdateCheckTime = now;
        }
        return allow;
    }

    /**
     * Builds a fresh listener, then sends the request keyed by this activity's hashCode. The
     * returned id is what callback later matches against messageid.
     */
    private void startUpdateCheck() {
        updateListener = new GoomeUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, GoomeUpdateInfo updateInfo) {
                // callback passes 0 when an update exists, which stores the info for hasNewVersion
                // and shows the update dialog. It passes 1 when the app is current, which only
                // shows a toast.
                if (updateStatus == 0) {
                    // Update is available
                    BusOnlineApp.sUpdateInfo = updateInfo;
                    GoomeUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo, true);
                } else if (updateStatus == 1) {
                    Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        };

        updateRequestId = updateService.requestAppUpdate(this.hashCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, for example from the city list, and re-syncs
        // each city-dependent row.
        City myCity = CityManager.getInstance().getUserSelectedCity();

        if (myCity.traffic == 0) {
            // A traffic value of 0 hides the traffic row; any other value shows it.
            trafficView.setVisibility(View.GONE);
        } else {
            trafficView.setVisibility(View.VISIBLE);
        }

        // A differing label means the city changed since it was last shown. refreshOfflineMap runs
        // before the label is updated, so its own name check sees the mismatch and may warn that
        // the new city has no offline map.
        if (!cityText.getText().toString().equals(myCity.name)) {
            refreshOfflineMap();

            if (!AppUtils.isEmptyString(myCity.MetroMap)) {
                subwayLayout.setVisibility(View.GONE);
            } else {
                subwayLayout.setVisibility(View.GONE);
            }

            if (offlineMapManager != null) {
                // Pauses any download still running for the previous city before the label
                // switches to the new one.
                offlineMapManager.pause();
            }
            cityText.setText(myCity.name);
        }
        if ("深圳".equals(myCity.name)) {
            shenzhentongLayout.setVisibility(View.GONE);
        } else {
            shenzhentongLayout.setVisibility(View.GONE);
        }

        // The police row is shown only for the one city code compared here.
        if ("860515".equals(CityManager.getInstance().getUserSelectedCityCode())) {
            policeLayout.setVisibility(View.VISIBLE);
        } else {
            policeLayout.setVisibility(View.GONE);
        }
        refreshSettings();
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for all rows: each branch either opens a screen, often logging an
        // analytics event, or acts on the offline map.
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.ll_city:
                startActivity(new Intent(SettingActivity.this, NewCityListActivity.class));
                MobclickAgent.onEvent(this, "ev_change_city");
                break;
            case R.id.offline_map_download:
                String city = CityManager.getInstance().getUserSelectedCity().name;
                // The same button does different things by state: 0 and 4 both call
                // downloadOfflineMap, 1 pauses, 2 updates, and 3 does nothing because that state
                // hides this button.
                switch (offlineState) {
                    case 0: // start
                        downloadOfflineMap(city);
                        MobclickAgent.onEvent(this, "ev_offline_map");
                        break;
                    case 1: // pause
                        pauseOfflineDownload();
                        break;
                    case 2: // update
                        updateOfflineMap(city);
                        MobclickAgent.onEvent(this, "ev_offline_map");
                        break;
                    case 4: // continue
                        downloadOfflineMap(city);
                        break;
                    case 3: // delete
                    default:
                        break;
                }
                break;
            case R.id.offline_map_delete:
                // The dialog field is cleared on either choice, so a later tap builds a fresh
                // dialog; on confirm the deletion runs before the dismissal.
                deleteDialog = new ConfirmDeleteDialog(this, R.style.add_dialog, new ConfirmDeleteDialog.ConfirmDeleteCallback() {
                    @Override
                    public void confirmDeleteCancel() {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                    }

                    @Override
                    public void confirmDelete() {
                        deleteOfflineMap(CityManager.getInstance().getUserSelectedCity().name);
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                    }
                }, "确定删除当前城市的离线地图吗？");
                deleteDialog.show();
                break;
            case R.id.ll_subway_line:
                String metromap = CityManager.getInstance().getUserSelectedCity().MetroMap;
                // Opens the metro map only when the city has one; the ev_metro_map event is logged
                // on both paths.
                if (!AppUtils.isEmptyString(metromap)) {
                    Intent subwayIntent = new Intent(SettingActivity.this, SubwayActivity.class);
                    subwayIntent.putExtra("metromap", metromap);
                    startActivity(subwayIntent);
                    MobclickAgent.onEvent(this, "v3_2_1_metro");
                } else {
                    Toast.makeText(SettingActivity.this, "无当前城市地铁线路图", Toast.LENGTH_SHORT).show();
                }
                MobclickAgent.onEvent(this, "ev_metro_map");
                break;
            case R.id.ll_shenzhentong:
                Intent intent = new Intent(this, TransCardActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(this, "ev_shenzhentong");
                break;
            case R.id.ll_aboard_alarm_setting:
                Intent aboardAlarmIntent = new Intent(this, AboardAlarmSetActivity.class);
                startActivity(aboardAlarmIntent);
                MobclickAgent.onEvent(this, "ev_aboard_alarm_set");
                break;
            case R.id.ll_off_alarm_setting:
                Intent offAlarmIntent = new Intent(this, OffAlarmSettingActivity.class);
                startActivity(offAlarmIntent);
                MobclickAgent.onEvent(this, "ev_off_alarm_set");
                break;
            case R.id.ll_collect_group_setting:
                Intent collectGroupIntent = new Intent(this, CollectGroupSettingActivity.class);
                startActivity(collectGroupIntent);
                MobclickAgent.onEvent(this, "ev_group_set");
                break;
            case R.id.text_app_info:
                // Taps before a long press are ignored entirely.
                if (appInfoLongPressed) {
                    if (appInfoClickCount >= 3) {
                        appInfoLongPressed = false;
                        appInfoClickCount = 0;
                        Intent i = new Intent(this, TestSettingActivity.class);
                        startActivity(i);
                    } else {
                        appInfoClickCount++;
                    }
                }
                break;
            case R.id.notification_setting_llayout:
                startActivity(new Intent(this, NotificationSettingActivity.class));
                break;
            case R.id.more_notice_llayout:
                // Stores true under the per-city key that refreshSettings reads and clears the dot
                // at once, so it stays hidden on later resumes for this city.
                PrefUtils.putBoolean(CityManager.getInstance().getUserSelectedCityCode() + "notice_clicked", true);
                noticeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Intent serverStatusIntent = new Intent(this, NoticeActivity.class);
                startActivity(serverStatusIntent);
                MobclickAgent.onEvent(this, "ev_notice");
                break;
            case R.id.more_version_llayout:
                checkUpdate();
                break;
            case R.id.more_net_diag_llayout:
                Intent netDiagActivity = new Intent(this, NetDiagnoseActivity.class);
                startActivity(netDiagActivity);
                break;
            case R.id.more_police_llayout:
                Intent helpPolice = new Intent(this, HelpPoliceActivity.class);
                startActivity(helpPolice);
                break;

            case R.id.ll_about_more:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;
            default:
                break;
        }

    }

    /**
     * 下载当前搜索城市的离线地图
     */
    public void downloadOfflineMap(String cityName) {
        try {
            // The manager is addressed with names ending in 市, so a bare city name gets the
            // suffix; a name already ending in it is left unchanged.
            if (!cityName.endsWith("市")) {
                cityName = cityName + "市";
            }
            offlineMapManager.downloadByCityName(cityName);
            Toast.makeText(this, "开始下载离线地图", Toast.LENGTH_SHORT).show();
        } catch (AMapException e) {
            // Only an AMapException from the manager is caught here; it produces the failure toast
            // instead of the start toast.
            Toast.makeText(this, "离线地图下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 暂停下载当前搜索城市的离线地图
     */
    public void pauseOfflineDownload() {
        // Pauses the manager's current download; the button state changes only when onDownload
        // reports the new status.
        offlineMapManager.pause();
        Toast.makeText(this, "暂停下载离线地图", Toast.LENGTH_SHORT).show();
    }

    /**
     * 停止下载当前搜索城市的离线地图
     */
    public void stopOfflineDownload() {
        // Stops rather than pauses the manager's download.
        offlineMapManager.stop();
        Toast.makeText(this, "停止下载离线地图", Toast.LENGTH_SHORT).show();
    }

    /**
     * 删除当前搜索城市的离线地图
     */
    public void deleteOfflineMap(String cityName) {
        try {
            if (!cityName.endsWith("市")) {
                cityName = cityName + "市";
            }
            // A failure returns before the buttons change, so the screen keeps its previous
            // offline state.
            offlineMapManager.remove(cityName);
        } catch (Exception e) {
            Toast.makeText(this, "删除离线地图失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Success resets to state 0 with only the start button shown, the same layout
        // updateOfflineButtons uses for status -1.
        offlineState = 0;
        offlineDownloadText.setText("");
        offlineDownloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_map_start, 0);
        offlineDownloadText.setVisibility(View.VISIBLE);
        offlineDeleteText.setVisibility(View.GONE);
        Toast.makeText(this, "删除离线地图成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新当前搜索城市的离线地图
     */
    public void updateOfflineMap(String cityName) {
        // Appends the city suffix when absent, as download and delete do.
        try {
            if (!cityName.endsWith("市")) {
                cityName = cityName + "市";
            }
            offlineMapManager.updateOfflineCityByName(cityName);
            Toast.makeText(this, "开始更新离线地图", Toast.LENGTH_SHORT).show();
        } catch (AMapException e) {
            Toast.makeText(this, "离线地图更新失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the manager's entry whose getCity equals the name exactly, or null. 市 is appended
     * when the name contains none, so 广州 becomes 广州市 and matches only an entry named exactly 广州市.
     * Null entries are skipped, and a null name returns null before the list is touched.
     */
    private OfflineMapCity findOfflineCity(String cityName) {
        if (cityName == null) {
            return null;
        }
        if (!cityName.contains("市")) {
            cityName += "市";
        }
        // Refetches only while the cache is null or empty, so a city list loaded once is reused
        // for every later lookup.
        if (offlineCities == null || offlineCities.size() <= 0) {
            offlineCities = offlineMapManager.getOfflineMapCityList();
        }
        if (offlineCities != null) {
            int size = offlineCities.size();
            for (int i = 0; i < size; i++) {
                if (offlineCities.get(i) != null && cityName.equals(offlineCities.get(i).getCity())) {
                    return offlineCities.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Hides the offline row when the selected city has no entry, and warns only if cityText still
     * shows another city, that is on a city change. Otherwise it shows the row and sets the
     * buttons from the entry's stored state and percentage.
     */
    private void refreshOfflineMap() {
        String city = CityManager.getInstance().getUserSelectedCity().name;
        selectedOfflineCity = findOfflineCity(city);
        if (selectedOfflineCity == null) {
            offlineMapLayout.setVisibility(View.GONE);
            if (!cityText.getText().toString().equals(city)) {
                Toast.makeText(this, "无当前城市离线地图", Toast.LENGTH_SHORT).show();
            }
        } else {
            offlineMapLayout.setVisibility(View.VISIBLE);
            updateOfflineButtons(selectedOfflineCity.getState(), selectedOfflineCity.getcompleteCode());
        }
    }

    /**
     * Maps a manager status onto offlineState and button visibility: -1 gives 0 (start only), 0
     * and 1 give 1 (pause with percentage), 4 gives 3 (delete only), 7 gives 2 (update plus
     * delete), and any other value gives 4 (continue).
     */
    private void updateOfflineButtons(int status, int completeCode) {
        switch (status) {
            case -1: // error
                offlineState = 0;
                offlineDownloadText.setText("");
                offlineDownloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_map_start, 0);
                offlineDownloadText.setVisibility(View.VISIBLE);
                offlineDeleteText.setVisibility(View.GONE);
                break;
            case 1: // unzip
                // Unzip falls through to the loading case with the percentage forced to 100, so a
                // status 1 arriving with 40 displays 100%.
                completeCode = 100;
            case 0: // loading
                offlineState = 1;
                offlineDownloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_map_stop, 0);
                offlineDownloadText.setText(completeCode + "%");
                offlineDownloadText.setVisibility(View.VISIBLE);
                offlineDeleteText.setVisibility(View.GONE);
                break;
            case 4: // success
                offlineState = 3;
                offlineDownloadText.setVisibility(View.GONE);
                offlineDeleteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_map_delete, 0);
                offlineDeleteText.setText("");
                offlineDeleteText.setVisibility(View.VISIBLE);
                break;
            case 7:
                offlineState = 2;
                offlineDownloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_map_update, 0);
                offlineDownloadText.setText("");
                offlineDownloadText.setVisibility(View.VISIBLE);
                offlineDeleteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_map_delete, 0);
                offlineDeleteText.setText("");
                offlineDeleteText.setVisibility(View.VISIBLE);
                break;
            default:
                // Also reached by statuses 2, 3 and 5 and by the codes 101 to 103 that onDownload
                // handles, so after those the button offers continue.
                offlineState = 4;
                offlineDownloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_map_continue, 0);
                offlineDownloadText.setText("");
                offlineDownloadText.setVisibility(View.VISIBLE);
                offlineDeleteText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String info) {
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // only handle callbacks for the currently selected city
        String city = CityManager.getInstance().getUserSelectedCity().name;
        // Accepts the selected name with or without the suffix: with 广州 selected, both 广州 and 广州市
        // pass.
        if (downName == null || !(downName.equals(city) || downName.equals(city + "市"))) {
            return;
        }

        // The buttons update before the switch, so an error status has already redrawn the buttons
        // when the switch below shows its toast and pauses the manager.
        updateOfflineButtons(status, completeCode);
        switch (status) {
            case 4:
                Log.d("amap-download", "SUCCESS: " + completeCode + "%," + downName);
                break;
            case 0:
                Log.d("amap-download", "download: " + completeCode + "%," + downName);
                break;
            case 1:
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);
                break;
            case 2:
                Log.d("amap-waiting", "WAITING: " + completeCode + "%," + downName);
                break;
            case 3:
                Log.d("amap-pause", "PAUSE: " + completeCode + "%," + downName);
                break;
            case 5:
                Log.d("amap-stop", "STOP: " + completeCode + "%," + downName);
                break;
            case -1:
                Log.e("amap-download", "download:  ERROR " + downName);
                // Every error branch shows a toast and pauses; by then updateOfflineButtons has
                // set the start layout for -1 and the continue layout for 101, 102 and 103.
                Toast.makeText(this, "离线地图下载出错", Toast.LENGTH_SHORT).show();
                offlineMapManager.pause();
                break;
            case 102:
                Log.e("amap-download", "download:  EXCEPTION_AMAP " + downName);
                Toast.makeText(this, "离线地图下载出错", Toast.LENGTH_SHORT).show();
                offlineMapManager.pause();
                break;
            case 101:
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                offlineMapManager.pause();
                break;
            case 103:
                Toast.makeText(this, "sd卡不用", Toast.LENGTH_SHORT).show();
                offlineMapManager.pause();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemove(boolean success, String downloadName, String des) {

    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; any Throwable during teardown is printed and not rethrown.
        super.onDestroy();
        try {
            if (updateService != null) {
                updateService.unregisterCallback(this);
            }
            if (offlineMapManager != null) {
                offlineMapManager.destroy();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void callback(Response response) {
        try {
            // errcode -551 shows the network error toast whatever the request type.
            if (response.errcode == -551) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                if ((response.requestType == 1064)
                        && (updateListener != null) && updateRequestId == response.messageid) {
                    // A missing payload or an unsuccessful response shows the response message in
                    // a failure toast.
                    if (response.data == null || !response.success) {
                        Toast.makeText(this, "更新失败，" + response.msg + ",请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        GoomeUpdateInfo info = (GoomeUpdateInfo) response.data;
                        // update true reaches the listener as status 0. update false first starts
                        // a patch download when patchUpdate is set, then reports status 1.
                        if (info != null && info.update) {// 有新版 全量更新
                            updateListener.onUpdateReturned(0, info);
                        } else if (info != null && !info.update) {// 已是最新版
                            if (info.patchUpdate) {// 是否开启增量更新
                                GoomeUpdateAgent.startPatchDownload(getApplicationContext(), info);
                            }
                            updateListener.onUpdateReturned(1, info);

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast of data, is printed instead of escaping the
            // callback.
            e.printStackTrace();
        }
    }
}
