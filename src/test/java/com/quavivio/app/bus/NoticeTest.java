/*
 * Drives the notice flow from the launcher through the mine tab, settings, the notice board and
 * one notice's details. It checks the unread dot on two rows and the board's titles against the
 * server's data file. noticesOf rebuilds the expected board from that same JSON file, so the
 * assertions follow the file's contents rather than fixed titles.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.adapter.ConversationListAdapter;
import com.quavivio.app.bus.widget.NoticeItemView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Notices: the start fetches the newest notice and marks it unread (a dot on the settings row of the
 * "mine" tab and on the notice row in settings); the notice board lists the city's notices from the
 * server, newest first, and reading it clears the dot; a notice opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void newNoticesShowAsUnreadUntilTheBoardIsOpenedAndEachOpensItsDetails() throws Exception {
        Activity main = MineTab.main();
        ListView mine = MineTab.mineList(main);
        TextView settingRow = (TextView) mine.getChildAt(ConversationListAdapter.ITEM_SETTING).findViewById(R.id.textViewTitle);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the unread dot is set;
        // non-null means unread.
        assertNotNull("unread dot in the mine tab", settingRow.getCompoundDrawables()[2]);

        Activity settings = MineTab.settings(main);
        TextView noticeRow = (TextView) settings.findViewById(R.id.more_notice_tv);
        assertNotNull("unread dot in settings", noticeRow.getCompoundDrawables()[2]);

        Activity board = MineTab.open(settings, R.id.more_notice_llayout);
        // noticeRow belongs to the settings screen behind the board, so this checks that opening
        // the board cleared the dot there.
        assertNull("read", noticeRow.getCompoundDrawables()[2]);
        ListView list = ((PullToRefreshListView) board.findViewById(R.id.noticesList)).getRefreshableView();
        List<String> shown = new ArrayList<String>();
        NoticeItemView2 first = null;
        // Header and footer rows of the pull-to-refresh list are not NoticeItemView2 and are
        // skipped; first keeps the top notice row for the click below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof NoticeItemView2) {
                NoticeItemView2 item = (NoticeItemView2) list.getChildAt(i);
                first = first == null ? item : first;
                shown.add(((TextView) item.findViewById(R.id.notice_title)).getText().toString());
            }
        }
        // The expected titles come from the data file, filtered by city and ordered newest first
        // as in noticesOf.
        List<JsonObject> expected = noticesOf("860515");
        List<String> titles = new ArrayList<String>();
        for (JsonObject n : expected) {
            titles.add(n.get("title").getAsString());
        }
        assertEquals(titles, shown);

        first.performClick();
        Activity details = MineTab.next(board);
        assertEquals(titles.get(0), ((TextView) details.findViewById(R.id.notice_title)).getText().toString());
        // The details screen shows the content after a leading tab character, so the expected text
        // gets one too.
        assertEquals("\t" + expected.get(0).get("content").getAsString(),
                ((TextView) details.findViewById(R.id.notice_content)).getText().toString());
    }

    /** The stand-in server's notices for the city and for all cities, newest first. */
    static List<JsonObject> noticesOf(String city) throws Exception {
        List<JsonObject> found = new ArrayList<JsonObject>();
        // The path is relative to the working directory the tests run in.
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/standin/bus-data.json")).getAsJsonObject()
                .getAsJsonArray("notices")) {
            String c = e.getAsJsonObject().get("citycode").getAsString();
            // An empty citycode marks a notice for every city, so it is kept alongside the
            // requested city's.
            if (c.isEmpty() || c.equals(city)) {
                found.add(e.getAsJsonObject());
            }
        }
        java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // b comes before a so that larger times sort first: for a=100 and b=200 this is
                // Long.compare(200, 100) > 0, so a goes after b.
                return Long.compare(b.get("modifytime").getAsLong(), a.get("modifytime").getAsLong());
            }
        });
        return found;
    }
}
