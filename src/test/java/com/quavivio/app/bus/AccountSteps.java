package com.quavivio.app.bus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.UserInfoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Steps of the account jobs as a user takes them: the app from its launcher, the mine tab, the login
 * screen; the SMS code read where the stand-in server writes it, its standard output.
 */
class AccountSteps {

    private static final ByteArrayOutputStream SERVER_LOG = new ByteArrayOutputStream();

    static {
        final PrintStream out = System.out;
        try {
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[] { (byte) b }, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    synchronized (SERVER_LOG) {
                        SERVER_LOG.write(b, off, len);
                    }
                }
            }, true, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As StartApp.startFromLauncher, but hands back the controller of the last screen, and gives the
     * main screen, which opens no other, three seconds to load.
     */
    static ActivityController<? extends Activity> launch() throws Exception {
        StartApp.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        ActivityController<? extends Activity> controller = null;
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(cls, intent).setup();
            intent = null;
            boolean last = controller.get() instanceof MainActivity;
            for (int i = 0; i < (last ? 30 : 100) && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                intent = shadowOf(controller.get()).getNextStartedActivity();
                while (intent != null && intent.getComponent() == null) {
                    intent = shadowOf(controller.get()).getNextStartedActivity();
                }
            }
            if (intent != null) {
                idle();
            }
        }
        return controller;
    }

    /** Lets replies arrive for a moment. */
    static void idle() throws InterruptedException {
        StartApp.run(1);
    }

    /** Opens the mine tab and taps its header: the login screen or, logged in, the profile. */
    static Intent tapMineHeader(Activity main) throws InterruptedException {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("mine");
        idle();
        ListView list = (ListView) main.findViewById(R.id.more_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws InterruptedException {
        assertNotNull(intent);
        assertTrue(intent.toString(), intent.getComponent().getClassName().equals(cls.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Taps a view the user can tap: shown and enabled. */
    static void tap(View view) {
        assertTrue(view + " shown", view.isShown());
        assertTrue(view + " enabled", view.isEnabled());
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Lets the main looper run, in step with the real clock, until done holds or ten seconds pass. */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the view and waits for the toast that tells the outcome. */
    static void tapUntilToast(View view) throws Exception {
        final int shown = ShadowToast.shownToastCount();
        tap(view);
        until(() -> ShadowToast.shownToastCount() > shown);
    }

    /** Types the number, asks for a code and returns the code the server then wrote to its log for it. */
    static String askCode(LoginActivity login, String phone) throws Exception {
        type(login, R.id.login_et_phone, phone);
        final int from = serverLog().length();
        tap(login.findViewById(R.id.login_tv_sendcode));
        final String[] code = new String[1];
        until(() -> (code[0] = codeFor(phone, serverLog().substring(from))) != null);
        return code[0];
    }

    static String serverLog() throws UnsupportedEncodingException {
        synchronized (SERVER_LOG) {
            return SERVER_LOG.toString("UTF-8");
        }
    }

    static String codeFor(String phone, String log) {
        Matcher m = Pattern.compile("sms code for " + phone + ": (\\d{6})").matcher(log);
        return m.find() ? m.group(1) : null;
    }

    /** Enters the code, confirms and waits until the screen closes or a toast tells why not. */
    static void confirm(final LoginActivity login, String code) throws Exception {
        type(login, R.id.login_et_code, code);
        final int shown = ShadowToast.shownToastCount();
        tap(login.findViewById(R.id.login_confirm));
        until(() -> login.isFinishing() || ShadowToast.shownToastCount() > shown);
    }

    /** From the mine tab of the main screen: the login screen, a code for the number, in, and back. */
    static void logIn(ActivityController<? extends Activity> main, String phone) throws Exception {
        Intent intent = tapMineHeader(main.get());
        main.pause();
        ActivityController<LoginActivity> login = open(LoginActivity.class, intent);
        confirm(login.get(), askCode(login.get(), phone));
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
        main.resume();
        idle();
    }

    /** Opens the profile from the mine tab of the main screen, which is paused meanwhile. */
    static ActivityController<UserInfoActivity> openProfile(ActivityController<? extends Activity> main) throws Exception {
        Intent intent = tapMineHeader(main.get());
        main.pause();
        return open(UserInfoActivity.class, intent);
    }
}
