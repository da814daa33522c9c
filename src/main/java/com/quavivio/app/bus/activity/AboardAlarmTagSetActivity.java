/*
 * Edits the reminder settings of one Favorite passed in the intent: reminder on or off, all day or
 * a start and end time, and the days on which it repeats. Edits go to a clone, so the passed
 * object stays untouched until the save button writes the switches and times into
 * favorite.settings. The save then hands the settings to FavoriteManager for the selected city and
 * sends RESULT_OK. The repeat days are chosen in AlarmWeekdataSelectActivity under request 1111,
 * and the returned map replaces weekData at once. Day labels come from resource arrays and are
 * matched to weekData keys by position through WEEK_DAY_CODES; joined lists that equal all days,
 * weekdays or weekend are replaced by an alias.
 */
package com.quavivio.app.bus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Favorite;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.util.AppInitHelper;
import com.quavivio.app.bus.util.CityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 乘车提醒标签 设置
 */
public class AboardAlarmTagSetActivity extends ExActivity implements View.OnClickListener {
    public static final int REQUEST_CODE = 1000;
    public static final String EXTRA_FAVORITE = "intent_key_favorite";
    /**
     * WEEK_DAY_CODES[i] is the weekData key for weekDayNames[i], so the week_day array must list
     * the days in this same order; its last two positions are the ones grouped as the weekend
     * text.
     */
    public static final String[] WEEK_DAY_CODES = new String[] {"2", "3", "4", "5", "6", "7", "1"};
    private String[] weekDayNames;
    /**
     * Four aliases in a fixed order: index 0 for no day, 1 for all days, 2 for the weekday group
     * and 3 for the weekend group.
     */
    private String[] specialDayAliases;
    /**
     * Comma-joined label lists built once in initWeekLabels and compared exactly against the
     * selection text in normalizeWeekText.
     */
    private String allWeekText;
    private String weekdaysText;
    private String weekendText;

    private ToggleButton remindSwitch;
    private ToggleButton allDaySwitch;

    private TextView startTimeText;
    private TextView endTimeText;
    private TextView repeatText;
    private View remindTimeLayout;
    private View startTimeLayout;
    private View endTimeLayout;
    private View repeatLayout;

