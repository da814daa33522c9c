/*
 * A logged-in user saves two lines at stations into two groups through the boarding-station screen
 * and the group picker. The traffic tab's expandable favourites list must then show each line in
 * its group, with the plate of the server's nearest bus. The server's copy is read back over its
 * HTTP method endpoint and summarised as group:line@station. The local favourites file and
 * FavoriteManager's static city are then cleared and the same number logs in again, and the sync
 * must bring both groups back. The package-visible static helpers drive real activities through
 * Robolectric and hand results between them manually.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.ModifyAboardStationActivity;
import com.quavivio.app.bus.activity.SelectCollectGroupActivity;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Favorite;
import com.quavivio.app.bus.bean.FavoriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * A line saved at a station shows on the traffic tab with the stand-in server's next bus, in its
 * group, and the user's favourites are kept by the server: a later login with nothing saved locally gets them back.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * City code used in the favourites file name, in the server calls and as the key of the stored
     * favourites.
     */
    private static final String CITY = "860515";

    @Test
    public void savedLinesShowTheServersNextBusInTheirGroupsAndSyncWithTheUser() throws Exception {
        ActivityController<? extends Activity> controller = AccountSteps.launch();
        MainActivity main = (MainActivity) controller.get();
        AccountSteps.logIn(controller, "13700000017");
        // Kept for the sync call later, because BusOnlineApp.user changes on logout.
        String ticket = BusOnlineApp.user.getTicket();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("traffic");
        StartApp.run(1);

        // The main screen is paused and stopped while the favourite screens run, then restarted so
        // that its return path runs.
        leave(main);
        addFavourite(main, "2601", "深圳大学", "上班");
        addFavourite(main, "30901", "市民中心", "回家");
        comeBack(main);
        // The nearest bus is read before and after the list refreshes because it can change in
        // between, and the shown plate must match one of the two readings.
        JsonObject before = nearestCar("30901", "1012");
        StartApp.run(3);
        ExpandableListAdapter list = ((PullToRefreshExpandableListView) main.findViewById(R.id.el_collect_busline))
                .getRefreshableView().getExpandableListAdapter();
        JsonObject after = nearestCar("30901", "1012");

        int work = group(list, "上班");
        assertEquals("26路", text(row(list, work, 0), R.id.tv_collect_busline_name));
        View row = row(list, group(list, "回家"), 0);
        assertEquals("309路通宵", text(row, R.id.tv_collect_busline_name));
        assertEquals("市民中心", text(row, R.id.tv_collect_aboard_station));
        String plate = text(row, R.id.tv_car_license);
        assertTrue(plate, plate.equals(before.get("name").getAsString()) || plate.equals(after.get("name").getAsString()));
        // The server keeps both groups for the user.
        JsonObject stored = server("sync_favorites", "ticket=" + ticket + "&favorites=" + URLEncoder.encode("{}", "UTF-8"))
                .getAsJsonObject("data");
        assertEquals("[上班:2601@1005, 回家:30901@1012]", summary(stored));

        // The app with nothing saved (its data cleared, or another phone): the same number logs in and the sync brings them back.
        ChatSteps.logOut(controller);
        // The local favourites file is named by the city code followed by busline_collect.dat.
        main.deleteFile(CITY + "busline_collect.dat");
        Field cached = FavoriteManager.class.getDeclaredField("currentCity"); // as a new process, nothing in memory either
        cached.setAccessible(true);
        cached.set(null, null);
        AccountSteps.logIn(controller, "13700000017");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("traffic");
        // Running the loop lets the login sync finish before the list is read again.
        StartApp.run(2);
        list = ((PullToRefreshExpandableListView) main.findViewById(R.id.el_collect_busline)).getRefreshableView().getExpandableListAdapter();
        assertEquals("26路", text(row(list, group(list, "上班"), 0), R.id.tv_collect_busline_name));
        assertEquals("309路通宵", text(row(list, group(list, "回家"), 0), R.id.tv_collect_busline_name));
    }

    /** Starts the program from its launcher and opens the traffic tab. */
    static MainActivity startOnTrafficTab() throws Exception {
        StartApp.startServer();
        // The result is cast, so the launcher start must end on MainActivity.
        MainActivity main = (MainActivity) StartApp.startFromLauncher(10);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("traffic");
        StartApp.run(1);
        return main;
    }

    /** The main screen goes to the background while other screens are used. */
    static void leave(Activity main) {
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Pause, then stop, which is the order Android uses when another screen covers this one.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
    }

    /** The main screen comes back to the foreground. */
    static void comeBack(Activity main) {
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Restart, start, resume, which is the order for coming back from stopped.
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
    }

    /**
     * Saves a line at a station into a group as the search screen's collect mode does: the boarding
     * station screen, then the group picker.
     */
    static void addFavourite(Activity from, String lineId, String station, String group) throws Exception {
        Intent intent = new Intent(from, ModifyAboardStationActivity.class);
        intent.putExtra("isCollect", true);
        intent.putExtra("lineId", lineId);
        // The intent carries station id 0 and the current location, and the station itself is
        // chosen by name below.
        intent.putExtra("stationId", "0");
        intent.putExtra("lat", BusOnlineApp.getCurrentLocation().getLatitude());
        intent.putExtra("lng", BusOnlineApp.getCurrentLocation().getLongitude());
        ActivityController<ModifyAboardStationActivity> modify = Robolectric.buildActivity(ModifyAboardStationActivity.class, intent).setup();
        // Waits for up to 10 rounds for the content view to turn visible, that is, for the
        // stations to load. After that the lookup runs anyway.
        for (int i = 0; i < 10 && modify.get().findViewById(R.id.contentView).getVisibility() != View.VISIBLE; i++) {
            StartApp.run(1);
        }
        ListView stations = (ListView) modify.get().findViewById(R.id.lv_modify_aboard_station);
        // Clicks every station whose name matches, and no match leaves none chosen.
        for (int i = 0; i < stations.getCount(); i++) {
            if (station.equals(((BusStation) stations.getItemAtPosition(i)).name)) {
                stations.performItemClick(null, i, i);
            }
        }
        // The right action bar button starts the group picker for a result.
        modify.get().findViewById(R.id.actionbar_right).performClick();
        Intent pick = shadowOf(modify.get()).getNextStartedActivityForResult().intent;
        SelectCollectGroupActivity select = Robolectric.buildActivity(SelectCollectGroupActivity.class, pick).setup().get();
        ListView groups = (ListView) select.findViewById(R.id.listview);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (group.equals(groups.getAdapter().getItem(i))) {
                // The click goes to the text view of a row that the adapter builds fresh for that
                // position, not to the list item.
                groups.getAdapter().getView(i, null, groups).findViewById(R.id.item_linereport_tv).performClick();
            }
        }
        select.findViewById(R.id.submit).performClick();
        // Robolectric does not pass results between activities, so the picker's result is fed to
        // the station screen by hand before that screen is destroyed.
        shadowOf(modify.get()).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        modify.pause().stop().destroy();
        StartApp.run(1);
    }

    /** The position of the favourites group with that title; -1 makes the caller's row lookup fail. */
    static int group(ExpandableListAdapter list, String title) {
        // Only groups that are Favorite objects are compared by title, and the first match is
        // returned.
        for (int i = 0; i < list.getGroupCount(); i++) {
            if (list.getGroup(i) instanceof Favorite && title.equals(((Favorite) list.getGroup(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    static View row(ExpandableListAdapter list, int group, int child) {
        // A new ExpandableListView serves as parent, and a null convertView makes a new row on
        // each call.
        return list.getChildView(group, child, false, null, new ExpandableListView(BusOnlineApp.mApp));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stand-in server's nearest bus for that line at that station. */
    static JsonObject nearestCar(String lineId, String stationId) throws Exception {
        JsonObject data = server("get_nearest_car", "citycode=" + CITY + "&lineid=" + lineId + "&stationid=" + stationId)
                .getAsJsonObject("data");
        // Takes the first entry of the car array and returns its inner car object.
        return data.getAsJsonArray("car").get(0).getAsJsonObject().getAsJsonObject("car");
    }

    static JsonObject server(String method, String params) throws Exception {
        URL url = new URL("http://" + System.getProperty("bus.server") + "/v1/bus/mbcommonservice?method=" + method + "&" + params);
        InputStream in = url.openStream();
        try {
            // The \A delimiter makes Scanner return the whole response as one token, and the
            // stream is closed in finally even when parsing fails.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private static String summary(JsonObject stored) {
        StringBuilder s = new StringBuilder();
        // Walks the city's groups and their lines in the server's order, one group:line@station
        // entry per line.
        for (JsonElement tag : stored.getAsJsonArray(CITY)) {
            for (JsonElement line : tag.getAsJsonObject().getAsJsonArray("lines")) {
                s.append(s.length() > 0 ? ", " : "").append(tag.getAsJsonObject().get("title").getAsString()).append(':')
                        .append(line.getAsJsonObject().get("sublineID").getAsString()).append('@')
                        .append(line.getAsJsonObject().get("referStationId").getAsString());
            }
        }
        return "[" + s + "]";
    }
}
