/*
 * Sets the MIUI badge count by reflection: it reads the notification's declared field
 * extraNotification and invokes setMessageCount(int) on that object with notificationBagunCount. A
 * missing field or method, or any other exception, is printed and skipped.
 */
package com.dalrafen.badger.launcher;

import android.app.Notification;
import android.content.Context;

import com.dalrafen.badger.BadgeHandler;

import java.util.Arrays;
import java.util.List;

/**
 * 更新 MIUI 桌面图标角标
 *
 */
public class MiuiBadger extends BadgeHandler {

	@Override
    public void updateBadge(Context context, Notification notification,
            int notificationId, int notificationBagunCount,
            int notificationBadgeNum) {
		try {
			if (null != notification) {
				Object o = notification.getClass()
						.getDeclaredField("extraNotification").get(notification);
				o.getClass().getDeclaredMethod("setMessageCount", int.class)
						.invoke(o, notificationBagunCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because it sits in finally, resetBadge runs after the count is set, and also when
			// the notification is null or reflection fails.
			resetBadge(notification, notificationId, context);
		}
    }

    @Override
    public List<String> getSupportedPackages() {
        return Arrays.asList("com.miui.miuilite", "com.miui.home",
                "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome",
                "com.miui.mihome2");
    }

}
