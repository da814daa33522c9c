/*
 * Makes each tap on the text copy its current contents to the system clipboard. It then hands the
 * text to a registered OnCopyListener or, when none is set, shows a short toast with the text and
 * a copy notice. Both constructors install the same click handler.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;

/**
 * 一个功能增强的TextView，支持点击将内容复制到剪贴板
 */
@SuppressWarnings("deprecation")
public class TextViewEx extends TextView {

    private OnCopyListener copyListener;

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCopyOnClick(context);
    }

    public TextViewEx(Context context) {
        super(context);
        initCopyOnClick(context);
    }

    /**
     * 初始化复制点击
     * 
     * @param context
     */
    private void initCopyOnClick(final Context context) {
        this.setClickable(true);
        final ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);//系统服务获得剪切板
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-sets the current text as spannable before copying, so getText below returns
                // that spannable buffer.
                setText(getText(), BufferType.SPANNABLE);
                clipboardManager.setText(getText());

                // A registered listener replaces the toast rather than adding to it.
                if (copyListener != null) {
                    copyListener.onCopy(getText());
                } else {
                    Toast.makeText(context,
                            getText().toString() + " " + context.getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    public static interface OnCopyListener {
        public void onCopy(CharSequence text);
    }

    public void setOnCopyListener(OnCopyListener listener) {
        this.copyListener = listener;
    }
}
