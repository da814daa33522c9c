package com.dalrafen.badger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dalrafen.badger.launcher.BbkBadger;
import com.dalrafen.badger.launcher.MiuiBadger;
import com.quavivio.app.bus.util.PrefUtils;

/**
 * Picks the badge handler for the current home launcher and redraws the badge from the stored
 * unread counts.
 */
public class BadgeHelper {

    /**
     * The handler that serves the default home launcher, or null when no handler does.
     */
    static BadgeHandler getHandler(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        String launcher = info.activityInfo.packageName;
        BadgeHandler[] handlers = {new MiuiBadger(), new BbkBadger()};
        for (BadgeHandler handler : handlers) {
            if (handler.getSupportedPackages().contains(launcher)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * The badge shows the sum of unread chats, comments and red packets.
     */
    public static void refreshBadge(Context context) {
        BadgeHandler handler = getHandler(context);
        if (handler != null) {
            int total = PrefUtils.getInt("unread_num_chat", 0) + PrefUtils.getInt("unread_num_comment", 0)
                    + PrefUtils.getInt("unread_num_redpacket", 0);
            handler.updateBadge(context, null, 0, total, total);
        }
    }
}
