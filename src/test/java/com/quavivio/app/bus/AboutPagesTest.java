/*
 * Drives the information screens in one test, along the user's path from the main screen: each
 * page is opened through MineTab, and what it shows is compared with the server address, the first
 * city's info from Screens.cities() and the app's own strings. Order matters: the traffic tab must
 * be current before the subway item is opened, and the ID, terms and support pages are opened from
 * the about screen.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavivio.app.bus.activity.DisclaimerActivity;
import com.quavivio.app.bus.activity.TermsActivity;
import com.quavivio.app.bus.util.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The information pages: the metro map from the traffic tab; about (share refused by the share
 * stand-in), the terms page, ID and support from settings; the terms and disclaimer screens, which nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

    @Test
    public void informationPagesShowWhatTheyAreGiven() throws Exception {
        Activity main = MineTab.main();
        // Host of the test server; every URL check below is built on it.
        String server = System.getProperty("bus.server");

        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("traffic");
        Activity subway = MineTab.open(main, R.id.item_main_top_subway);
        // Only the prefix up to the position query is checked, since the coordinates follow it.
        assertTrue(shadowOf((WebView) subway.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://" + server + "/pages/metro-860515?lat=")); // the city's map at the position

        Activity about = MineTab.open(MineTab.settings(main), R.id.ll_about_more);
        // The first city's QQqun field holds groups separated by commas; the first two must fill
        // the two QQ views, so "a,b" gives a and b.
        String[] qq = Screens.cities().get(0).getAsJsonObject().getAsJsonObject("info").get("QQqun").getAsString().split(",");
        assertTrue("the city's QQ groups are shown", about.findViewById(R.id.tve_qq1).isShown() && about.findViewById(R.id.tve_qq2).isShown());
        assertEquals(qq[0], Screens.text(about, R.id.tve_qq1));
        assertEquals(qq[1], Screens.text(about, R.id.tve_qq2));
        about.findViewById(R.id.ll_share).performClick();
        // Gives the share attempt a second to end before the latest toast is read.
        StartApp.run(1);
        assertEquals(about.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());

        Activity id = MineTab.open(about, R.id.ll_id);
        assertEquals(UrlUtils.getId(id), ((TextView) id.findViewById(R.id.id_tv)).getText().toString());

        Activity termsPage = MineTab.open(about, R.id.ll_terms); // the terms page of the app config, on the server
        String termsUrl = shadowOf((WebView) termsPage.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(termsUrl, termsUrl.startsWith("http://" + server + "/pages/service-terms"));
        // Fetches the loaded page itself to check that it carries the same title text the terms
        // screen shows below.
        assertTrue(new String(MineTab.get(termsUrl), "UTF-8").contains("服务条款"));

        Activity support = MineTab.open(about, R.id.ll_support); // the default city has its own page, with its support line
        assertEquals(View.VISIBLE, support.findViewById(R.id.ll_support).getVisibility());
        // A city with its own page shows the single support block and hides the list of lines.
        assertEquals(View.GONE, support.findViewById(R.id.lv_support_list).getVisibility());
        assertEquals(Screens.cities().get(0).getAsJsonObject().getAsJsonObject("info").get("support").getAsString(),
                ((TextView) ((ViewGroup) support.findViewById(R.id.ll_support)).getChildAt(0)).getText().toString());

        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("服务条款", ((TextView) terms.findViewById(R.id.actionbar_title)).getText().toString());

        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        // Unlike the pages above, the disclaimer is expected over https.
        assertEquals("https://" + server + "/disclaimer/index.html",
                shadowOf((WebView) disclaimer.findViewById(R.id.webViewDisclaimer)).getLastLoadedUrl());
    }
}
