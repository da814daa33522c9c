/*
 * Five media states, with DEFAULT declared first so its ordinal is zero.
 */
package com.quavivio.app.bus.util;

public enum MediaState {
    DEFAULT, START, STOP, RESUME, PAUSE
}
