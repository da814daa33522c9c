/*
 * Collects a work start time and a destination for a clock-in game sign-up, either fresh or
 * editing a GameJoinInfo passed in the intent, and submits it through the shared RequestService.
 * onCreate reads the extras, builds the time options from the app config, then fills the views, so
 * edit mode can preselect a stored time. The destination comes back from TransitSearchPoiActivity
 * through a location object held on BusOnlineApp; picking the current location starts an AMap
 * reverse geocode whose first POI title renames it. Submission runs after a confirm dialog, and
 * the answer arrives in callback, matched by the message id that submitSignIn returned.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.MessageDialog;
import com.quavivio.app.bus.widget.WheelTimePickerDialog;

import java.util.List;

public class ClockRegisterInputActivity extends ExActivity implements OnClickListener, RequestService.ResponseCallback {

    /**
     * Request code 101 for the destination picker; onActivityResult reads the shared location only
     * when this code comes back with RESULT_OK.
     */
    private final int REQUEST_CODE_SELECT_LOCATION = 100 + 1;
    
    /** intent extra, 跳转进来的activity可以传入GameJoinInfo对象 */
    public static final String EXTRA_GAME_JOIN_INFO = "game_join_info";
    /** intent extra, 跳转进来的activity可以传入对象是否是编辑报名状态 */
    public static final String EXTRA_EDIT_REGISTER_STATUS = "edit_register_status";
    
    /**
     * Parallel to timePoints: timeLabels[i] is the text shown for timePoints[i]. initTimeOptions
     * replaces both arrays whenever the configured range yields at least one option; timePoints
     * starts empty, so until then no index passes the submit check.
     */
    String timeLabels[] = { "07:00", "07:30", "08:00", "08:30", "09:00", "09:30", "10:00" };
    int timePoints[] = {};

    private Button timeButton = null;
    private Button destinationButton = null;
    private Button joinButton = null;

    private GeocodeSearch geocodeSearch;
    /**
     * Destination to submit; null means none chosen, which blocks submitRegistration. It is built
     * from the intent in edit mode or taken from BusOnlineApp after the picker returns.
     */
    private LocationInfo selectedLocation = null;
    private TextView topTextView = null;
    
    /**
     * Index into timePoints and timeLabels; -1 means no time chosen yet.
     */
    private int selectedTimeIndex = -1;
    /**
     * Message id of the last sign-up request; callback ignores sign-up responses whose messageid
     * differs.
     */
    private int registerMessageId = -1;
    private RequestService gameJoinService = null;

    private LoadingDialog loadingDialog = null;
    
    private boolean isEditMode = false;
    private GameJoinInfo gameJoinInfo = null;
    
    public ClockRegisterInputActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_register_input);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        // Must run before initViews, which reads isEditMode and gameJoinInfo to choose between the
        // edit layout and the new sign-up layout.
        readIntentExtras();
        // 时间选项需在初始化界面前生成，编辑状态才能匹配已报名的时间
        initTimeOptions();
        initViews();
        // Registered after the views exist, because callback updates them; onDestroy removes this
        // registration.
        gameJoinService = RequestService.getInstance(this);
        gameJoinService.registerCallback(this);
    }
    
    /** 读取传入参数 */
    private void readIntentExtras() {
        // Both extras are optional; without them the screen opens in new sign-up mode.
        if (getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_GAME_JOIN_INFO)){
                gameJoinInfo = (GameJoinInfo) getIntent().getSerializableExtra(EXTRA_GAME_JOIN_INFO);
            }
            if (getIntent().hasExtra(EXTRA_EDIT_REGISTER_STATUS)){
                isEditMode = getIntent().getBooleanExtra(EXTRA_EDIT_REGISTER_STATUS, false);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared service instance so it stops calling back into this
        // destroyed activity, then drops the reference.
        if (gameJoinService != null) {
            gameJoinService.unregisterCallback(this);
            gameJoinService = null;
        }
    }

    private void initViews() {
        topTextView = (TextView) findViewById(R.id.textViewTop);
        timeButton = (Button) findViewById(R.id.buttonTime);
        destinationButton = (Button) findViewById(R.id.buttonDestination);
        joinButton = (Button) findViewById(R.id.buttonJoinNow);
        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.clockRegisterActionBar);
        actionBar.setBackgroundResource(R.color.clock_titlebar_bg1);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(R.string.work_not_late);
        TextView rightActionTextView = (TextView) findViewById(R.id.actionbar_right_text);
        rightActionTextView.setText(R.string.see_rule);
        rightActionTextView.setOnClickListener(this);
        
        // Edit mode needs both the flag and a GameJoinInfo; with the flag but no info, the new
        // sign-up layout is used.
        if (isEditMode && gameJoinInfo != null) {
            selectedLocation = new LocationInfo();
            selectedLocation.setLatitude(gameJoinInfo.getLat());
            selectedLocation.setLongitude(gameJoinInfo.getLng());
            selectedLocation.setName(gameJoinInfo.getPlace_name());
            rightActionTextView.setVisibility(View.GONE);
            joinButton.setText(R.string.modify);
            if (gameJoinInfo != null) {
                topTextView.setText(gameJoinInfo.getModify_desc());
            }
            // Linear search for the stored timepoint. When it is not one of the generated options,
            // i ends at timePoints.length, the prompt text is shown and selectedTimeIndex stays
            // -1, so a time must be picked before saving.
            int i = 0, timepoint = gameJoinInfo.getTimepoint();
            for (i = 0; i < timePoints.length; i++) {
                if (timepoint == timePoints[i]) {
                    break;
                }
            }
            if (i < timePoints.length) {
                timeButton.setText(timeLabels[i] + getString(R.string.work));
                selectedTimeIndex = i;
            } else {
                timeButton.setText(R.string.input_time);
            }
            // A stored place that is empty or carries the current-location name is not reused:
            // selectedLocation is cleared so a destination has to be picked again.
            if (TextUtils.isEmpty(gameJoinInfo.getPlace_name()) || gameJoinInfo.getPlace_name().equals(getString(R.string.my_location))) {
                selectedLocation = null;
                destinationButton.setText(R.string.input_destination);
            } else {
                destinationButton.setText(gameJoinInfo.getPlace_name());
            }
        } else {
            rightActionTextView.setVisibility(View.VISIBLE);
            joinButton.setText(R.string.join_now);
            topTextView.setText(R.string.clock_note);
            destinationButton.setText(R.string.input_destination);
            timeButton.setText(R.string.input_time);
        }
        
        timeButton.setOnClickListener(this);
        destinationButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    private void initTimeOptions() {
        // getGame_ontime_begin() is added to an int in the loop below, so this is integer division
        // and truncates to whole hours before widening to float.
        float start = BusOnlineApp.getAppConfig().getGame_ontime_begin() / 3600;
        // Half-hour steps including both ends. Example: begin 25200 and end 36000 seconds give
        // start 7, then 10 - 7 = 3, and len = 3 * 2 + 1 = 7 options.
        int len = (int) (BusOnlineApp.getAppConfig().getGame_ontime_end() / 3600 - start) * 2 + 1;
        // When the range gives no options, both arrays keep their field values.
        if (len > 0) {
            timePoints = new int[len];
            timeLabels = new String[len];
            for (int i = 0; i < len; i++) {
                // Seconds since midnight for option i, in 1800-second steps from the configured
                // begin.
                timePoints[i] = BusOnlineApp.getAppConfig().getGame_ontime_begin() + (int) (0.5 * i * 3600);
                // Tenths of an hour, truncated. 25200 gives 70 and the label "7:00"; 27000 gives
                // 75 and "7:30". Any nonzero last digit is shown as "30", and the hour is not
                // zero-padded.
                int time = timePoints[i] * 10 / 3600;
                timeLabels[i] = (time / 10) + ":" + ((time % 10 == 0)?"00":"30");
            }
        }
    }

    private void showTimePicker() {
        final WheelTimePickerDialog picker = new WheelTimePickerDialog(this);
        picker.show();
        picker.setSeparatorVisibility(View.GONE);
        // Preselects the current choice, or index 4 when none is made, over the range from 0 to
        // the last label.
        picker.setHourValues(selectedTimeIndex >= 0 ? selectedTimeIndex : 4, this.timeLabels, 0, this.timeLabels.length - 1);
        picker.setMinuteVisibility(View.GONE);
        picker.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dismiss();
                // getHour() gives the picked index into timeLabels. The range check leaves the
                // button unchanged when the index is out of bounds, but the index is stored either
                // way.
                selectedTimeIndex = picker.getHour();
                if (selectedTimeIndex >= 0 && selectedTimeIndex < timeLabels.length) {
                    timeButton.setText(timeLabels[selectedTimeIndex] + getString(R.string.work));
                }
            }});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left:
            finish();
            break;
        case R.id.actionbar_right_text:
            AppUtils.openGameReadme(this);
            break;
        case R.id.buttonTime:
            showTimePicker();
            break;
        case R.id.buttonDestination:
            // Clears the shared selection before opening the picker so that onActivityResult does
            // not read a location left from an earlier pick.
            BusOnlineApp.mBusOnlineApp.setSelectLocationInfo(null);
            Intent i = new Intent(this, TransitSearchPoiActivity.class);
            i.putExtra("quavivio.transit.select.cat", 2);
            startActivityForResult(i, REQUEST_CODE_SELECT_LOCATION);
            break;
        case R.id.buttonJoinNow:
            submitRegistration();
            break;
        default:
            break;
        }
    }

    /** 点击立即加入按钮时 */
    private void submitRegistration() {
        // A missing NetworkMonitor instance does not block the submit; only a monitor that reports
        // no network does.
        if (NetworkMonitor.getInstance() != null && !(NetworkMonitor.getInstance().isNetworkAvailable())) {
            Toast.makeText(this, R.string.network_error2, Toast.LENGTH_SHORT).show();
            return;
        }
        // Time is checked before destination, so only one missing-field toast appears. The bounds
        // check also rejects a time picked while timePoints is empty.
        if (TextUtils.isEmpty(timeButton.getText().toString()) || selectedTimeIndex < 0
                || selectedTimeIndex >= timePoints.length) {
            Toast.makeText(this, R.string.need_input_work_time, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(destinationButton.getText().toString()) || selectedLocation == null) {
            Toast.makeText(this, R.string.need_input_work_location, Toast.LENGTH_SHORT).show();
        } else{
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleRes(R.string.join_game_warning_title).setContent(R.string.join_game_warning)
            .setTitleVisibility(View.VISIBLE).setLogoVisibility(View.GONE).show();
            dialog.setContentGravity(Gravity.CENTER);
            dialog.setCancelText(R.string.join_game_warning_cancal);
            dialog.setSureText(R.string.join_game_warning_ok);
            dialog.setSureListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                     // The request is sent only when checkLoginOrGoLogin returns true.
                     if (AppUtils.checkLoginOrGoLogin(ClockRegisterInputActivity.this)) {
                         // Falls back to the user's selected city when the picked location carries
                         // no city.
                         String city = TextUtils.isEmpty(selectedLocation.getCity()) ? CityManager.getInstance()
                             .getUserSelectedCity().name : selectedLocation.getCity();
                         // The returned id is kept so callback can tell this sign-up's response
                         // from others the shared service delivers. The time sent is the seconds
                         // value from timePoints, not the label.
                         registerMessageId = gameJoinService.submitSignIn(this.hashCode(), BusOnlineApp.user.getTicket(),
                             String.valueOf(selectedLocation.getLongitude()), String.valueOf(selectedLocation.getLatitude()), null,
                             city, selectedLocation.getName(), timePoints[selectedTimeIndex]);
                         loadingDialog = new LoadingDialog(ClockRegisterInputActivity.this);
                         loadingDialog.setMessage(getString(R.string.signing));
                     }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous destination as it was.
        if (requestCode == REQUEST_CODE_SELECT_LOCATION
                && resultCode == Activity.RESULT_OK) {
            selectedLocation = BusOnlineApp.mBusOnlineApp.getSelectLocationInfo();
            if (selectedLocation != null) {
                // The button shows the address, or the name when the address is empty.
                String locationDescription = selectedLocation.getAddress();
                if (TextUtils.isEmpty(locationDescription)) {
                    locationDescription = selectedLocation.getName();
                }
                destinationButton.setText(locationDescription);
                
                // A location shown as the current position gets a reverse geocode with a radius of
                // 200 in AMap coordinates. The result arrives later in geocodeListener and changes
                // only the name that is submitted, not the button text.
                if (locationDescription.equals(getString(R.string.my_location))) {
                    LatLonPoint latLonPoint = new LatLonPoint(selectedLocation.getLatitude(), selectedLocation.getLongitude());
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                }
            }
        }
    }

    @Override
    public void callback(Response response) {
        // Every response from the shared service arrives here, including those for other requests.
        if (response != null) {
            // This error code is handled for any request, not only the sign-up: it shows the
            // network toast and closes the loading dialog.
            if (response.errcode == -551) {
                Toast.makeText(this, R.string.network_error2, Toast.LENGTH_SHORT).show();
                if (loadingDialog != null && loadingDialog.isDialogShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else if (response.messageid == registerMessageId
                && response.requestType == 1081) {
                if (loadingDialog != null && loadingDialog.isDialogShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (response.success) {
                    Toast.makeText(this, R.string.register_signed_success, Toast.LENGTH_SHORT).show();
                    // On success the join info is requested again and the user's clock page is
                    // opened. The activity finishes even when no user is logged in.
                    if (BusOnlineApp.user != null) {
                        gameJoinService.requestGameJoinInfo(this.hashCode(),
                            BusOnlineApp.user.getTicket(), BusOnlineApp.user.getUid(),
                            BusOnlineApp.user.getUid(), null);
                        AppUtils.openClockMyPage(this, BusOnlineApp.user.getName(), BusOnlineApp.user.getUid(), null);
                    }
                    finish();
                } else {
                    Toast.makeText(this, R.string.register_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    private OnGeocodeSearchListener geocodeListener = new OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Acts only on result code 1000 with a formatted address present. It then takes the
            // first nearby POI's title as the destination name; an empty POI list leaves the name
            // unchanged.
            if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                List<PoiItem> pois = result.getRegeocodeAddress().getPois();
                if (pois != null && pois.size() > 0) {
                    PoiItem poiItem = pois.get(0);
                    // The field is read when the result arrives, not when the query was sent, so
                    // it is checked for null here.
                    if (selectedLocation != null) {
                        selectedLocation.setName(poiItem.getTitle());
                    }
                }
            }
        }
        
        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    };
}
