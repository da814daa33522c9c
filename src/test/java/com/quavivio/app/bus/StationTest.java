package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.service.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 4: a station found by search lists the line directions through it with their next buses,
 * and a line opens on the board at that station.
 */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

    @After
    public void stopServices() {
        Screens.stopServices();
    }

    @Test
    public void theStationListsItsLinesWithTheirNextBusesAndOpensOne() throws Exception {
        StartApp.startServer();
        Screens.host(AlarmService.class);
        Activity main = StartApp.startFromLauncher(10);
        main.findViewById(R.id.collect_query).performClick();
        Activity search = Screens.next(main, 3);
        ((EditText) search.findViewById(R.id.search_editText)).setText("科技园");
        Screens.run(1);
        Screens.tapRow((ListView) search.findViewById(R.id.search_result_list), 0);
        Activity station = Screens.next(search, 3);

        assertEquals("科技园", Screens.text(station, R.id.bus_stop_name));
        assertEquals("26路,M375路", Screens.text(station, R.id.bus_stop_lines));
        // In the data file 科技园 is on both directions of 26路 and of M375路.
        ListView list = ((PullToRefreshListView) station.findViewById(R.id.lv_buslines)).getRefreshableView();
        ListAdapter rows = list.getAdapter();
        List<String> lines = new ArrayList<String>();
        int toHuaqiangbei = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof BusLine) {
                BusLine line = (BusLine) rows.getItem(i);
                lines.add(line.line_name + ">" + line.to);
                assertEquals("科技园", line.selectedBusStation.name);
                // Each open line has a live state: a bus on its way, the next departure or the last bus gone.
                int status = line.estimateInfo.getCurrentStatus();
                assertTrue(line.line_name + " " + status, status == 1 || status == 2 || status == 3);
                assertFalse(status == 1 && line.busName.isEmpty());
                if (line.to.equals("华强北")) {
                    toHuaqiangbei = i;
                }
            }
        }
        assertEquals(Arrays.asList("26路>车公庙", "26路>蛇口港", "M375路>华强北", "M375路>科技园"), lines);

        Screens.tapRow(list, toHuaqiangbei);
        Activity board = Screens.next(station, 3);
        assertEquals("M375路", Screens.text(board, R.id.actionbar_title));
        assertEquals("开往华强北", Screens.text(board, R.id.busTo));
        assertEquals("科技园", BusOnlineApp.sCurrentStationRef.name);
    }
}
