/*
 * Holds the status bar service permission name as a string constant.
 */
package com.quavivio.app.bus;

public final class PermissionConstants {
    public static final class StatusBarPermission {
        /**
         * 状态栏服务
         */
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
    }
}
