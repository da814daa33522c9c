/*
 * Checks line search from the request layer up to the search screen. search() registers a callback
 * with RequestService, sends the text, and polls the main looper until a reply of request type
 * 1016 arrives. The reply is compared with linesNamed(), which filters the first city's lines in
 * the data file. The screen test opens stations from search results and from the history shown for
 * an empty box, and checks the history's order after each one.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavivio.app.bus.bean.LineAndStations;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.Set;
import java.util.TreeSet;

/** A line search goes through RequestService, the app's client and the stand-in server; the search screen keeps what was opened from it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchListsTheLinesOfTheDataFileThatMatchTheText() throws Exception {
        StartApp.startServer();
        Response reply = search("M3");

        // reply.msg is the failure message; if no reply came in time, reply is null and this line
        // throws.
        assertTrue(reply.msg, reply.success);
        Set<String> found = new TreeSet<>();
        for (LineAndStations.Line line : ((LineAndStations) reply.data).getLine()) {
            found.add(line.getLine_name());
        }
        // The expected names come from the data file itself, and the non-empty check keeps a
        // search that matches nothing on both sides from passing.
        Set<String> expected = linesNamed("M3");
        assertTrue(!expected.isEmpty());
        assertEquals(expected, found);
    }

    @Test
    public void searchWithNoMatchIsTheNoSuchLineError() throws Exception {
        StartApp.startServer();
        Response reply = search("不存在的线路");

        // A text that matches no line gives a failed reply with errtab 2 and errcode -10021, not
        // an empty success.
        assertEquals(false, reply.success);
        assertEquals(2, reply.errtab);
        assertEquals(-10021, reply.errcode);
    }

    @Test
    public void aStationOpenedFromTheResultsIsKeptInTheHistoryAndAnEmptySearchIsRefused() throws Exception {
        StartApp.startServer();
        Activity main = StartApp.startFromLauncher(10);
        main.findViewById(R.id.collect_query).performClick();
        Activity screen = Screens.next(main, 3);
        EditText box = (EditText) screen.findViewById(R.id.search_editText);
        box.setText("科技园");
        // Lets the main looper run for a second so the results for the typed text can reach the
        // list.
        Screens.run(1);
        ListView list = (ListView) screen.findViewById(R.id.search_result_list);
        // Row 0 is the first result for 科技园; its tap opens that station's screen.
        Screens.tapRow(list, 0);
        Activity station = Screens.next(screen, 3);
        assertEquals("科技园", Screens.text(station, R.id.bus_stop_name));

        // With the box empty, the search screen shows its history in the same ListView, so item 0
        // is now the station just opened.
        box.setText("");
        Screens.run(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_history).getVisibility());
        assertEquals("科技园", ((LineAndStations.Station) list.getItemAtPosition(0)).getName());
        // The search button with an empty box is refused with a toast.
        screen.findViewById(R.id.search_button).performClick();
        assertEquals("请输入公交线路或站点", ShadowToast.getTextOfLatestToast());

        // A newer station goes first; the older one, opened again from the history, comes back first.
        Screens.back(screen);
        box.setText("市民中心");
        Screens.run(1);
        Screens.tapRow(list, 0);
        Screens.next(screen, 3);
        Screens.back(screen);
        box.setText("");
        Screens.run(1);
        // The newest station is first: 市民中心 at row 0 and 科技园 at row 1.
        assertEquals("市民中心", ((LineAndStations.Station) list.getItemAtPosition(0)).getName());
        Screens.tapRow(list, 1);
        assertEquals("科技园", Screens.text(Screens.next(screen, 3), R.id.bus_stop_name));
        Screens.back(screen);
        // Opening 科技园 from row 1 moves it back to row 0, and the list shows this once the screen
        // is back, without any new typing.
        assertEquals("科技园", ((LineAndStations.Station) list.getItemAtPosition(0)).getName());
    }

    /**
     * A one-element array holds the reply because the anonymous callback can only write through a
     * final local. Every response reaches the callback, but only requestType 1016 is kept. The
     * callback's hashCode goes to requestSearch as its first argument. The loop waits at most 100
     * × 50 ms = 5 s, idling the main looper each time so that work posted there runs, and it
     * returns null on timeout. Unregistering stops later requests from reaching this callback.
     */
    static Response search(String text) throws InterruptedException {
        final Response[] reply = new Response[1];
        RequestService service = RequestService.getInstance(RuntimeEnvironment.getApplication());
        RequestService.ResponseCallback callback = new RequestService.ResponseCallback() {
            @Override
            public void callback(Response result) {
                if (result.requestType == 1016) {
                    reply[0] = result;
                }
            }
        };
        service.registerCallback(callback);
        service.requestSearch(callback.hashCode(), text);
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.unregisterCallback(callback);
        return reply[0];
    }

    /** The names of the default city's lines in the stand-in server's data file that hold the text. */
    static Set<String> linesNamed(String text) throws Exception {
        // Reads the data file on each call and matches case-sensitive substrings of the first
        // city's line names; the TreeSet drops duplicate names, as the set of found names does.
        JsonObject data = new JsonParser().parse(new FileReader("stubs/standin/bus-data.json")).getAsJsonObject();
        Set<String> names = new TreeSet<>();
        for (JsonElement line : data.getAsJsonArray("cities").get(0).getAsJsonObject().getAsJsonArray("lines")) {
            String name = line.getAsJsonObject().get("name").getAsString();
            if (name.contains(text)) {
                names.add(name);
            }
        }
        return names;
    }
}
