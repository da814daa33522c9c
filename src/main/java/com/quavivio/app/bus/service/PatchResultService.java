package com.quavivio.app.bus.service;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;

/**
 * Receives the result of a patch run (see TinkerManager.installWithListeners). Tinker's default
 * handling is kept: on success the raw patch file is deleted and, unless that patch is the one
 * already loaded, the process is ended so that it loads on the next start.
 */
public class PatchResultService extends DefaultTinkerResultService {
}
