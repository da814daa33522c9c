package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.quavivio.app.bus.activity.GameWebActivity;
import com.quavivio.app.bus.service.AlarmService;
import com.quavivio.app.bus.widget.ElectronBoardLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: the game banner of a line's board opens the game page with the next-bus bar of the line
 * just viewed, when one of its stations is near (1007), and the bar shows that line's next bus (1017).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedPhoneStateListener.class)
public class GameWebTest {

    @After
    public void forgetThePosition() {
        Screens.forgetPosition();
    }

    @Test
    public void theGamePageShowsTheNextBusOfTheLineViewedAtTheNearStation() throws Exception {
        StartApp.startServer();
        Screens.host(AlarmService.class);
        // 150 m west of 科技园 in the data file.
        Screens.placeAt("22.5405,113.9515");
        Activity main = StartApp.startFromLauncher(10);
        Screens.startServices();
        Screens.run(1);
        main.findViewById(R.id.collect_query).performClick();
        Activity search = Screens.next(main, 3);
        ((EditText) search.findViewById(R.id.search_editText)).setText("26");
        Screens.run(1);
        Screens.tapRow((ListView) search.findViewById(R.id.search_result_list), 0);
        Activity board = Screens.next(search, 3);
        ElectronBoardLayout strip = (ElectronBoardLayout) board.findViewById(R.id.electronBoard);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(5).findViewById(R.id.stationItem).performClick();
        Screens.run(1);

        // The data file's type-10 ad is the game.
        AccountSteps.tap(board.findViewById(R.id.imageViewGame));
        Activity game = Screens.next(board, 3);
        Screens.run(2);
        assertTrue(game instanceof GameWebActivity);
        String url = shadowOf((WebView) game.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + System.getProperty("bus.server") + "/pages/game?"));
        assertTrue(url, url.endsWith("&nbs=NS0106&nbsname=%E7%A7%91%E6%8A%80%E5%9B%AD"));
        assertTrue(game.findViewById(R.id.busInfoLayout).isShown());
        assertEquals("26路", Screens.text(game, R.id.textViewBusName));
        // The line's next bus at that station (1017) has filled the bar: stations away, or its state.
        assertNotEquals("", Screens.text(game, R.id.textViewBusDistance));
    }
}
