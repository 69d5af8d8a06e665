/*
 * Adds its own listener interface whose callback receives this subclass, so callers need no cast.
 * setOnValueChangedListener wraps such a listener in the library's listener type before
 * registering it.
 */
package com.netease.intelligent.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

/**
 * The wheel of the bottom-sheet pickers. Its listener hears the picker as a
 * GradientNumberPickerView.
 */
public class GradientNumberPickerView extends NumberPickerView {

    public interface OnValueChangeListener {
        void onValueChange(GradientNumberPickerView picker, int oldVal, int newVal);
    }

    public GradientNumberPickerView(Context context) {
        super(context);
    }

    public GradientNumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientNumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        // A null listener is passed on as null rather than wrapped; the wrapper reports this view
        // and forwards both values unchanged.
        super.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }
}