    private Favorite favorite;
    private TextView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboard_alarm_tag_set);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        favorite = (Favorite) intent.getSerializableExtra(EXTRA_FAVORITE);
        if (favorite == null) {
            finish();
            return;
        }

        try {
            // Cloning keeps unsaved edits away from the object received in the extra; if cloning
            // fails, the screen closes instead of editing the original.
            favorite = favorite.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            favorite = null;
            finish();
            return;
        }

        // Must run before formatWeekData below, which compares against the texts built here.
        initWeekLabels();

        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(getString(R.string.bus_route_setting_title, favorite.title));
        rightButton = (TextView) findViewById(R.id.actionbar_right);
        rightButton.setText(R.string.bus_route_setting_right_op_text);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.aboard_alarm_tagset_name)).setText(getString(
                R.string.bus_route_setting_type_name, favorite.title));

        remindSwitch = (ToggleButton) findViewById(R.id.aboard_alarm_tagset_remindStatus_tb);
        allDaySwitch = (ToggleButton) findViewById(R.id.aboard_alarm_tagset_timestate_tb);

        startTimeText = (TextView) findViewById(R.id.aboard_alarm_tagset_starttime);
        endTimeText = (TextView) findViewById(R.id.aboard_alarm_tagset_endtime);
        repeatText = (TextView) findViewById(R.id.aboard_alarm_tagset_repeat);

        remindTimeLayout = findViewById(R.id.aboard_alarm_tagset_remindtime_ll);
        startTimeLayout = findViewById(R.id.aboard_alarm_tagset_starttime_ll);
        endTimeLayout = findViewById(R.id.aboard_alarm_tagset_endtime_ll);
        repeatLayout = findViewById(R.id.aboard_alarm_tagset_repeat_ll);

        bindListeners();

        // The save handler writes these switches back as remindStatus "1"/"0" and as timeState "0"
        // for all day and "1" otherwise.
        remindSwitch.setChecked(favorite.settings.remindOpen());
        boolean allDay = favorite.settings.allDayRemind();
        allDaySwitch.setChecked(allDay);
        try {
            // hourData holds "start,end", e.g. "07:30,09:00" gives start 07:30 and end 09:00; a
            // null value or one without a comma throws, and the full day 00:00 to 23:59 is shown
            // instead.
            String[] timeArray = favorite.settings.hourData.split(",");
            startTimeText.setText(timeArray[0]);
            endTimeText.setText(timeArray[1]);
        } catch (Exception e) {
            startTimeText.setText("00:00");
            endTimeText.setText("23:59");
        }

        String repeatString = formatWeekData(favorite.settings.weekData);
        repeatText.setText(repeatString);
        // The start and end rows matter only when the reminder is not all day, so they are hidden
        // in that case.
        remindTimeLayout.setVisibility(allDay
                ? View.GONE
                : View.VISIBLE);
    }

    private void bindListeners() {
        allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the time rows in step with the switch while the user edits, matching the
                // rule applied at load time.
                remindTimeLayout.setVisibility(isChecked
                        ? View.GONE
                        : View.VISIBLE);
            }
        });

        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;

            case R.id.actionbar_right:
                //保存
                favorite.settings.unfold = "1";
                favorite.settings.remindStatus = remindSwitch.isChecked()
                        ? "1"
                        : "0";
                favorite.settings.timeState = allDaySwitch.isChecked()
                        ? "0"
                        : "1";
                favorite.settings.hourData = startTimeText.getText().toString()
                        .trim()
                        + "," + endTimeText.getText().toString().trim();
                String cityCode = CityManager.getInstance().getUserSelectedCityCode();
                // Only a return value of 1 from updateSettings leads to saving locally and
                // syncing; the toast, the event and RESULT_OK follow in every case.
                if (FavoriteManager.getInstance().updateSettings(cityCode, favorite.title, favorite.settings)
                        == 1) {
                    FavoriteManager.getInstance().saveCurrent();
                    FavoriteSyncManager.getInstance().modifySettings(favorite.title, favorite.settings, cityCode);
                }
                Toast.makeText(this, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(this, "ev_group_aboard_time_set");
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.aboard_alarm_tagset_starttime_ll:
                showTimePicker(startTimeText);
                break;

            case R.id.aboard_alarm_tagset_endtime_ll:
                showTimePicker(endTimeText);
                break;

            case R.id.aboard_alarm_tagset_repeat_ll:
                if (favorite == null || favorite.settings == null) {
                    break;
                }
                Intent intent = new Intent(this, AlarmWeekdataSelectActivity.class);
                // Sends the current day map and the labels; the reply under request 1111 carries
                // the edited map under the same key.
                intent.putExtra("extra_week_selected_map", favorite.settings.weekData);
                intent.putExtra("extra_week_day", weekDayNames);
                startActivityForResult(intent, 1111);
                break;

            default:
                break;
        }
    }

    /**
     * 根据设置的星期，格式化星期显示
     */
    private String formatWeekData(HashMap<String, String> weekData) {
        // For example, keys "2" and "3" mapped to "1" give the first two labels joined by a comma,
        // unless the result matches one of the alias groups.
        String all = selectedWeekNames(weekData);
        return normalizeWeekText(all);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                if (resultCode == RESULT_OK) {
                    try {
                        // The returned map replaces weekData and the row text is rebuilt from it;
                        // any exception here is swallowed, so the row keeps its old text.
                        favorite.settings.weekData
                                = (HashMap<String, String>) data.getSerializableExtra("extra_week_selected_map");
                        String weekStr = formatWeekData(favorite.settings.weekData);
                        repeatText.setText(weekStr);
                    } catch (Exception e) {
                        ///ignore
                    }
                }
                break;

            default:
                break;
        }
    }

    private void showTimePicker(final TextView timeTextView) {
        // Reads the current "HH:mm" text to preselect the wheels; a part that cannot be parsed
        // falls back to 0, e.g. "7:05" gives 7 and 5, and an empty text gives 0 and 0.
        String timeStr = timeTextView.getText().toString().trim();
        final Dialog timeDlg = new Dialog(this, R.style.time_picker_dialog);
        timeDlg.show();
        Window window = timeDlg.getWindow();
        window.setContentView(R.layout.dialog_time_picker);
        final NumberPicker hourPicker = (NumberPicker) window.findViewById(R.id.np_hour);
        int hour = 0;
        try {
            hour = Integer.parseInt(timeStr.split(":")[0].trim());
        } catch (Exception e) {
        }
        setupNumberPicker(hourPicker, hour, 0, 23);

        final NumberPicker minutePicker = (NumberPicker) window.findViewById(R.id.np_minute);
        int minute = 0;
        try {
            minute = Integer.parseInt(timeStr.split(":")[1].trim());
        } catch (Exception e) {
        }
        setupNumberPicker(minutePicker, minute, 0, 59);

        window.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int hour = hourPicker.getValue();
                int minute = minutePicker.getValue();
                // Zero-padding, e.g. 7 and 5 giving "07:05", keeps the text in the same form the
                // save step joins into hourData and the loader splits again.
                String timeStr = String.format("%02d:%02d", hour, minute);
                timeTextView.setText(timeStr);
                timeDlg.dismiss();
            }
        });

        window.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timeDlg.dismiss();
            }
        });
    }

    /**
     * 数字选择器初始化
     *
     * @param value
     * @param maxvalue
     * @param minvalue
     */
    private void setupNumberPicker(NumberPicker numberPicker, int value, int minvalue, int maxvalue) {
        numberPicker.setMaxValue(maxvalue);
        numberPicker.setMinValue(minvalue);
        numberPicker.setValue(value);
        // The text field inside the picker is disabled, so values can only be changed with the
        // wheel.
        numberPicker.setEditTextFocusable(false);
        numberPicker.setEditTextEnabled(false);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Shows each value with two digits, e.g. 5 as "05", to match the time text format.
                return String.format("%02d", value);
            }
        });
    }

    private void initWeekLabels() {
        Resources res = getResources();
        weekDayNames = res.getStringArray(R.array.week_day);
        specialDayAliases = res.getStringArray(R.array.week_special_day_alias);

        // One builder is shared by the three builders; each resets it first and keeps its own
        // result as a String.
        StringBuilder builder = new StringBuilder();
        buildAllWeekText(builder);
        buildWeekdayText(builder);
        buildWeekendText(builder);
        builder.setLength(0);
    }

    private void buildAllWeekText(StringBuilder builder) {
        // Labels are joined with bare commas, in the same form selectedWeekNames produces, so the
        // equality checks in normalizeWeekText can match.
        builder.setLength(0);
        for (String week : weekDayNames) {
            builder.append(week)
                    .append(',');
        }
        // Drops the trailing comma; this assumes the array is not empty, since an empty one would
        // make the length negative.
        builder.setLength(builder.length() - 1);
        allWeekText = builder.toString();
    }

    private void buildWeekdayText(StringBuilder builder) {
        builder.setLength(0);
        // Every label except the last two forms the weekday group, e.g. the first five of seven.
        for (int i = 0; i < weekDayNames.length - 2; i++) {
            builder.append(weekDayNames[i])
                    .append(',');
        }
        builder.setLength(builder.length() - 1);
        weekdaysText = builder.toString();
    }

    private void buildWeekendText(StringBuilder builder) {
        builder.setLength(0);
        // The last two labels form the weekend group.
        for (int i = weekDayNames.length - 2; i < weekDayNames.length; i++) {
            builder.append(weekDayNames[i])
                    .append(',');
        }
        builder.setLength(builder.length() - 1);
        weekendText = builder.toString();
    }

    private String selectedWeekNames(HashMap<String, String> weekData) {
        StringBuilder builder = new StringBuilder();
        // Walks the codes in array order, so the output follows the order of weekDayNames whatever
        // the map's iteration order; only the value "1" counts as selected.
        for (int i = 0; i < WEEK_DAY_CODES.length; i++) {
            if ("1".equals(weekData.get(WEEK_DAY_CODES[i]))) {
                builder.append(weekDayNames[i]);
                builder.append(",");
            }
        }
        // The guard is needed because with no selected day there is no trailing comma to remove.
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    private String normalizeWeekText(String weekText) {
        // Only an exact match is replaced, so a selection of weekdays plus one weekend day stays a
        // plain list.
        if (AppInitHelper.isEmpty(weekText)) {
            weekText = specialDayAliases[0];
        } else if (allWeekText.equals(weekText)) {
            weekText = specialDayAliases[1];
        } else if (weekdaysText.equals(weekText)) {
            weekText = specialDayAliases[2];
        } else if (weekendText.equals(weekText)) {
            weekText = specialDayAliases[3];
        }
        return weekText;
    }
}
