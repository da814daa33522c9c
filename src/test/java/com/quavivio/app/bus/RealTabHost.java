package com.quavivio.app.bus;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric. Robolectric's built-in TabHost shadow keeps tabs
 * in a list of its own that clearAllTabs() doesn't empty, so the main screen, which rebuilds its
 * tabs for the city, failed with "The specified child already has a parent".
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs go with it: the built-in shadow keeps their indicators to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
