package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.quavivio.app.bus.activity.BusAdverActivity;
import com.quavivio.app.bus.activity.CommunityMyPageActivity;
import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.webview.JSInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * Job: the in-app browser opened by the traffic tab's banner ad gives its page the gmapp bridge. The
 * page's part is played here: it calls the bridge with the JSON a page sends and reads the answer
 * the bridge loads as a javascript: URL (Robolectric's WebView runs no script).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedPhoneStateListener.class)
public class WebBridgeTest {

    @After
    public void forgetThePosition() {
        Screens.forgetPosition();
    }

    @Test
    public void aPageAsksThePositionHasTheUserLogInAndReadsTheUser() throws Exception {
        StartApp.startServer();
        // 150 m west of 科技园 in the data file.
        Screens.placeAt("22.5405,113.9515");
        ActivityController<? extends Activity> main = AccountSteps.launch();
        Screens.startServices();
        Screens.run(1);
        AccountSteps.tap(main.get().findViewById(R.id.ad_banner_layout));
        Activity browser = Screens.next(main.get(), 3);
        assertTrue(browser instanceof BusAdverActivity);
        WebView web = (WebView) browser.findViewById(R.id.webview);
        assertEquals("http://" + System.getProperty("bus.server") + "/pages/promo-szt", shadowOf(web).getLastLoadedUrl());
        JSInterface gmapp = (JSInterface) shadowOf(web).getJavascriptInterface("gmapp");

        gmapp.call("{\"cmd\":\"getlocation\",\"callback\":\"onLocation\"}");
        Screens.run(1);
        JSONObject location = answer(web, "onLocation");
        assertEquals(0, location.getInt("errcode"));
        assertEquals(22.5405, location.getJSONObject("data").getDouble("lat"), 1e-9);
        assertEquals(113.9515, location.getJSONObject("data").getDouble("lng"), 1e-9);
        assertEquals("科技园", location.getJSONObject("data").getString("name"));

        // Logged out, gmlogin opens the login screen and answers once the user is back logged in.
        gmapp.call("{\"cmd\":\"gmlogin\",\"callback\":\"onLogin\"}");
        AccountSteps.idle();
        ActivityController<LoginActivity> login = AccountSteps.open(LoginActivity.class, shadowOf(browser).getNextStartedActivity());
        AccountSteps.confirm(login.get(), AccountSteps.askCode(login.get(), "13800000031"));
        Screens.back(browser);
        assertTrue(answer(web, "onLogin").getBoolean("success"));

        gmapp.call("{\"cmd\":\"getCurUserInfo\",\"callback\":\"onUser\"}");
        AccountSteps.idle();
        JSONObject user = answer(web, "onUser").getJSONObject("data");
        assertEquals(BusOnlineApp.getUser().getUid(), user.getString("uid"));
        assertEquals(BusOnlineApp.getUser().getTicket(), user.getString("ticket"));

        // A WebView calls the bridge on a thread of its own; the toast still shows.
        Thread bridge = new Thread(() -> gmapp.call("{\"cmd\":\"gmlogin\",\"callback\":\"onLoginAgain\"}"));
        bridge.start();
        bridge.join();
        AccountSteps.idle();
        assertTrue(answer(web, "onLoginAgain").getBoolean("success"));
        assertEquals(browser.getString(R.string.has_login), ShadowToast.getTextOfLatestToast());

        // The user's own id opens the own page alone.
        shadowOf(browser).clearNextStartedActivities();
        gmapp.call("{\"cmd\":\"personhome\",\"callback\":\"onHome\",\"param\":{\"id\":\"" + user.getString("uid") + "\"}}");
        AccountSteps.idle();
        assertEquals(CommunityMyPageActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    /** The answer the bridge last handed to that callback of the page. */
    private static JSONObject answer(WebView web, String callback) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:" + callback + "('";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        return new JSONObject(url.substring(prefix.length(), url.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }
}
