/*
 * Wraps a plain Dialog built from dialog_dialogutil, with chainable text setters and show/dismiss
 * calls that report whether the showing state changed. The constructor does all the building: it
 * sets the message, makes button1 dismiss by default and, only when asked, shows button2 with a
 * dismiss listener. setButtonListeners later replaces both listeners and decides button2's
 * visibility, while setSystemAlertWindow changes the window type for display over other apps.
 * dialogType is stored for callers and not read inside the class.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class DialogHelper {
    private Dialog dialog;

    private TextView titleText;
    private TextView messageText;
    private TextView button1;
    private TextView button2;
    private int dialogType;

    public DialogHelper(Context context, String message) {
        initDialog(context, message, false);
    }

    public DialogHelper(Context context, String message, boolean button2Visibility) {
        initDialog(context, message, button2Visibility);
    }

    private void initDialog(Context context, String message, boolean button2Visibility) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_dialogutil, null);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.dialogutil_layout);
        titleText = (TextView) contentView.findViewById(R.id.dialogutil_title);
        messageText = (TextView) contentView.findViewById(R.id.dialogutil_message);
        button1 = (TextView) contentView.findViewById(R.id.dialogutil_btn1);
        button2 = (TextView) contentView.findViewById(R.id.dialogutil_btn2);
        // set text
        messageText.setText(message);
        // set button visibility
        if (button2Visibility) {
            button2.setVisibility(View.VISIBLE);
            // default listener for button2 dismiss
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener is created before dialog is assigned below; it reads the field
                    // only on click, when it is already set.
                    dialog.dismiss();
                }
            });
        }

        // set up dialog
        dialog = new Dialog(context, R.style.add_dialog);
        // Taps outside do not close it; a button or dismiss() must.
        dialog.setCanceledOnTouchOutside(false);
        // default listener for button1 dismiss
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Only the inner LinearLayout becomes the content, sized to wrap its content.
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setSystemAlertWindow() {
        // From API 26 (O) such windows must use TYPE_APPLICATION_OVERLAY, while older versions
        // take TYPE_SYSTEM_ALERT; either needs the overlay permission, and the call belongs before
        // show().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /****************** 以下为初始化后，可添加的补充内容 *********************/
    public DialogHelper setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
        return this;
    }

    public DialogHelper setMessage(String message) {
        if (messageText != null) {
            messageText.setText(message);
        }
        return this;
    }

    public DialogHelper setButton1Text(String button1Text) {
        if (button1 != null) {
            button1.setText(button1Text);
        }
        return this;
    }

    public DialogHelper setButton2Text(String button2Text) {
        if (button2 != null) {
            button2.setText(button2Text);
        }
        return this;
    }

    /**
     * @param button1Listener 不设置则默认为dismiss
     * @param button2Listener 不设置则默认为不显示
     */
    public void setButtonListeners(View.OnClickListener button1Listener,
                                   View.OnClickListener button2Listener) {

        // A null listener restores the default dismiss.
        if (button1Listener != null) {
            button1.setOnClickListener(button1Listener);
        } else {
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // A button2 listener also shows the button; null hides it with GONE.
        if (button2Listener != null) {
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(button2Listener);
        } else {
            button2.setVisibility(View.GONE);
        }
    }

    public boolean show() {
        boolean wasShown = false;
        // Returns false when there is nothing to do, e.g. show() on a dialog that is already
        // showing.
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
            wasShown = true;
        }
        return wasShown;
    }

    public boolean dismiss() {
        boolean wasShown = false;
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            wasShown = true;
        }
        return wasShown;
    }

    public boolean isShowing() {
        return (null != dialog && dialog.isShowing());
    }

    public DialogHelper setDialogType(int type) {
        dialogType = type;
        return this;
    }

    public int getDialogType() {
        return dialogType;
    }

}
