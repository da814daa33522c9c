package com.quavivio.app.bus;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Delivers a new PhoneStateListener's first callbacks through the main looper, as Android does,
 * instead of inside listen() as Robolectric's built-in shadow does. BusOnlineService.onCreate calls
 * listen() before it creates its location client, which the first cell-location callback starts.
 */
@Implements(TelephonyManager.class)
public class PostedPhoneStateListener extends ShadowTelephonyManager {

    @Override
    @Implementation
    protected void listen(final PhoneStateListener listener, final int flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PostedPhoneStateListener.super.listen(listener, flags);
            }
        });
    }
}
