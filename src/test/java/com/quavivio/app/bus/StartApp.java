package com.quavivio.app.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command: {@code mvn -q test -Dtest=StartApp}. Starts the launcher activity as a user
 * does, follows the screens it starts, prints the last screen's view tree and saves it as
 * target/start.png. It starts the stand-in server (stubs/standin) and points the app at it, unless
 * {@code -Dbus.server=HOST:PORT} names one. {@code -Dstart.seconds=N} gives each screen up to N seconds
 * to open the next; {@code -Dstart.tab=TAG} opens that tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        startServer();
        Activity activity = startFromLauncher(Integer.getInteger("start.seconds", 10));
        String tab = System.getProperty("start.tab");
        if (tab != null) {
            ((android.widget.TabHost) activity.findViewById(R.id.tabhost)).setCurrentTabByTag(tab);
            run(Integer.getInteger("start.seconds", 4));
        }
        printTree(activity.getWindow().getDecorView(), "");
        savePng(activity.getWindow().getDecorView(), new File("target/start.png"));
    }

    /** Starts the stand-in server on a free port, unless bus.server already names a server. */
    static void startServer() {
        if (System.getProperty("bus.server") == null) {
            standin.BusServer server = standin.BusServer.start(0);
            System.setProperty("bus.server", "127.0.0.1:" + server.getPort());
        }
    }

    /** Starts the LAUNCHER activity and follows the activities it starts, giving each up to that many
     * seconds to start the next; returns the last one. */
    static Activity startFromLauncher(int seconds) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = null;
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("started " + cls.getName());
            intent = null;
            for (int i = 0; i < seconds * 10 && intent == null; i++) {
                run100ms();
                intent = shadowOf(activity).getNextStartedActivity();
                while (intent != null && intent.getComponent() == null) {
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
            if (intent != null) {
                run(1);
            }
        }
        return activity;
    }

    /** Lets the main looper run for that many seconds, in step with the real clock, so that replies
     * from the server's worker threads arrive in between. */
    static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            run100ms();
        }
    }

    private static void run100ms() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    static void printTree(View view, String indent) {
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            id = String.valueOf(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file);
    }
}
