/*
 * Static helpers for location and permission checks. isLocationEnabled reports whether either the
 * GPS or the network location provider is on. checkAppOp reads an app-op mode by calling
 * AppOpsManager.checkOp through reflection, and returns -1 when no mode could be obtained.
 */
package com.quavivio.app.bus.permission;

import android.content.Context;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;

import java.lang.reflect.Method;

/**
 * 权限工具类
 */
public class PermissionUtils {
    /**
     * 定位是否开启
     * @param context 上下文
     * @return 返回是否开启
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // One enabled provider is enough to return true.
        return gpsEnabled || networkEnabled;
    }

    /**
     * 通过反射调用 AppOpsManager.checkOp 检查指定操作的授权模式，失败时在 API 23 及以上改用 noteOp，否则返回 -1
     */
    public static int checkAppOp(Context context, int op, String permission) {
        // -1 is returned unchanged below API 19, and also on API 19 to 22 when the reflective call
        // fails.
        int mode = -1;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> cls = appOps.getClass();
            Class[] tmpTimeClass = new Class[] {int.class, int.class, String.class};
            try {
                Method method = cls.getDeclaredMethod("checkOp", tmpTimeClass);
                // checkOp receives the caller's uid from Binder and this app's package name, and
                // its Integer result is unboxed into mode.
                mode = (Integer) method.invoke(appOps, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();

                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    // The fallback looks up the op by permission name and uses the app's own uid
                    // rather than the calling uid.
                    mode = AppOpsManagerCompat.noteOp(context, permission, context.getApplicationInfo().uid,
                            context.getPackageName());
                }
            }
        }
        return mode;
    }
}
