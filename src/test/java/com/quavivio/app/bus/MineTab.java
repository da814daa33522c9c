package com.quavivio.app.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quavivio.app.bus.adapter.ConversationListAdapter;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Ways into the screens of the "mine" tab, and the stand-in server's store, for the tests of its jobs. */
class MineTab {

    /** The main screen, reached from the launcher as a user starts the app. */
    static Activity main() throws Exception {
        StartApp.startServer();
        return StartApp.startFromLauncher(8);
    }

    /** From the main screen, the "mine" tab's list. */
    static ListView mineList(Activity main) throws Exception {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("mine");
        StartApp.run(1);
        return (ListView) main.findViewById(R.id.more_list);
    }

    /** SettingActivity, opened from the settings row of the "mine" tab. */
    static Activity settings(Activity main) throws Exception {
        shadowOf(mineList(main)).performItemClick(ConversationListAdapter.ITEM_SETTING);
        return next(main);
    }

    /** Clicks the view and returns the screen it opens. */
    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** The activity that from started last, created and resumed, after a second of its work. */
    static Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        StartApp.run(1);
        return activity;
    }

    /** What the stand-in server stored under that name (/store/NAME). */
    static JsonArray store(String name) throws Exception {
        return JsonParser.parseString(new String(get("/store/" + name), "UTF-8")).getAsJsonArray();
    }

    static byte[] get(String path) throws Exception {
        InputStream in = new URL(path.startsWith("http") ? path : "http://" + System.getProperty("bus.server") + path)
                .openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
