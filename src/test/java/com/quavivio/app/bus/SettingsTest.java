/*
 * Robolectric tests of the settings screen reached through MineTab. The first test maps each row's
 * id to the activity it should start and checks the count of visible rows with rowsShown. It then
 * clicks every row and reads each started intent before the next click, so clicks and intents pair
 * up in order. It also drives the group screen's back press, the chat-push toggle and the
 * developer screen's long-press-then-clicks gesture. The second test runs inside
 * Screens.onOwnServer with a signed-in account: it turns the main switch off, waits for the stored
 * value, then reopens the screen.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.quavivio.app.bus.activity.AboutActivity;
import com.quavivio.app.bus.activity.AboardAlarmSetActivity;
import com.quavivio.app.bus.activity.CollectGroupSettingActivity;
import com.quavivio.app.bus.activity.NetDiagnoseActivity;
import com.quavivio.app.bus.activity.NewCityListActivity;
import com.quavivio.app.bus.activity.NoticeActivity;
import com.quavivio.app.bus.activity.NotificationSettingActivity;
import com.quavivio.app.bus.activity.OffAlarmSettingActivity;
import com.quavivio.app.bus.activity.SettingActivity;
import com.quavivio.app.bus.activity.TestSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

/** Settings, reached from the "mine" tab: each row shown opens its screen; the push switches and the hidden developer screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsRowsOpenTheirScreensAndTheSwitchesKeepWhatTheImServerAccepted() throws Exception {
        // The instanceof check makes sure every findViewById below searches the SettingActivity
        // layout and not some other screen MineTab landed on.
        Activity settings = MineTab.settings(MineTab.main());
        assertTrue(settings instanceof SettingActivity);

        // A LinkedHashMap keeps insertion order, so rows are clicked top to bottom and the failure
        // message names the first row that opens the wrong screen.
        Map<Integer, Class<?>> rows = new LinkedHashMap<Integer, Class<?>>();
        rows.put(R.id.ll_aboard_alarm_setting, AboardAlarmSetActivity.class);
        rows.put(R.id.ll_off_alarm_setting, OffAlarmSettingActivity.class);
        rows.put(R.id.ll_collect_group_setting, CollectGroupSettingActivity.class);
        rows.put(R.id.ll_city, NewCityListActivity.class);
        rows.put(R.id.notification_setting_llayout, NotificationSettingActivity.class);
        rows.put(R.id.more_net_diag_llayout, NetDiagnoseActivity.class); // the server's config turns it on
        rows.put(R.id.more_notice_llayout, NoticeActivity.class);
        rows.put(R.id.ll_about_more, AboutActivity.class);
        // The parent of ll_city is the container that holds the rows; 8 mapped rows plus the
        // version row gives the expected 9, the version row being counted but left out of the map.
        int shown = rowsShown((ViewGroup) settings.findViewById(R.id.ll_city).getParent());
        assertEquals("rows shown", rows.size() + 1, shown); // and the version row
        // Each click's intent is read right away; a row that starts nothing gives null here, and
        // the getComponent call then throws, which fails the test.
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            settings.findViewById(row.getKey()).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(row.getValue().getName(), opened.getComponent().getClassName());
        }

        // Back from the group settings closes them, with no view in focus.
        settings.findViewById(R.id.ll_collect_group_setting).performClick();
        // Feeding the row's own intent to buildActivity gives the group screen the same extras the
        // settings screen put in; setup runs it through create, start and resume.
        Activity groups = Robolectric.buildActivity(CollectGroupSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        groups.getWindow().getDecorView().clearFocus();
        groups.onBackPressed();
        // isFinishing is true only if the back press reached finish rather than being consumed by
        // the screen.
        assertTrue(groups.isFinishing());

        // The IM stand-in never signs in, so a switch sends nothing and keeps nothing: on return it shows the stored state.
        settings.findViewById(R.id.notification_setting_llayout).performClick();
        // The controller is kept so the same screen can be paused and resumed below, instead of
        // building a new one.
        ActivityController<NotificationSettingActivity> controller = Robolectric.buildActivity(
                NotificationSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        Activity notification = controller.get();
        ToggleButton im = (ToggleButton) notification.findViewById(R.id.tb_notification_setting_im);
        // The click flips the toggle to unchecked at once; after pause and resume it reads checked
        // again, so resuming restores the stored state.
        im.performClick();
        assertFalse(im.isChecked());
        controller.pause().resume();
        assertTrue(im.isChecked());
        // getBoolean defaults to true here, so this holds both when switch_im was never written
        // and when it is stored as true.
        assertTrue(notification.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("switch_im", true));

        // The developer screen: a long press on the app info arms it, the fourth click after opens it.
        View appInfo = settings.findViewById(R.id.text_app_info);
        appInfo.performLongClick();
        for (int i = 0; i < 3; i++) {
            appInfo.performClick();
        }
        // Three clicks after the long press must start nothing, so the fourth click at the next
        // step is the one that opens the screen.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        appInfo.performClick();
        assertEquals(TestSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheMainSwitchTurnedOffTheScreenReopensWithItsSubSwitchesDisabled() throws Exception {
        Screens.onOwnServer(() -> {
            ActivityController<? extends Activity> main = AccountSteps.launch();
            AccountSteps.logIn(main, "13800000081"); // signed in to the IM server, which takes the switches
            Activity settings = MineTab.settings(main.get());
            Activity pushes = MineTab.open(settings, R.id.notification_setting_llayout);
            AccountSteps.tap(pushes.findViewById(R.id.tb_notification_setting_main));
            SharedPreferences setting = pushes.getSharedPreferences("setting", Context.MODE_PRIVATE);
            // The wait ends only once switch_main is stored as false; with the default true, an
            // absent key keeps it waiting.
            AccountSteps.until(() -> !setting.getBoolean("switch_main", true));
            // Finishing first makes the second open build a fresh screen, which can only show the
            // off state by reading it back from the preferences.
            pushes.finish();

            Activity again = MineTab.open(settings, R.id.notification_setting_llayout);
            assertFalse(((ToggleButton) again.findViewById(R.id.tb_notification_setting_main)).isChecked());
            // With the main switch off, both sub-switches must be disabled, not just unchecked.
            assertFalse("chat pushes can be switched", again.findViewById(R.id.tb_notification_setting_im).isEnabled());
            assertFalse("community pushes can be switched", again.findViewById(R.id.tb_notification_setting_comment).isEnabled());
        });
    }

    /** Rows shown: visible groups that take a tap, on the screen and in its visible sections (the traffic rows). */
    private static int rowsShown(ViewGroup group) {
        // Counting rule: a visible ViewGroup with a click listener counts as one row and its
        // children are not looked at. A visible group without a listener is searched recursively.
        // Plain views and hidden groups count zero. For example, a listener-less section holding
        // three clickable rows adds 3.
        int shown = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && row instanceof ViewGroup) {
                shown += row.hasOnClickListeners() ? 1 : rowsShown((ViewGroup) row);
            }
        }
        return shown;
    }
}
