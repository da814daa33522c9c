/*
 * An EditText that shows a clear icon at its right edge only while it holds text, has focus and is
 * enabled, and that empties itself when the icon is tapped. The text watcher and focus changes
 * both call updateRightIcon, which attaches or removes the icon as the right compound drawable.
 * The touch handler checks for that drawable to tell whether the icon is showing. An icon must be
 * set through setRightIcon for anything to appear.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.Callback;

public class ClearEditView extends EditText{
	private Drawable rightIcon;
	private Rect iconBounds;
    /**
     * Lets the anonymous watcher reach this view's focus and enabled state.
     */
    private EditText editText = this;
    private Callback rightActionListener;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateRightIcon(s.toString(), editText.isFocused());
        }
    };

	public ClearEditView(Context context) {
        super(context);
        addTextChangedListener(textWatcher);
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.clearEditView);

        a.recycle();
        // Every constructor registers the watcher.
        addTextChangedListener(textWatcher);
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.clearEditView);
        a.recycle();
        addTextChangedListener(textWatcher);
    }

    public void setRightActionListener(Callback listener) {
        // A null argument is ignored, so once a listener is set it cannot be cleared this way.
        if (listener != null) {
            rightActionListener = listener;
        }
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
        if (this.rightIcon != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so they are fixed
            // here to its minimum size. A drawable with empty bounds draws nothing.
            this.rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (this.isEnabled()){
                if (rightIcon != null){
                    iconBounds = rightIcon.getBounds();
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // The hit area is the icon's width left of the right padding, between the top
                    // and bottom padding. It is acted on only for up while the icon is shown.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && this.getCompoundDrawables()[2] != null
                            && x >= (this.getWidth() - this.getPaddingRight() - iconBounds.width())
                            && x <= (this.getWidth() - this.getPaddingRight())
                            && y >= this.getPaddingTop() && y <= (this.getHeight() - this.getPaddingBottom())) {
                        // Clearing the text fires the watcher, which removes the icon because the
                        // text is now empty. The callback runs after that.
                        this.setText("");
                        if (rightActionListener != null){
                            rightActionListener.onMessage();
                        }
                        event.setAction(MotionEvent.ACTION_CANCEL);//the touch on the clear icon is cancelled for the edit text
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event, possibly rewritten to a cancel, always goes on to EditText, also after an
        // exception has been caught.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Here the text is trimmed, so text of only spaces hides the icon on a focus change. The
        // watcher passes the text untrimmed and would show the icon for the same text.
        this.updateRightIcon(this.getText().toString().trim(), focused);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    private void updateRightIcon(String str, boolean focused){
        try {
            // Example: the text "ab" in a focused, enabled view shows rightIcon. Losing focus or
            // emptying the text drops all compound drawables, including any left, top or bottom
            // ones.
            if (str.length() > 0 && focused && this.editText.isEnabled()) {
                this.setCompoundDrawables(null, null, rightIcon, null);
            }
            else{
                this.setCompoundDrawables(null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        rightIcon = null;
        iconBounds = null;
        super.finalize();
    }

}
