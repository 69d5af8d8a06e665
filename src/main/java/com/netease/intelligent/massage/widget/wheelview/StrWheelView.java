package com.netease.intelligent.massage.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel on the home screen for the strength.
 */
public class StrWheelView extends TosGallery {

    public StrWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
