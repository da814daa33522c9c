/*
 * Checks a favourite group's boarding reminder: the remind type is chosen in a two-wheel picker
 * dialog, and the repeat days are toggled on the weekday screen. The main screen is left and come
 * back to around each change, and a screen-on broadcast makes it refresh. Whether the reminder
 * dialog shows depends on today being among the set days. The settings, tag and weekday screens
 * are built directly, and each screen's result is handed back to the one that started it with
 * receiveResult. Two more tests check the width of the picker's value wheel and the stored
 * defaults of a fresh start.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavivio.app.bus.activity.AboardAlarmSetActivity;
import com.quavivio.app.bus.activity.AboardAlarmTagSetActivity;
import com.quavivio.app.bus.activity.AlarmWeekdataSelectActivity;
import com.quavivio.app.bus.activity.MainActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * A group's boarding reminder, set in the settings' reminder screens, raises the reminder dialog on
 * the traffic tab's refresh when the bus is within the set stations on a set day, and not on a day
 * left out.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardingReminderTest {

    @Test
    public void reminderFiresOnASetDayWhenTheBusIsWithinTheSetStations() throws Exception {
        // leave and comeBack come in pairs around every change, so the traffic tab reloads the
        // favourites and reminders when it is back in front.
        MainActivity main = FavouritesTest.startOnTrafficTab();
        FavouritesTest.leave(main);
        // The night line runs around the clock, a bus every 6 minutes, so one is always within 3 stations.
        FavouritesTest.addFavourite(main, "30901", "市民中心", "回家");

        // Built directly, not reached by navigation, and kept alive so both setReminder calls
        // below act on the same screen.
        AboardAlarmSetActivity settings = Robolectric.buildActivity(AboardAlarmSetActivity.class).setup().get();
        settings.findViewById(R.id.aboard_alarm_set_remindtype_ll).performClick();
        // The latest dialog is the remind-type picker the row click just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(1); // by stations
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(2); // 3 stations
        // Confirming applies both wheels at once: the type on the first, the station count on the
        // second.
        picker.findViewById(R.id.dialog_sure).performClick();
        // Every day but today.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // If today's code were absent, indexOf would give -1 and the row lookup in setReminder
        // would fail.
        setReminder(settings, "回家", Arrays.asList(AboardAlarmTagSetActivity.WEEK_DAY_CODES).indexOf(today));

        FavouritesTest.comeBack(main);
        refresh(main);
        // Null means no reminder dialog is showing after the refresh, since today is not a set
        // day.
        assertEquals(null, shownReminder());

        FavouritesTest.leave(main);
        // Today too.
        setReminder(settings, "回家", Arrays.asList(AboardAlarmTagSetActivity.WEEK_DAY_CODES).indexOf(today));
        FavouritesTest.comeBack(main);
        refresh(main);
        String reminder = shownReminder();
        // The reminder text goes in the failure message; it must begin with the line's name.
        assertTrue(reminder, reminder != null && reminder.startsWith("309路通宵"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured
    public void reminderTypeWheelIsAsWideAsItsLongestValue() throws Exception {
        // Native graphics mode is needed so measureText below returns real widths rather than
        // zero.
        AboardAlarmSetActivity settings = Robolectric.buildActivity(AboardAlarmSetActivity.class).setup().get();
        settings.findViewById(R.id.aboard_alarm_set_remindtype_ll).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        StartApp.run(1);
        ViewGroup type = (ViewGroup) picker.findViewById(R.id.np_hour);
        // Switching the type away and back makes the second wheel take on the time values, whose
        // longest label is checked below.
        type.getChildAt(0).performClick(); // the wheel's + and -: 按距离, then 按时间
        type.getChildAt(2).performClick();
        StartApp.run(1);
        // Child 1 of the minute wheel is its value text; run(1) above lets the wheel lay out
        // before its width is read.
        TextView value = (TextView) ((ViewGroup) picker.findViewById(R.id.np_minute)).getChildAt(1);
        // The view must fit the label plus its padding, or the longest value would be cut off.
        assertTrue(value.getWidth() >= value.getPaint().measureText("15分钟") + value.getTotalPaddingLeft() + value.getTotalPaddingRight());
    }

    @Test
    public void aFreshStartRemindsThreeStationsAheadAndKeepsThatForTheNextStart() throws Exception {
        // A fresh main screen, so the reminder settings show their defaults.
        Activity settings = MineTab.open(MineTab.settings(MineTab.main()), R.id.ll_aboard_alarm_setting);
        assertEquals("提前3站提醒", Screens.text(settings, R.id.aboard_alarm_set_remindtype));
        // What the next start reads: the distance flag, and no time flag (which would win).
        SharedPreferences stored = settings.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean("alarm_distance_checked", false));
        assertFalse(stored.getBoolean("alarm_time_checked", false));
    }

    /** Turns the group's reminder on and toggles one weekday of its repeat list. */
    private static void setReminder(Activity settings, String group, int weekday) throws Exception {
        // Clicks every row whose Favorite title equals the group; with no match nothing starts,
        // and the next line gets no intent.
        ListView groups = (ListView) settings.findViewById(R.id.list);
        for (int i = 0; i < groups.getCount(); i++) {
            if (group.equals(((com.quavivio.app.bus.bean.Favorite) groups.getItemAtPosition(i)).title)) {
                groups.performItemClick(null, i, i);
            }
        }
        // The group click starts the tag screen for a result; the same intent is used later to
        // hand that result back.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        AboardAlarmTagSetActivity tag = Robolectric.buildActivity(AboardAlarmTagSetActivity.class, intent).setup().get();
        ((ToggleButton) tag.findViewById(R.id.aboard_alarm_tagset_remindStatus_tb)).setChecked(true);
        tag.findViewById(R.id.aboard_alarm_tagset_repeat_ll).performClick();
        Intent weekIntent = shadowOf(tag).getNextStartedActivityForResult().intent;
        AlarmWeekdataSelectActivity week = Robolectric.buildActivity(AlarmWeekdataSelectActivity.class, weekIntent).setup().get();
        ListView days = (ListView) week.findViewById(R.id.list);
        // A fresh row view from the adapter is clicked, so this works whether or not the row is
        // laid out on screen.
        days.getAdapter().getView(weekday, null, days).findViewById(R.id.item_alarm_weekdata_name).performClick();
        // Back press is what ends the weekday screen and sets the result passed to the tag screen
        // next.
        week.onBackPressed();
        shadowOf(tag).receiveResult(weekIntent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        // The action bar's right button saves the tag screen, and its result is then passed back
        // to settings.
        tag.findViewById(R.id.actionbar_right).performClick();
        shadowOf(settings).receiveResult(intent, shadowOf(tag).getResultCode(), shadowOf(tag).getResultIntent());
    }

    /** The screen coming on refreshes the traffic tab at once. */
    private static void refresh(Activity main) throws Exception {
        // Cleared first, so a dialog from an earlier refresh is not taken for this one.
        ShadowDialog.reset();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // StartApp.run(3) gives the refresh time to load the traffic and show any dialog.
        StartApp.run(3);
    }

    /**
     * Null when no dialog was shown or it is no longer showing; otherwise the text of its
     * alarm_content, which must be a TextView.
     */
    private static String shownReminder() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View content = dialog.findViewById(R.id.alarm_content);
        return ((TextView) content).getText().toString();
    }
}
