/*
 * Shows notice content in a web view with a close control that stays locked behind a per-second
 * countdown. Callers set the content, countdown, gift id and an optional close listener before
 * show(), which reads them; show() starts the countdown through countdownHandler, and each
 * MSG_COUNTDOWN tick lowers countdownSeconds until it reaches zero, when the close control gets
 * its icon and click listener. The "next" image and text both flip one selected flag, and on
 * dismiss that flag decides whether giftId is saved to preferences. The Back key is swallowed, so
 * Back cannot close the dialog.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.webview.TextWebView;

public class BuyMoreNoticeDialog extends Dialog implements View.OnClickListener {
    private static final int MSG_COUNTDOWN = 0;
    private TextWebView contentWebView;
    private String noticeContent;
    /**
     * Seconds left before the close control works; zero or less makes it usable at once. show()
     * does not reset it, so a dialog dismissed mid-count and shown again resumes from the
     * remaining value.
     */
    private int countdownSeconds;
    private int giftId;
    private TextView closeText;
    private ImageView nextImage;
    private TextView closeNextText;
    private View.OnClickListener closeListener;
    /**
     * Built without a Looper argument, so ticks run on the thread that created the dialog, which
     * must have a Looper; each tick posts the next one a second later.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    tickCountdown();
                    break;
            }
        }
    };

    public BuyMoreNoticeDialog(@NonNull Context context) {
        super(context, R.style.notice_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buymore_notice);
        initViews();
        setupDismissListener();
    }

    @Override
    public void show() {
        // super.show() comes first because the first show runs onCreate, which looks up closeText
        // and contentWebView; touching them earlier would hit null fields.
        super.show();
        // With countdownSeconds 3 the label shows the count 3, and the ticks after one, two and
        // three seconds show 2, then 1, then the closable icon.
        if (countdownSeconds > 0) {
            String text = getContext().getString(R.string.buymore_notice_close_count,
                    countdownSeconds);
            closeText.setText(text);
            closeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (countdownHandler != null) {
                countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            }
        } else {
            closeText.setText("");
            closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_notice_close, 0, 0, 0);
            // Without a custom listener the dialog itself handles the click, and onClick routes
            // R.id.close to dismiss().
            closeText.setOnClickListener(closeListener != null ? closeListener : this);
        }
        if (contentWebView != null) {
            contentWebView.loadData(noticeContent);
        }
    }

    private void initViews() {
        contentWebView = (TextWebView) findViewById(R.id.content);
        closeText = (TextView) findViewById(R.id.close);
        closeNextText = (TextView) findViewById(R.id.close_next);
        nextImage = (ImageView) findViewById(R.id.img_pop_next);
        closeNextText.setOnClickListener(this);
        nextImage.setOnClickListener(this);
    }

    private void setupDismissListener() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The choice is saved only once the countdown has run out; a selected "next" image
                // stores giftId under "gift_show_notice".
                if (countdownSeconds <= 0) {
                    if (nextImage.isSelected()) {
                        PrefUtils.putInt("gift_show_notice", giftId);
                    }
                }
                if (countdownHandler != null) {
                    // Dropping pending ticks stops the countdown from updating the views of a
                    // dismissed dialog.
                    countdownHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    public void setContent(String content) {
        noticeContent = content;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    private void tickCountdown() {
        // Decrement before the check: a value of 1 becomes 0 and switches straight to the closable
        // state.
        countdownSeconds--;
        if (countdownSeconds > 0) {
            String text = getContext().getString(R.string.buymore_notice_close_count,
                    countdownSeconds);
            closeText.setText(text);
            closeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            closeText.setOnClickListener(null);
            if (countdownHandler != null) {
                countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            }
        } else {
            closeText.setText("");
            closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_notice_close, 0, 0, 0);
            if (closeListener != null) {
                closeText.setOnClickListener(closeListener);
            } else {
                closeText.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming Back stops the default cancel, so the countdown cannot be skipped that
                // way.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_next:
            case R.id.img_pop_next:
                toggleNextSelected();
                break;
            case R.id.close:
                // Reached only while this dialog is the close control's listener, that is, when no
                // closeListener was set.
                closeDialog();
                break;
        }
    }

    private void closeDialog() {
        dismiss();
    }

    private void toggleNextSelected() {
        if (nextImage != null) {
            nextImage.setSelected(!nextImage.isSelected());
        }
    }

    /**
     * Read when the close control becomes usable (in show() or on the final tick), so set it
     * before then; a custom listener replaces the default dismiss and has to close the dialog
     * itself.
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }
}
