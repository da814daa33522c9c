/*
 * Reports a badge number to the BBK launcher package listed in getSupportedPackages by sending a
 * broadcast that names this app's package and launcher class. resetBadge runs first on every call,
 * and any exception raised while building or sending the broadcast is printed rather than thrown.
 */
package com.dalrafen.badger.launcher;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.badger.BadgeHandler;

import java.util.Arrays;
import java.util.List;

/**
 * Updates the badge for BBK Launcher
 *
 */
public class BbkBadger extends BadgeHandler {

    @Override
    public void updateBadge(Context context, Notification notification,
            int notificationId, int notificationBagunCount,
            int notificationBagunNum) {
        resetBadge(notification, notificationId, context);
        try {
            final String launchClassName = this.getLauncherClassName(context);

            // A null class name means no broadcast is sent, so the only effect of the call is the
            // resetBadge above.
            if (launchClassName != null) {
                final Intent bbk = new Intent(
                        "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                // The number sent is the notificationBagunNum argument, not
                // notificationBagunCount.
                bbk.putExtra("notificationNum", notificationBagunNum);
                bbk.putExtra("packageName", context.getPackageName());
                bbk.putExtra("className", launchClassName);
                context.sendBroadcast(bbk);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public List<String> getSupportedPackages() {
        return Arrays.asList("com.bbk.launcher2");
    }

}
