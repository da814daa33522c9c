package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import com.quavivio.app.bus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program starts from its launcher, as a user starts it, and reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenWithTheCitysTabs() throws Exception {
        StartApp.startServer();
        Activity activity = StartApp.startFromLauncher(10);

        assertTrue(activity instanceof MainActivity);
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        // The stand-in server's default city lists all five tabs in its seq.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals("traffic", tabs.getCurrentTabTag());
    }
}
