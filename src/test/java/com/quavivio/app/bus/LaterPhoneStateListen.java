package com.quavivio.app.bus;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * TelephonyManager.listen as Android does it: the listener hears the current state later, from its
 * looper, not inside listen(). Robolectric's shadow calls it at once, so BusOnlineService, which
 * listens before it makes its location client, failed in onCreate.
 */
@Implements(TelephonyManager.class)
public class LaterPhoneStateListen extends ShadowTelephonyManager {

    @Implementation
    @Override
    protected void listen(final PhoneStateListener listener, final int flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LaterPhoneStateListen.super.listen(listener, flags);
            }
        });
    }
}
