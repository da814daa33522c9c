package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.service.AlarmService;
import com.quavivio.app.bus.widget.ElectronBoardLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 3: a line found by search opens on the line board with its stations and live buses; the
 * buses are seen from the station the user picks, the direction reverses, the map shows the
 * line's track, and the board follows the tracking service's polls.
 */
@RunWith(RobolectricTestRunner.class)
public class LineBoardTest {

    @After
    public void stopServices() {
        Screens.stopServices();
    }

    @Test
    public void theBoardShowsTheLineSeenFromTheChosenStationBothWaysAndOnTheMap() throws Exception {
        StartApp.startServer();
        Screens.host(AlarmService.class);
        Activity main = StartApp.startFromLauncher(10);
        main.findViewById(R.id.collect_query).performClick();
        Activity search = Screens.next(main, 3);
        ((EditText) search.findViewById(R.id.search_editText)).setText("26");
        Screens.run(1);
        // The first row is the data file's direction 2601, 蛇口港 to 车公庙.
        Screens.tapRow((ListView) search.findViewById(R.id.search_result_list), 0);
        Activity board = Screens.next(search, 3);

        assertEquals("26路", Screens.text(board, R.id.actionbar_title));
        assertEquals("开往车公庙", Screens.text(board, R.id.busTo));
        ElectronBoardLayout strip = (ElectronBoardLayout) board.findViewById(R.id.electronBoard);
        List<String> stations = Screens.namesOf(Screens.stationsOf("2601"));
        assertEquals(stations, names(strip.getStationList()));

        // The buses are counted from the station picked on the board: a bus stopping at or
        // running from station i is (index of the chosen station - i) stations away.
        ((ViewGroup) strip.getChildAt(0)).getChildAt(5).findViewById(R.id.stationItem).performClick();
        Screens.run(1);
        assertEquals("科技园", BusOnlineApp.sCurrentStationRef.name);
        assertDiffsFrom(5, strip, stations);

        board.findViewById(R.id.bottom_eboard_reverse).performClick();
        Screens.run(1);
        assertEquals("开往蛇口港", Screens.text(board, R.id.busTo));
        List<String> back = Screens.namesOf(Screens.stationsOf("2602"));
        assertEquals(back, names(strip.getStationList()));
        assertEquals("科技园", BusOnlineApp.sCurrentStationRef.name);
        assertDiffsFrom(back.indexOf("科技园"), strip, back);

        board.findViewById(R.id.actionbar_right_refresh).performClick();
        Screens.run(1);
        Polyline track = null;
        for (Object overlay : Screens.overlays(((MapView) board.findViewById(R.id.bmapView)).getMap())) {
            if (overlay instanceof Polyline) {
                track = (Polyline) overlay;
            }
        }
        List<JsonObject> stops = Screens.stationsOf("2602");
        assertEquals(stops.size(), track.getPoints().size());
        for (int i = 0; i < stops.size(); i++) {
            LatLng point = track.getPoints().get(i);
            assertEquals(stops.get(i).get("lat").getAsDouble(), point.latitude, 1e-9);
            assertEquals(stops.get(i).get("lng").getAsDouble(), point.longitude, 1e-9);
        }

        // The tracking service polls every 10 seconds and hands the board each new list.
        ArrayList<Car> before = strip.getCarList();
        Screens.run(12);
        assertNotSame(before, strip.getCarList());
        assertDiffsFrom(back.indexOf("科技园"), strip, back);
    }

    private static void assertDiffsFrom(int chosen, ElectronBoardLayout strip, List<String> stations) {
        for (Car car : strip.getCarList()) {
            int at = -1;
            for (int i = 0; i < stations.size(); i++) {
                if (strip.getStationList().get(i).id.equals(car.staticinRefId)) {
                    at = i;
                }
            }
            assertTrue(car.name, at >= 0);
            assertEquals(car.name, chosen - at, car.diff);
        }
    }

    private static List<String> names(List<BusStation> stations) {
        List<String> names = new ArrayList<String>();
        for (BusStation s : stations) {
            names.add(s.name);
        }
        return names;
    }
}
