/*
 * Shows a styled notice with a background image and a confirm button; the caller supplies the
 * confirm action through setConfirmListener.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class NoticeDialog extends Dialog {
    private TextView confirmView;
    private ImageView bgImage;

    public NoticeDialog(Context context) {
        this(context, R.style.notice_dialog);
    }

    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_notice, null);
        setContentView(rootView);
        confirmView = (TextView) rootView.findViewById(R.id.noti_confirm);
        bgImage = (ImageView) rootView.findViewById(R.id.cancel_register_bg);
        // Moves the background image to the top of its parent's drawing order, above its siblings.
        bgImage.bringToFront();
    }

    /**
     * Returns this so calls can be chained; nothing here dismisses the dialog, so the listener has
     * to do that if it is wanted.
     */
    public NoticeDialog setConfirmListener(View.OnClickListener l) {
        confirmView.setOnClickListener(l);
        return this;
    }
}
