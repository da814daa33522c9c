/*
 * Shows an empty-state footer in a list view: a view with an optional image and a text resource,
 * built and attached on the first show call, then shown or hidden on later calls. An optional
 * click listener and an integer flag travel with each show, and callers read the flag back until
 * hide resets it.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class EmptyListFooter {

    private Context context;
    private ListView listView;
    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private int flag;

    public EmptyListFooter(Context context, ListView listView) {
        super();
        this.context = context;
        this.listView = listView;
    }

    /**
     * Inflates the footer and adds it to the list once. The null check on emptyLayout keeps a
     * second footer from being added. Passing false makes the footer row not selectable.
     */
    private void initFooter() {
        View footerView = LayoutInflater.from(context).inflate(R.layout.footer_user_list_empty, null);
        emptyLayout = footerView.findViewById(R.id.footer_user_list_empty_layout);
        emptyImage = (ImageView)footerView.findViewById(R.id.footer_user_list_empty_iv);
        emptyText = (TextView)footerView.findViewById(R.id.footer_user_list_empty_tv);

        listView.addFooterView(footerView, null, false);
        listView.setFooterDividersEnabled(false);
    }

    public void showEmpty(int imageResId, int textResId, int... flags) {
        showEmptyWithListener(imageResId, textResId, null, flags);
    }

    public void showEmptyWithListener(int imageResId, int textResId, View.OnClickListener listener, int... flags) {
        if (emptyLayout == null) {
            initFooter();
        }
        // Only the first extra argument is kept as the flag. Passing none stores 0.
        this.flag = (flags == null || flags.length <= 0) ? 0 : flags[0];
        emptyLayout.setVisibility(View.VISIBLE);
        // An image id of -1 hides the image and clears its drawable instead of loading a resource.
        if (imageResId == -1) {
            emptyImage.setImageDrawable(null);
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setImageResource(imageResId);
            emptyImage.setVisibility(View.VISIBLE);
        }
        emptyText.setText(textResId);

        // A null listener removes any listener set by an earlier call.
        emptyLayout.setOnClickListener(listener);

    }

    /**
     * Returns false before the first show, because the footer is not built until then.
     */
    public boolean isShowing() {
        return emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        // Resets the flag even if the footer was never built, so getFlag returns 0 until the next
        // show.
        flag = 0;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Inflates a separate footer view and returns it without attaching it. The caller adds it to a
     * list.
     */
    public static View createNoMoreFooter(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.footer_no_more_data, null);
    }
}
