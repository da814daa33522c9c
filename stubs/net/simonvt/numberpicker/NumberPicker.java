// Stand-in for simonvt NumberPicker (the served 1.0.0 apklib lacks the setEditTextEnabled/setEditTextFocusable the app calls): hands on to android.widget.NumberPicker.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {

	public interface Formatter {
		String format(int value);
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFormatter(final Formatter formatter) {
		super.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	/** The wheel is made as wide as its longest value, also when the values come after it was laid out. */
	@Override
	public void setDisplayedValues(String[] displayedValues) {
		super.setDisplayedValues(displayedValues);
		EditText input = inputText();
		if (input != null && displayedValues != null) {
			float widest = 0;
			for (String value : displayedValues) {
				widest = Math.max(widest, input.getPaint().measureText(value));
			}
			input.setMinWidth((int) Math.ceil(widest) + input.getTotalPaddingLeft() + input.getTotalPaddingRight());
		}
	}

	public void setEditTextEnabled(boolean enabled) {
		EditText input = inputText();
		if (input != null) {
			input.setEnabled(enabled);
		}
	}

	public void setEditTextFocusable(boolean focusable) {
		EditText input = inputText();
		if (input != null) {
			input.setFocusable(focusable);
		}
	}

	private EditText inputText() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof EditText) {
				return (EditText) child;
			}
		}
		return null;
	}
}
