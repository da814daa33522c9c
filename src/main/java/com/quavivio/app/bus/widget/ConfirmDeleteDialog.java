/*
 * Asks the user to confirm a delete, showing a tip text and forwarding the cancel and confirm
 * buttons to a ConfirmDeleteCallback. Neither button dismisses the dialog here, so the callback
 * has to do it; the one-argument constructor leaves the callback null, and then both buttons do
 * nothing. The tip keeps its built-in message unless the four-argument constructor supplies one.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class ConfirmDeleteDialog extends Dialog {
    private String tipMessage = "确定取消收藏该标签下的所有线路吗？";
    private TextView tipText;
    private TextView cancelButton;
    private TextView confirmButton;
    private ConfirmDeleteCallback callback;

    public ConfirmDeleteDialog(Context context) {
        super(context);
    }

    public ConfirmDeleteDialog(Context context, int theme, ConfirmDeleteCallback listener) {
        super(context, theme);
        callback = listener;
        // Taps outside do not close it, so the buttons decide.
        setCanceledOnTouchOutside(false);
    }

    public ConfirmDeleteDialog(Context context, int theme, ConfirmDeleteCallback callback, String
            tip) {
        super(context, theme);
        this.callback = callback;
        setCanceledOnTouchOutside(false);
        tipMessage = tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_delete);
        tipText = (TextView) findViewById(R.id.tv_confirm_delete_tip);
        cancelButton = (TextView) findViewById(R.id.tv_confirm_delete_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_delete);
        tipText.setText(tipMessage);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.confirmDeleteCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.confirmDelete();
                }
            }
        });
    }

    public interface ConfirmDeleteCallback {
        void confirmDelete();

        void confirmDeleteCancel();
    }
}
