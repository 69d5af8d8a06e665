// Small working replacement for ShadowLayout (com.lihang), which no registry here serves: not the
// library's code. A FrameLayout that holds its children; the card look comes from its background.
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
