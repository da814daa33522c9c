package com.quavivio.app.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.AMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What the user and the system do between the screens of the job tests: wait, open the screen an
 * activity started, tap a row, come back to a screen, start and bind the app's services (Robolectric
 * runs none), and look at the map stand-in; and the stand-in server's data file.
 */
final class Screens {

    private static final Map<Class<?>, ServiceController<?>> SERVICES = new HashMap<Class<?>, ServiceController<?>>();
    private static Application servicesApp;

    private Screens() {
    }

    /** Lets the main looper run for that many seconds in step with the real clock. */
    static void run(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the next activity that from started, waiting up to that many seconds for it. */
    static Activity next(Activity from, int seconds) throws Exception {
        Intent intent = null;
        for (int i = 0; i < seconds * 10 && intent == null; i++) {
            run(0.1);
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("nothing opened from " + from.getClass().getSimpleName());
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(1);
        return activity;
    }

    /** Back on that screen after another one closed. */
    static void back(Activity to) throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(to);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
        run(1);
    }

    /** Taps the row of the list that shows adapter position position. */
    static void tapRow(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The colour that the view draws at its centre (in tests with native graphics). */
    static int centrePixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Creates and starts, once each, the services that the app has asked to start so far. */
    static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (services().get(cls) == null) {
                services().put(cls, Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            }
        }
    }

    /** Binds that service as the system does: created once, its binder handed to each bindService. */
    static <T extends Service> ServiceController<T> host(Class<T> cls) {
        ServiceController<T> controller = Robolectric.buildService(cls).create();
        services().put(cls, controller);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), cls), controller.get().onBind(null));
        return controller;
    }

    /** Ends the services made for this test, as the end of the app's process would. */
    /**
     * Puts the device at lat,lng for the location stand-in, as in a new process: the main screens of
     * earlier tests, never destroyed here, still listen for the position in the app's static list.
     */
    static void placeAt(String latLng) {
        ReflectionHelpers.setStaticField(BusOnlineApp.class, "locationListeners",
                new HashMap<Integer, BusOnlineApp.LocationChangeListener>());
        System.setProperty("amap.location", latLng);
    }

    /** Stops the hosted services and forgets the position, for the tests that come after. */
    static void forgetPosition() {
        stopServices();
        System.clearProperty("amap.location");
        ReflectionHelpers.setStaticField(BusOnlineApp.class, "currentLocation", null);
    }

    static void stopServices() {
        for (ServiceController<?> controller : services().values()) {
            controller.destroy();
        }
        services().clear();
    }

    private static Map<Class<?>, ServiceController<?>> services() {
        if (servicesApp != RuntimeEnvironment.getApplication()) {
            SERVICES.clear();
            servicesApp = RuntimeEnvironment.getApplication();
        }
        return SERVICES;
    }

    /** The markers, lines and circles on the map stand-in, in the order they were added. */
    @SuppressWarnings("unchecked")
    static List<Object> overlays(AMap map) throws Exception {
        Field field = AMap.class.getDeclaredField("overlays");
        field.setAccessible(true);
        return (List<Object>) field.get(map);
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps against a stand-in server of their own, then points the app back at the shared one. */
    static void onOwnServer(Steps steps) throws Exception {
        String shared = System.getProperty("bus.server");
        standin.BusServer own = standin.BusServer.start(0);
        System.setProperty("bus.server", "127.0.0.1:" + own.getPort());
        try {
            steps.run();
        } finally {
            if (shared == null) {
                System.clearProperty("bus.server");
            } else {
                System.setProperty("bus.server", shared);
            }
            own.stop();
        }
    }

    /** The stand-in server's data file. */
    static JsonObject data() throws Exception {
        return JsonParser.parseReader(new FileReader("stubs/standin/bus-data.json")).getAsJsonObject();
    }

    /** The station objects, in order, of that line direction of the first city in the data file. */
    static List<JsonObject> stationsOf(String dirId) throws Exception {
        JsonObject city = data().getAsJsonArray("cities").get(0).getAsJsonObject();
        Map<String, JsonObject> byId = new HashMap<String, JsonObject>();
        for (JsonElement s : city.getAsJsonArray("stations")) {
            byId.put(s.getAsJsonObject().get("id").getAsString(), s.getAsJsonObject());
        }
        List<JsonObject> stations = new ArrayList<JsonObject>();
        for (JsonElement line : city.getAsJsonArray("lines")) {
            for (JsonElement dir : line.getAsJsonObject().getAsJsonArray("directions")) {
                if (dir.getAsJsonObject().get("id").getAsString().equals(dirId)) {
                    for (JsonElement id : dir.getAsJsonObject().getAsJsonArray("stations")) {
                        stations.add(byId.get(id.getAsString()));
                    }
                }
            }
        }
        return stations;
    }

    static List<String> namesOf(List<JsonObject> stations) {
        List<String> names = new ArrayList<String>();
        for (JsonObject s : stations) {
            names.add(s.get("name").getAsString());
        }
        return names;
    }

    static JsonArray cities() throws Exception {
        return data().getAsJsonArray("cities");
    }
}
