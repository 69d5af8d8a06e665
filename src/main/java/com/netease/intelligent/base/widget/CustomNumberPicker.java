/*
 * Remembers the hint text it was last given: the overriding setter stores the value before handing
 * it on to NumberPickerView, and getHintText returns that copy, null until setHintText has been
 * called.
 */
package com.netease.intelligent.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

/** The height/weight wheel: a NumberPickerView whose unit hint can be read back. */
public class CustomNumberPicker extends NumberPickerView {

    private String hintText;

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getHintText() {
        return hintText;
    }

    @Override
    public void setHintText(String hintText) {
        this.hintText = hintText;
        super.setHintText(hintText);
    }
}
