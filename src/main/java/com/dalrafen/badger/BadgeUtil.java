package com.dalrafen.badger;

import android.content.Context;

/**
 * Redraws the launcher badge after a stored unread count changed.
 */
public class BadgeUtil {

    public static void updateBadge(Context context) {
        BadgeHelper.refreshBadge(context);
    }
}
