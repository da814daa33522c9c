/*
 * Lets the user pick how boarding reminders fire, either by time or by distance, and lists the
 * favorites of the selected city so that each one can have its own reminder settings. The choice
 * is stored in the "setting" preferences and copied into the static fields BusOnlineApp.alarmType,
 * alarmTime and alarmDist. In those fields type 2 means time and type 1 means distance. Tapping a
 * favorite opens AboardAlarmTagSetActivity for a result, and a RESULT_OK reply redraws the list.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.AboardAlarmAdapter;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.widget.WheelTimePickerDialog;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 乘车提醒 设置页面
 */
public class AboardAlarmSetActivity extends ExActivity implements View.OnClickListener {
    private ListView listView;
    private AboardAlarmAdapter adapter;

    private TextView remindTypeText;
    private View remindTypeLayout;

    private SharedPreferences settings;

    private String[] alarmTypeNames;
    private String[] distanceNames;
    private String[] timeNames;
    /**
     * Stored positions in BusConstants.defaultSteps (distance) and alternateSteps (time), reused
     * as the preselected wheel row; both default to 2.
     */
    private int distanceIndex = 2;
    private int timeIndex = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboard_alarm_set);

        // The preference keys alarm_time_checked, alarm_distance_checked, alarm_time and
        // alarm_distance are read in loadAlarmSettings and written by the picker's confirm
        // handler.
        settings = getSharedPreferences("setting", MODE_PRIVATE);

        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.bus_aboard_setting_title);

        listView = (ListView) findViewById(R.id.list);
        remindTypeText = (TextView) findViewById(R.id.aboard_alarm_set_remindtype);
        remindTypeLayout = findViewById(R.id.aboard_alarm_set_remindtype_ll);

        // The adapter gets the favorites of the city selected when the screen is created;
        // switching city later does not reload this list.
        adapter = new AboardAlarmAdapter(this, FavoriteManager.getInstance()
                .getFavorites(CityManager.getInstance().getUserSelectedCityCode()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AboardAlarmSetActivity.this,
                        AboardAlarmTagSetActivity.class);
                // The favorite travels as an extra; the request code lets onActivityResult
                // recognise the reply and refresh the rows.
                intent.putExtra(AboardAlarmTagSetActivity.EXTRA_FAVORITE, adapter.getFavorite(position));
                startActivityForResult(intent, AboardAlarmTagSetActivity.REQUEST_CODE);
            }
        });

        // Must run after remindTypeText is looked up, because it writes the current choice into
        // that view.
        loadAlarmSettings();
        remindTypeLayout.setOnClickListener(this);
        loadAlarmTypeNames();
    }

    private void loadAlarmSettings() {
        // If both flags are true, the time branch wins because it is tested first.
        boolean remindTypeTime = settings.getBoolean("alarm_time_checked", false);
        boolean remindTypeDistance = settings.getBoolean("alarm_distance_checked", false);
        if (remindTypeTime) {
            BusOnlineApp.alarmType = 2;
            timeIndex = settings.getInt("alarm_time", 2);
            // Clamps a stored index into the array, e.g. a stored 9 with five steps becomes 4 and
            // -1 becomes 0, so the lookup below cannot go out of bounds.
            if (timeIndex > BusConstants.alternateSteps.length - 1) {
                timeIndex = BusConstants.alternateSteps.length - 1;
            } else if (timeIndex < 0) {
                timeIndex = 0;
            }

            BusOnlineApp.alarmTime = BusConstants.alternateSteps[timeIndex];
            remindTypeText.setText(getString(R.string.bus_aboard_setting_time_tip,
                    BusOnlineApp.alarmTime));
        } else if (remindTypeDistance) {
            BusOnlineApp.alarmType = 1;
            distanceIndex = settings.getInt("alarm_distance", 2);
            if (distanceIndex > BusConstants.defaultSteps.length - 1) {
                distanceIndex = BusConstants.defaultSteps.length - 1;
            } else if (distanceIndex < 0) {
                distanceIndex = 0;
            }

            BusOnlineApp.alarmDist = BusConstants.defaultSteps[distanceIndex];
            remindTypeText.setText(getString(R.string.bus_aboard_setting_station_tip,
                    BusOnlineApp.alarmDist));
        } else {
            // With neither flag set, distance at index 2 becomes the default and is written back,
            // so the next load takes the distance branch.
            BusOnlineApp.alarmType = 1;
            distanceIndex = 2;

            if (distanceIndex > BusConstants.defaultSteps.length - 1) {
                distanceIndex = BusConstants.defaultSteps.length - 1;
            }

            BusOnlineApp.alarmDist = BusConstants.defaultSteps[distanceIndex];

            // commit() writes synchronously, so the defaults are on disk before the screen
            // continues.
            settings.edit().putBoolean("alarm_distance_checked", true)
                    .putInt("alarm_distance", 2).commit();
            remindTypeText.setText(R.string.bus_aboard_setting_station_def_tip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;

            case R.id.aboard_alarm_set_remindtype_ll:
                showAlarmPicker(remindTypeText);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AboardAlarmTagSetActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (adapter != null) {
                        // The tag screen saves its changes through FavoriteManager, so the adapter
                        // only needs redrawing, not a new list.
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void loadAlarmTypeNames() {
        Resources res = getResources();
        alarmTypeNames = res.getStringArray(R.array.bus_aboard_setting_alarm_type);
        distanceNames = res.getStringArray(R.array.bus_aboard_setting_alarm_type_dist);
        timeNames = res.getStringArray(R.array.bus_aboard_setting_alarm_type_time);
    }

    /**
     * The first wheel picks the type (row 0 is time, row 1 is distance) and the second wheel picks
     * the value row within that type.
     */
    private void showAlarmPicker(final TextView targetText) {
        final WheelTimePickerDialog pickerDialog = new WheelTimePickerDialog(this);
        pickerDialog.show();

        // Maps the stored type to a wheel row: alarmType 2 gives row 0 and any other value gives
        // row 1.
        final int alarmType = BusOnlineApp.alarmType == 2 ? 0 : 1;
        pickerDialog.setHourValues(alarmType, alarmTypeNames, 0, alarmTypeNames.length - 1);
        if (alarmType == 0) {
            pickerDialog.setMinuteValues(timeIndex, timeNames, 0, timeNames.length - 1);
        } else {
            pickerDialog.setMinuteValues(distanceIndex, distanceNames, 0, timeNames.length - 1);
        }

        // Changing the type wheel reloads the value wheel with that type's last saved index, not
        // with the row the user was just on.
        pickerDialog.setHourChangeListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0) {
                    pickerDialog.setMinuteValues(timeIndex, timeNames, 0, timeNames.length - 1);
                } else {
                    pickerDialog.setMinuteValues(distanceIndex, distanceNames, 0, timeNames.length - 1);
                }
            }
        });

        pickerDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // valueIndex indexes both the label array and the matching BusConstants step
                // array, so each pair must have the same order and length.
                int typeIndex = pickerDialog.getHour();
                int valueIndex = pickerDialog.getMinute();

                SharedPreferences.Editor editor = settings.edit();
                if (typeIndex == 0) {
                    timeIndex = valueIndex;
                    BusOnlineApp.alarmType = 2;
                    BusOnlineApp.alarmTime = BusConstants.alternateSteps[valueIndex];
                    targetText.setText(timeNames[valueIndex]);

                    // Both flags are written every time, so only one of them is ever true after a
                    // confirm and loadAlarmSettings sees one mode.
                    editor.putBoolean("alarm_time_checked", true);
                    editor.putBoolean("alarm_distance_checked", false);
                    editor.putInt("alarm_time", valueIndex);
                    editor.commit();

                    MobclickAgent.onEvent(AboardAlarmSetActivity.this, "ev_aboard_alarm_time");
                } else {
                    distanceIndex = valueIndex;
                    BusOnlineApp.alarmType = 1;
                    BusOnlineApp.alarmDist = BusConstants.defaultSteps[valueIndex];
                    targetText.setText(distanceNames[valueIndex]);

                    editor.putBoolean("alarm_time_checked", false);
                    editor.putBoolean("alarm_distance_checked", true);
                    editor.putInt("alarm_distance", valueIndex);
                    editor.commit();

                    MobclickAgent.onEvent(AboardAlarmSetActivity.this, "ev_aboard_alarm_distance");
                }

                pickerDialog.dismiss();

                // This general event fires on every confirm, in addition to the type-specific
                // event above.
                MobclickAgent.onEvent(AboardAlarmSetActivity.this, "ev_aboard_alarm_set");
            }
        });
    }

}
