package com.quavivio.app.bus.util;

import android.view.View;

/**
 * Click on a view inside a list item, passed by the adapter to its host; the view's tag holds the
 * item position.
 */
public interface InnerClickListener {
    void onInnerClick(View v);
}
