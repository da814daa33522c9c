package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavivio.app.bus.bean.TimeTableGroup;
import com.quavivio.app.bus.service.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 7: the timetable of a line, opened from the line board where no bus is coming to the
 * chosen station yet (its first station, between departures) or any more (after the last bus).
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    @After
    public void stopServices() {
        Screens.stopServices();
    }

    @Test
    public void theBoardOpensTheLinesTimetableByPeriod() throws Exception {
        StartApp.startServer();
        Screens.host(AlarmService.class);
        Activity main = StartApp.startFromLauncher(10);
        main.findViewById(R.id.collect_query).performClick();
        Activity search = Screens.next(main, 3);
        ((EditText) search.findViewById(R.id.search_editText)).setText("26");
        Screens.run(1);
        Screens.tapRow((ListView) search.findViewById(R.id.search_result_list), 0);
        Activity board = Screens.next(search, 3);
        ViewGroup strip = (ViewGroup) ((ViewGroup) board.findViewById(R.id.electronBoard)).getChildAt(0);
        strip.getChildAt(0).findViewById(R.id.stationItem).performClick();
        Screens.run(1);
        View card = board.findViewById(R.id.bus_info_item1);
        if (link(card) == null) {
            // A bus waits at the first station for 30 seconds before it leaves: refresh after it left.
            Screens.run(31);
            board.findViewById(R.id.bottom_eboard_refresh).performClick();
            Screens.run(1);
        }
        link(card).performClick();
        Activity timetable = Screens.next(board, 3);

        assertEquals("26路", Screens.text(timetable, R.id.line_name));
        assertEquals("开往车公庙", Screens.text(timetable, R.id.bus_to));
        // 2601 in the data file: 06:00 to 23:00 every 10 minutes, every 6 in the peaks 07:00-09:00
        // (morning) and 17:30-19:30 (evening).
        ListAdapter groups = ((ListView) timetable.findViewById(R.id.timetable_list)).getAdapter();
        List<String> periods = new ArrayList<String>();
        for (int i = 0; i < groups.getCount(); i++) {
            TimeTableGroup group = (TimeTableGroup) groups.getItem(i);
            periods.add(group.getHeader().getTitle() + " " + group.getHeader().getMark() + " " + group.getItems().size());
        }
        String morning = timetable.getString(R.string.timetable_morning_peak);
        String evening = timetable.getString(R.string.timetable_evening_peak);
        assertEquals(Arrays.asList("06:00-06:50 null 6", "07:00-08:54 " + morning + " 20", "09:00-17:20 null 51",
                "17:30-19:24 " + evening + " 20", "19:30-23:00 null 22"), periods);
    }

    /** The card's link to the timetable, when it shows one. */
    private static View link(View card) {
        for (int id : new int[] {R.id.history_time_table_right, R.id.history_time_table_center}) {
            if (card.findViewById(id).isShown()) {
                return card.findViewById(id);
            }
        }
        return null;
    }
}
