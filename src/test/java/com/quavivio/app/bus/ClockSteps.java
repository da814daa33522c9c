package com.quavivio.app.bus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavivio.app.bus.activity.ClockCheckInActivity;
import com.quavivio.app.bus.activity.ClockMyPageActivity;
import com.quavivio.app.bus.activity.ClockRankListActivity;
import com.quavivio.app.bus.activity.ClockRegisterActivity;
import com.quavivio.app.bus.activity.ClockRegisterInputActivity;
import com.quavivio.app.bus.activity.TransitSearchPoiActivity;
import com.quavivio.app.bus.activity.UserInfoActivity;
import com.quavivio.app.bus.service.RequestService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps of the clock-in game as a player takes them. The tests that use them run the app's classes
 * instrumented, so that the app reads Robolectric's clock, which setClock sets together with the
 * stand-in server's game clock.
 */
class ClockSteps {

    /** The work place of the players (a place of the data file) and points near and far from it. */
    static final String WORK = "平安金融中心";
    static final String NEAR_WORK = "22.5370,114.0553";
    static final String FAR_FROM_WORK = "22.5434,114.0595";

    /** The app's clock and the server's game clock, at a local time of Shenzhen, e.g. 2027-01-04T07:40. */
    static void setClock(String localDateTime) {
        SystemClock.setCurrentTimeMillis(LocalDateTime.parse(localDateTime).atZone(ZoneId.of("Asia/Shanghai"))
                .toInstant().toEpochMilli());
        System.setProperty("bus.clock", localDateTime);
    }

    static void resetClockAndPlace() {
        System.clearProperty("bus.clock");
        System.clearProperty("amap.location");
    }

    /** Puts the device at lat,lng and has the location service report it, as the app's polling asks. */
    static void locateAt(String latLng) {
        System.setProperty("amap.location", latLng);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RequestService.REQUEST_LOCATION_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the clock-in shortcut of the traffic tab; the screen it starts. */
    static Intent shortcut(ActivityController<? extends Activity> main) throws InterruptedException {
        ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("traffic");
        AccountSteps.idle();
        main.get().findViewById(R.id.item_main_top_clock).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** From the shortcut: the landing screen, the form, work at 8:00 at the place, join; the player's page. */
    static ActivityController<ClockMyPageActivity> join(ActivityController<? extends Activity> main) throws Exception {
        ActivityController<ClockRegisterActivity> landing = AccountSteps.open(ClockRegisterActivity.class, shortcut(main));
        AccountSteps.tap(landing.get().findViewById(R.id.imageViewRegister));
        final ActivityController<ClockRegisterInputActivity> form = AccountSteps.open(ClockRegisterInputActivity.class,
                shadowOf(landing.get()).getNextStartedActivity());
        landing.pause().stop().destroy();

        AccountSteps.tap(form.get().findViewById(R.id.buttonTime));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(2);
        AccountSteps.tap(picker.findViewById(R.id.dialog_sure));

        AccountSteps.tap(form.get().findViewById(R.id.buttonDestination));
        ShadowActivity.IntentForResult pick = shadowOf(form.get()).getNextStartedActivityForResult();
        ActivityController<TransitSearchPoiActivity> search = AccountSteps.open(TransitSearchPoiActivity.class, pick.intent);
        AccountSteps.type(search.get(), R.id.search_editText, WORK);
        AccountSteps.idle();
        ListView results = (ListView) search.get().findViewById(R.id.cll_auto_lv);
        results.performItemClick(results.getChildAt(0), 0, 0);
        search.pause().stop().destroy();
        shadowOf(form.get()).receiveResult(pick.intent, Activity.RESULT_OK, null);

        AccountSteps.tap(form.get().findViewById(R.id.buttonJoinNow));
        AccountSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure));
        AccountSteps.until(() -> form.get().isFinishing());
        Intent page = shadowOf(form.get()).getNextStartedActivity();
        form.pause().stop().destroy();
        return AccountSteps.open(ClockMyPageActivity.class, page);
    }

    /** The check-in row of the player's own page opens the check-in screen. */
    static ActivityController<ClockCheckInActivity> openCheckIn(ActivityController<ClockMyPageActivity> page) throws Exception {
        AccountSteps.tap(page.get().findViewById(R.id.imageViewPunch));
        return AccountSteps.open(ClockCheckInActivity.class, shadowOf(page.get()).getNextStartedActivityForResult().intent);
    }

    /** Taps check-in; on success the screen opens the day's ranks after three seconds, else a toast tells why. */
    static ActivityController<ClockRankListActivity> checkIn(final ActivityController<ClockCheckInActivity> screen) throws Exception {
        final int shown = ShadowToast.shownToastCount();
        AccountSteps.tap(screen.get().findViewById(R.id.textViewCheckin));
        AccountSteps.until(() -> screen.get().isFinishing() || ShadowToast.shownToastCount() > shown);
        Intent ranks = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), ranks);
        screen.pause().stop().destroy();
        return AccountSteps.open(ClockRankListActivity.class, ranks);
    }

    /** From the mine tab: the profile, log out, confirm. */
    static void logOut(ActivityController<? extends Activity> main) throws Exception {
        ActivityController<UserInfoActivity> profile = AccountSteps.openProfile(main);
        AccountSteps.tap(profile.get().findViewById(R.id.userinfo_logout_tv));
        AccountSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_delete));
        AccountSteps.idle();
        profile.pause().stop().destroy();
        main.resume();
        AccountSteps.idle();
    }

    /**
     * The user pulls the list down to load it. The served PullToRefresh 2.1.1 calls its listener only
     * when a pulling touch is released, which the list under Robolectric does not take, so its
     * listener is called as that release calls it.
     */
    @SuppressWarnings("unchecked")
    static void pullDown(Activity activity, int listId) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(listId);
        java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list)).onPullDownToRefresh(list);
        AccountSteps.idle();
    }

    /** The texts of the views with that id in each row the list's adapter makes, shown in the row. */
    static List<String> texts(Activity activity, int listId, int id) {
        List<String> texts = new ArrayList<String>();
        for (View view : views(activity, listId, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The views with that id in each row the list's adapter makes, shown in the row. */
    static List<View> views(Activity activity, int listId, int id) {
        View view = activity.findViewById(listId);
        ListView list = view instanceof ListView ? (ListView) view : ((PullToRefreshListView) view).getRefreshableView();
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), id, views);
        }
        return views;
    }

    private static void collect(View view, int id, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, views);
            }
        }
    }
}
