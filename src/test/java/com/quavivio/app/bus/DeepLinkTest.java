package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.quavivio.app.bus.activity.BusAdverActivity;
import com.quavivio.app.bus.activity.CommunitySectionActivityNew;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.WebAgentActivity;
import com.quavivio.app.bus.bean.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: a gmapp:func=… link opens the screen it names, through the welcome screen when the app is
 * not running and straight through the main screen when it is; an unknown func opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linksOpenTheScreensTheyNameAndAnUnknownOneNothing() throws Exception {
        StartApp.startServer();
        // As in a new process: no main screen is alive yet.
        MainActivity.isActivityAlive = false;
        String page = "http://" + System.getProperty("bus.server") + "/pages/about";

        Activity main = null;
        Activity last = null;
        Intent intent = link("gmapp:func=gmhttp&url=" + page);
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            last = Robolectric.buildActivity(cls, intent).setup().get();
            main = last instanceof MainActivity ? last : main;
            intent = null;
            for (int i = 0; i < 100 && intent == null && !(last instanceof BusAdverActivity); i++) {
                Screens.run(0.1);
                intent = shadowOf(last).getNextStartedActivity();
                while (intent != null && intent.getComponent() == null) {
                    intent = shadowOf(last).getNextStartedActivity();
                }
            }
        }
        assertEquals(BusAdverActivity.class, last.getClass());
        assertEquals(page, shadowOf((WebView) last.findViewById(R.id.webview)).getLastLoadedUrl());

        // The main screen is alive now: the link goes to it and it opens the section.
        assertEquals(MainActivity.class.getName(), openLink("gmapp:func=plate&id=302&citycode=860515").getComponent().getClassName());
        Screens.back(main);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunitySectionActivityNew.class.getName(), opened.getComponent().getClassName());
        Section section = (Section) opened.getSerializableExtra("sectionData");
        assertEquals("302", section.getId());

        openLink("gmapp:func=nosuchfunc&id=1");
        Screens.back(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(MainActivity.pendingUrl);
    }

    private static Intent link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.setClassName(RuntimeEnvironment.getApplication(), WebAgentActivity.class.getName());
    }

    /** Opens the link as the system does and returns what the link screen started. */
    private static Intent openLink(String url) {
        Activity agent = Robolectric.buildActivity(WebAgentActivity.class, link(url)).setup().get();
        return shadowOf(agent).getNextStartedActivity();
    }
}
