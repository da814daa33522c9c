package com.dalrafen.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Shows a notification together with the launcher badge.
 */
public class BadgeNotifier {

    /**
     * count is the unread count of this notification's kind, total the sum over all kinds. A
     * launcher with a badge handler gets the notification through it; otherwise it is posted as is.
     */
    public static void showNotification(Notification notification, int notificationId, Context context,
            int count, int total) {
        BadgeHandler handler = BadgeHelper.getHandler(context);
        if (handler != null) {
            handler.updateBadge(context, notification, notificationId, count, total);
        } else {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, notification);
        }
    }
}
