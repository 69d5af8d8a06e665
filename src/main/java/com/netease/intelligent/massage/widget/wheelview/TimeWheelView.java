package com.netease.intelligent.massage.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel on the home screen for the minutes.
 */
public class TimeWheelView extends TosGallery {

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
