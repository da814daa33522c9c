/*
 * Drives the app from the launcher through search to the all-lines screen against the local test
 * server, and checks that screen's list against the first city of the server data. Expected and
 * actual rows are both reduced to "line name>direction id" strings, so the two lists compare
 * directly and in order. Typing into the search box must narrow the list to the matching line's
 * directions. Tapping one of them must open that line's board with its own destination. Services
 * the test hosts are stopped after it.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.quavivio.app.bus.bean.LineAndStations;
import com.quavivio.app.bus.service.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: all lines of the city, from search, narrowed by the typed text, open on the board. */
@RunWith(RobolectricTestRunner.class)
public class AllLinesTest {

    /**
     * Runs after every test, so the alarm service hosted here does not carry over into another
     * test.
     */
    @After
    public void stopServices() {
        Screens.stopServices();
    }

    @Test
    public void allLinesOfTheCityAreListedAndOneOpens() throws Exception {
        // Order matters here: the server is up and the alarm service hosted before the app starts
        // and reads from them.
        StartApp.startServer();
        Screens.host(AlarmService.class);
        Activity main = StartApp.startFromLauncher(10);
        main.findViewById(R.id.collect_query).performClick();
        Activity search = Screens.next(main, 3);
        // 深圳 has neither enterprise nor park buses, so search offers the single all-lines entry.
        search.findViewById(R.id.search_item_layout_2).performClick();
        Activity all = Screens.next(search, 3);

        List<String> expected = new ArrayList<String>();
        // One expected row per direction of each line, in the data's order; a line with two
        // directions gives two rows, which is why the narrowed list below holds 37501 and 37502
        // for the same line.
        for (JsonElement line : Screens.cities().get(0).getAsJsonObject().getAsJsonArray("lines")) {
            for (JsonElement dir : line.getAsJsonObject().getAsJsonArray("directions")) {
                expected.add(line.getAsJsonObject().get("name").getAsString() + ">" + dir.getAsJsonObject().get("id").getAsString());
            }
        }
        ListView list = (ListView) all.findViewById(R.id.search_result_list);
        assertEquals(expected, rows(list.getAdapter()));

        ((EditText) all.findViewById(R.id.search_editText)).setText("m3");
        Screens.run(1);
        assertEquals(Arrays.asList("M375路>37501", "M375路>37502"), rows(list.getAdapter()));
        // Row 1 is the second direction, 37502, so its board must show that direction's
        // destination.
        Screens.tapRow(list, 1);
        Activity board = Screens.next(all, 3);
        assertEquals("M375路", Screens.text(board, R.id.actionbar_title));
        assertEquals("开往科技园", Screens.text(board, R.id.busTo));
    }

    /**
     * Reads every adapter item as a LineAndStations.Line and formats it the same way as the
     * expected list; an item of any other type fails the cast.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            LineAndStations.Line line = (LineAndStations.Line) adapter.getItem(i);
            rows.add(line.getLine_name() + ">" + line.getId());
        }
        return rows;
    }
}
