package com.netease.intelligent.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.netease.intelligent.base.R

/** The in-layout form of the Notify banner: icon, message and a control icon. */
class NotifyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_notify, this, true)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_notify_hint)
    }
}
