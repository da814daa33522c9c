package com.quavivio.app.bus.bootstrap;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;

/**
 * Patch reporter passed to TinkerInstaller.install; Tinker's default reporting is kept.
 */
public class TinkerPatchListener extends DefaultPatchReporter {

    public TinkerPatchListener(Context context) {
        super(context);
    }
}
