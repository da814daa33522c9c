/*
 * Static wrapper around Tinker hot-patch installation. It stores the ApplicationLike, installs one
 * default uncaught-exception handler, and toggles upgrade-patch retry. It installs Tinker either
 * with defaults or with this package's load, patch and result listeners plus PatchResultService. A
 * shared static flag makes any second install call, of either kind, log a warning and return.
 */
package com.quavivio.app.bus.bootstrap;

import com.quavivio.app.bus.service.PatchResultService;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerManager {
    private static final String TAG = "Tinker.TinkerManager";
    /**
     * setUpgradeRetryEnable reads this, so setApplicationLike must run first or that call throws
     * NullPointerException.
     */
    private static ApplicationLike applicationLike;
    private static TinkerUncaughtHandler uncaughtHandler;
    private static boolean installed = false;

    static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public static void setApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static void setUpUncaughtHandler() {
        if (uncaughtHandler == null) {
            uncaughtHandler = new TinkerUncaughtHandler();
            // Replaces the default handler for all threads; the null check keeps repeated calls
            // from creating a second handler.
            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        }
    }

    public static void setUpgradeRetryEnable(boolean enable) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enable);
    }

    public static void install(ApplicationLike appLike) {
        if (installed) {
            TinkerLog.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        TinkerInstaller.install(appLike);
        // The flag is set only after install returns, so if install throws, a later call tries
        // again.
        installed = true;
    }

    public static void installWithListeners(ApplicationLike appLike) {
        if (installed) {
            TinkerLog.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        TinkerInstaller.install(appLike,
                new TinkerLoadListener(appLike.getApplication()),
                new TinkerPatchListener(appLike.getApplication()),
                new TinkerResultListener(appLike.getApplication()),
                PatchResultService.class,
                new UpgradePatch());
        installed = true;
    }
}
