/*
 * General message dialog with a title, optional logo, content text, sure and cancel buttons, and
 * an optional close icon with bottom text. The layout is inflated in the constructor, so the
 * chainable setters, which return this, can be called before show(). Cancel, the close icon and
 * the bottom text dismiss by default, while sure has no listener until setSureListener. The logo
 * starts hidden, and its visibility also drives the content alignment.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class MessageDialog extends Dialog {

    private TextView titleText = null;
    private TextView contentText = null;
    private ImageView logoImage = null;
    private TextView sureButton = null;
    private TextView cancelButton = null;
    private ImageView closeButton;
    private TextView bottomText;

    public MessageDialog(Context context) {
        // Defaults to the add_dialog style.
        this(context, R.style.add_dialog);
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        // Inflated and set as content in the constructor rather than in onCreate, so the view
        // fields are looked up right after construction.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        setContentView(v);
        titleText = (TextView) v.findViewById(R.id.dialog_title);
        logoImage = (ImageView) v.findViewById(R.id.dialog_log);
        contentText = (TextView) v.findViewById(R.id.dialog_text);
        sureButton = (TextView) v.findViewById(R.id.dialog_sure);
        cancelButton = (TextView) v.findViewById(R.id.dialog_cancel);
        closeButton = (ImageView) v.findViewById(R.id.imageRightClose);
        bottomText = (TextView) v.findViewById(R.id.textBottom);

        // Hiding the logo here also centres the content through setLogoVisibility.
        setLogoVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // 标题
    public MessageDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public MessageDialog setTitleRes(int resId) {
        titleText.setText(resId);
        return this;
    }

    // 内容对齐
    public MessageDialog setContentGravity(int gravity) {
        // A later setLogoVisibility call overwrites this gravity, so call this after it.
        contentText.setGravity(gravity);
        return this;
    }

    // 内容
    public MessageDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public MessageDialog setContent(Spannable content) {
        contentText.setText(content);
        return this;
    }

    public MessageDialog setContent(int resId) {
        contentText.setText(resId);
        return this;
    }

    // 确定按钮文字
    public MessageDialog setSureText(String sureText) {
        sureButton.setText(sureText);
        return this;
    }

    public MessageDialog setSureText(int resId) {
        sureButton.setText(resId);
        return this;
    }

    // 取消按钮文字
    public MessageDialog setCancelText(String cacelText) {
        cancelButton.setText(cacelText);
        return this;
    }

    public MessageDialog setCancelText(int resId) {
        cancelButton.setText(resId);
        return this;
    }

    // 标题前logo
    public MessageDialog setLogo(Drawable drawable) {
        // Only shows the logo; the content gravity stays as it was, unlike with setLogoVisibility.
        logoImage.setVisibility(View.VISIBLE);
        logoImage.setImageDrawable(drawable);
        return this;
    }

    public MessageDialog setLogo(int resId) {
        logoImage.setVisibility(View.VISIBLE);
        logoImage.setImageResource(resId);
        return this;
    }

    // 是否显示标题
    public MessageDialog setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
        return this;
    }

    // 是否显示图标
    public MessageDialog setLogoVisibility(int visibility) {
        // GONE centres the content; VISIBLE or INVISIBLE aligns it left, beside the logo.
        if (visibility == View.GONE) {
            contentText.setGravity(Gravity.CENTER);
        } else {
            contentText.setGravity(Gravity.LEFT);
        }
        logoImage.setVisibility(visibility);
        return this;
    }

    /*
     * 设置确定按钮的点击事件
     */
    public MessageDialog setSureListener(View.OnClickListener listener) {

        // Until a listener is set here, tapping sure does nothing and the dialog stays open.
        sureButton.setOnClickListener(listener);
        return this;
    }

    public MessageDialog setCancelListener(View.OnClickListener listener) {
        // Replaces the default dismiss, so the listener has to dismiss the dialog itself if
        // needed.
        cancelButton.setOnClickListener(listener);
        return this;
    }

    public MessageDialog setCloseOptions(int textResId, int closeResId) {
        closeButton.setVisibility(View.VISIBLE);
        bottomText.setVisibility(View.VISIBLE);
        // Zero or negative ids keep the layout's own text or image.
        if (textResId > 0) {
            bottomText.setText(textResId);
        }
        if (closeResId > 0) {
            closeButton.setImageResource(closeResId);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A later setBottomListener replaces this dismiss for the bottom text only.
        bottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    public void setBottomListener(View.OnClickListener listener) {
        if (null != bottomText)
            bottomText.setOnClickListener(listener);
    }

    public void setSureTextColor(int colorResId) {
        // Takes a colour resource id, resolved through Resources.getColor, not a colour value.
        sureButton.setTextColor(getContext().getResources().getColor(colorResId));
    }

    public void setCancelTextColor(int colorResId) {
        cancelButton.setTextColor(getContext().getResources().getColor(colorResId));
    }
}
