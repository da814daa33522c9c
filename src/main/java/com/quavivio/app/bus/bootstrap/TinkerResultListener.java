package com.quavivio.app.bus.bootstrap;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

/**
 * Patch listener passed to TinkerInstaller.install: Tinker's default checks decide whether a
 * received patch file is applied.
 */
public class TinkerResultListener extends DefaultPatchListener {

    public TinkerResultListener(Context context) {
        super(context);
    }
}
