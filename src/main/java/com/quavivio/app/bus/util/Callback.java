/*
 * Single-method listener interface that receives any number of string messages.
 */
package com.quavivio.app.bus.util;

public interface Callback {
    public void onMessage(String... message);
}
