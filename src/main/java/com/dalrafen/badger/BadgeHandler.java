package com.dalrafen.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Shows an app-icon badge on one family of launchers (see getSupportedPackages).
 */
public abstract class BadgeHandler {

    /**
     * count is the count of this notification's own kind, total the count over all kinds. A null
     * notification only redraws the badge.
     */
    public abstract void updateBadge(Context context, Notification notification,
            int notificationId, int count, int total);

    /**
     * Package names of the launchers this handler serves.
     */
    public abstract List<String> getSupportedPackages();

    /**
     * Posts the notification again under its id (cancel, then notify), so the launcher reads the
     * badge it carries. Does nothing for a null notification.
     */
    protected void resetBadge(Notification notification, int notificationId, Context context) {
        if (notification == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
        nm.notify(notificationId, notification);
    }

    /**
     * The class name of this app's launcher activity, or null if none is found.
     */
    protected String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        return infos.get(0).activityInfo.name;
    }
}
