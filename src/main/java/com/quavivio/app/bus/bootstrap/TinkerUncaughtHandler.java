package com.quavivio.app.bus.bootstrap;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Process-wide handler set by TinkerManager.setUpUncaughtHandler. It logs the crash and hands it
 * on to the default handler that was set before it.
 */
public class TinkerUncaughtHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "Tinker.UncaughtHandler";

    private final Thread.UncaughtExceptionHandler previousHandler;

    public TinkerUncaughtHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.e(TAG, "uncaughtException: " + ex.getMessage());
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
