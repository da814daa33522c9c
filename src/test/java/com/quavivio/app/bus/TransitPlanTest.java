/*
 * Tests of trip planning on TransitMainActivity. pick drives a start or end field through the
 * search screen: it clicks the field, builds the search activity from the started intent and types
 * the place. It then takes the first result, destroys the search screen and pauses and resumes the
 * transfer screen. open and controller build any activity from an intent's component class, run
 * setup, then call idle. idle advances the main looper by 500 ms of clock time so that answers
 * posted there are delivered. The plan and detail screens are likewise opened from the intents
 * each earlier screen queued. Two checks call TransitPlanActivity directly with hand-built places.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.quavivio.app.bus.activity.TransitMainActivity;
import com.quavivio.app.bus.activity.TransitPlanActivity;
import com.quavivio.app.bus.bean.BusSegment;
import com.quavivio.app.bus.bean.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * Trips planned on the transfer screen (TransitMainActivity, as the traffic tab opens it) between
 * places typed on the search screen, with the AMap search stand-in answering from the stand-in
 * server's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitPlanTest {

    @Test
    public void aTripThatNeedsAChangeListsBothLinesAndTheirStations() throws Exception {
        // setup takes the transfer screen through create, start and resume before any field is
        // clicked.
        ActivityController<TransitMainActivity> transit = Robolectric.buildActivity(TransitMainActivity.class).setup();
        pick(transit, R.id.busRouteStartEt, "海岸城");
        pick(transit, R.id.busRouteEndEt, "平安金融中心");

        // Once both places are set, the transfer screen has queued the plan screen's intent, which
        // is read here after each pick consumed its search intent.
        Activity plans = open(shadowOf(transit.get()).getNextStartedActivity());
        ListView list = (ListView) plans.findViewById(R.id.busRouteListView);
        // Exactly one plan must exist between these two places.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);

        Activity detail = open(shadowOf(plans).getNextStartedActivity());
        ListAdapter steps = ((ListView) detail.findViewById(R.id.busRouteListView)).getAdapter();
        // Rows: the start, walk, 26路 from 后海 to 科技园, M375路 on to 会展中心, walk, the end.
        assertEquals(6, steps.getCount());
        // Row 0 and row 5 are the start and end rows and are not checked; rows 1 to 4 are the
        // legs.
        assertStep("海岸城", "后海", true, steps.getItem(1));
        assertStep("后海", "科技园", false, steps.getItem(2));
        // The line name carries both terminals in the form name(first--last).
        assertEquals("26路(蛇口港--车公庙)", ((BusSegment) steps.getItem(2)).getLineName());
        assertStep("科技园", "会展中心", false, steps.getItem(3));
        assertEquals("M375路(科技园--华强北)", ((BusSegment) steps.getItem(3)).getLineName());
        assertStep("会展中心", "平安金融中心", true, steps.getItem(4));
    }

    @Test
    public void swappingMakesThePickedPlaceTheEndAndTheHistoryPlansTheTripAgain() throws Exception {
        ActivityController<TransitMainActivity> transit = Robolectric.buildActivity(TransitMainActivity.class).setup();
        pick(transit, R.id.busRouteStartEt, "欢乐谷");
        AccountSteps.tap(transit.get().findViewById(R.id.btn_switch_loc));
        // A height above zero shows the swap control was laid out, so the tap reached a visible
        // control.
        assertTrue("the swap control can be seen", transit.get().findViewById(R.id.btn_switch_loc).getHeight() > 0);
        transit.pause().resume(); // away to another screen and back: the places stay swapped
        assertEquals("", Screens.text(transit.get(), R.id.busRouteStartEt));
        assertEquals("欢乐谷", Screens.text(transit.get(), R.id.busRouteEndEt));
        // Setting the start while the end already holds the swapped place completes the pair, so
        // the transfer screen queues a plan.
        pick(transit, R.id.busRouteStartEt, "南海意库");

        assertTrip("南海意库", "欢乐谷", shadowOf(transit.get()).getNextStartedActivity());
        ListView history = (ListView) transit.get().findViewById(R.id.historyListView2);
        // History row 0 holds the trip just planned; clicking it must queue a plan with the same
        // two places.
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertTrip("南海意库", "欢乐谷", shadowOf(transit.get()).getNextStartedActivity());
    }

    @Test
    public void aSpotOnTheMapWithNoPlaceNearIsNotTakenAsTheStart() throws Exception {
        ActivityController<TransitMainActivity> transit = Robolectric.buildActivity(TransitMainActivity.class).setup();
        transit.get().findViewById(R.id.busRouteStartEt).performClick();
        Activity search = open(shadowOf(transit.get()).getNextStartedActivity());
        search.findViewById(R.id.map_select_prefix).performClick();
        Activity map = open(shadowOf(search).getNextStartedActivity());
        AMap amap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        amap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.5366, 114.0553)));
        // idle lets the place lookup for the new camera centre deliver its result to the label.
        idle();
        assertEquals("平安金融中心", Screens.text(map, R.id.cll_center_info));
        amap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.40, 113.70))); // out at sea
        idle();
        assertEquals("没有结果", Screens.text(map, R.id.cll_center_info));

        // Confirming with no place found must keep the map open and leave the app-wide start place
        // unset.
        AccountSteps.tap(map.findViewById(R.id.actionbar_right));
        assertFalse(map.isFinishing());
        assertNull(BusOnlineApp.mBusOnlineApp.getTransitStartLocationInfo());
    }

    @Test
    public void aTripFromWhereNoLineRunsShowsThatNothingWasFound() throws Exception {
        // The places are built by hand and passed as extras under the keys that assertTrip also
        // reads, so no search or transfer screen is involved.
        LocationInfo nowhere = new LocationInfo();
        nowhere.setName("无名之地");
        nowhere.setLatitude(22.60);
        nowhere.setLongitude(113.85);
        LocationInfo end = new LocationInfo();
        end.setName("平安金融中心");
        end.setLatitude(22.5366);
        end.setLongitude(114.0553);
        Activity plans = open(new Intent().setClassName("com.quavivio.app.bus", TransitPlanActivity.class.getName())
                .putExtra("quavivio.transit.poi.start", nowhere).putExtra("quavivio.transit.poi.end", end));

        // The plan screen itself reports an empty result in error_textview.
        assertEquals("抱歉，未找到结果", ((TextView) plans.findViewById(R.id.error_textview)).getText().toString());
    }

    /** Taps the start or end field, types the place on the search screen and takes its first result;
     * the transfer screen then comes back to the front. */
    private static void pick(ActivityController<TransitMainActivity> transit, int field, String place) {
        // The click queues the search screen's intent, which controller turns into a running
        // activity.
        transit.get().findViewById(field).performClick();
        ActivityController<Activity> search = controller(shadowOf(transit.get()).getNextStartedActivity());
        ((EditText) search.get().findViewById(R.id.search_editText)).setText(place);
        idle();
        ListView results = (ListView) search.get().findViewById(R.id.cll_auto_lv);
        // getChildAt(0) is the first result row laid out after idle.
        results.performItemClick(results.getChildAt(0), 0, 0);
        // The search screen is torn down before the transfer screen resumes, matching a return
        // from it.
        search.pause().stop().destroy();
        transit.pause().resume();
    }

    private static Activity open(Intent intent) throws Exception {
        return controller(intent).get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Intent intent) {
        try {
            // The unchecked cast relies on the intent naming an Activity subclass; a missing class
            // becomes an AssertionError so callers need not declare it.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
            // Idling here means results posted during create arrive before the caller looks at the
            // screen.
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, where the search stand-in answers, through a few frames. */
    private static void idle() {
        // idleFor advances the looper's clock without sleeping, so work done on other threads that
        // posts later is not waited for.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void assertTrip(String start, String end, Intent plan) {
        assertEquals(TransitPlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(start, ((LocationInfo) plan.getSerializableExtra("quavivio.transit.poi.start")).getName());
        assertEquals(end, ((LocationInfo) plan.getSerializableExtra("quavivio.transit.poi.end")).getName());
    }

    /**
     * Walking legs and bus legs share BusSegment; isWalking tells them apart.
     */
    private static void assertStep(String from, String to, boolean walking, Object row) {
        BusSegment segment = (BusSegment) row;
        assertEquals(from, segment.getStartName());
        assertEquals(to, segment.getEndName());
        assertEquals(walking, segment.isWalking());
    }
}
