/*
 * Sends push messages through the app's push broadcast while its process is reported as
 * background, on a device whose home activity resolves to the BBK launcher. For each push it
 * checks the notification text, the launcher badge broadcast and where the notification's tap
 * leads. The helper push() pauses and stops the main screen, sends the broadcast, reads the
 * notification by id, and then resumes the screen. It returns the intent saved in the
 * notification, which the test delivers through newIntent. The update step builds its screen
 * directly with version extras and expects it to finish and open the update dialog.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;

import com.quavivio.app.bus.activity.CommentListActivity;
import com.quavivio.app.bus.activity.WarmNewVersonActivity;
import com.quavivio.app.update.GoomeUpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * Push notices while the app is in the background, on a phone whose home screen is the BBK launcher: each
 * becomes a notification and a launcher badge, and its tap opens what its type names; the update push opens
 * the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    @Test
    public void aCommentAndATaskPushOpenTheCommentsAndTheGiftTab() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        Context app = RuntimeEnvironment.getApplication();
        // This resolve info makes a lookup of the HOME intent answer with this launcher package
        // and class; the badge broadcast checked below depends on that launcher being found.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.bbk.launcher2";
        home.activityInfo.name = "com.bbk.launcher2.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The app's own process is listed as IMPORTANCE_BACKGROUND, so pushes are handled as if
        // the app were not in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        // Badge 3 in the aps extras appears twice: as the "[3条]" prefix of the notification text
        // and as notificationNum 3 in the badge broadcast; 8864 is the notification id push()
        // looks up.
        Intent tap = push(main, 8864, "{\"content\":\"有人评论了你的帖子\",\"extras\":{\"type\":1,\"aps\":{\"badge\":3}}}",
                "[3条]有人评论了你的帖子");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the badge broadcast has to be the last one
        // sent while the push is handled.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", badge.getAction());
        assertEquals(3, badge.getIntExtra("notificationNum", 0));
        // Delivers the tap's intent to the main screen that is already running, as onNewIntent.
        main.newIntent(tap);
        assertEquals(CommentListActivity.class.getName(), CommunitySteps.next(main.get()).getComponent().getClassName());

        // Type 12 carries no badge, so the text has no count prefix, and its tap changes the main
        // screen's tab instead of opening another screen.
        tap = push(main, 8869, "{\"content\":\"你的返现任务已完成\",\"extras\":{\"type\":12}}", "你的返现任务已完成");
        main.newIntent(tap);
        AccountSteps.idle();
        assertEquals("gift", ((TabHost) main.get().findViewById(R.id.tabhost)).getCurrentTabTag());

        // The update push opens its screen with the new version, which hands it to the update dialog.
        ActivityController<WarmNewVersonActivity> warm = Robolectric.buildActivity(WarmNewVersonActivity.class,
                new Intent(app, WarmNewVersonActivity.class).putExtra("version", "yes").putExtra("version_update", true)
                        .putExtra("version_vercode", "100").putExtra("version_vername", "5.2.0")
                        .putExtra("version_url", "http://" + System.getProperty("bus.server") + "/files/bus-5.2.0.apk"))
                .setup();
        // The screen finishes once it has passed the version on, and the next activity it started
        // is the update dialog.
        assertTrue(warm.get().isFinishing());
        assertEquals(GoomeUpdateDialogActivity.class.getName(), CommunitySteps.next(warm.get()).getComponent().getClassName());
    }

    /** With the main screen in the background: the push broadcast, its notification, and the intent its tap sends. */
    private static Intent push(ActivityController<? extends Activity> main, int id, String message, String text)
            throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stopping the main screen before the broadcast keeps it out of the foreground while the
        // push arrives; the restart and resume below make it live again, so the returned intent
        // can be delivered to it.
        main.pause().stop();
        app.sendBroadcast(new Intent("com.quavivio.app.ON_PUSH_NOTIFICATION").setPackage(app.getPackageName())
                .putExtra("im_push_msg", message));
        AccountSteps.idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        // String.valueOf turns the CharSequence into a String, because a spanned content text
        // would never equal the expected String.
        assertEquals(text, String.valueOf(shadowOf(notification).getContentText()));
        main.restart().resume();
        // Unwraps the notification's PendingIntent to the Intent it was made from; the caller
        // delivers it itself.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
