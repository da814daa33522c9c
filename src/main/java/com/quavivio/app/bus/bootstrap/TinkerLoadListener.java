package com.quavivio.app.bus.bootstrap;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

/**
 * Load reporter passed to TinkerInstaller.install; Tinker's default reporting is kept.
 */
public class TinkerLoadListener extends DefaultLoadReporter {

    public TinkerLoadListener(Context context) {
        super(context);
    }
}
