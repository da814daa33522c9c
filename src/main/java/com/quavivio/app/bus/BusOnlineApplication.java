package com.quavivio.app.bus;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The manifest's application class. Tinker's loader runs first and then hands every lifecycle
 * call to BusOnlineApp, the ApplicationLike that holds the app's own start-up code.
 */
public class BusOnlineApplication extends TinkerApplication {

    public BusOnlineApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.quavivio.app.bus.BusOnlineApp",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
