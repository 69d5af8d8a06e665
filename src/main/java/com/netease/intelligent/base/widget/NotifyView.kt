/*
 * Inflates the banner layout into itself, and setData fills it with the message, the Notify.Type
 * colours, an icon and a control image on the right. The control shows an arrow when a click
 * listener is given, a close icon that hides the whole view when showClose is set, and is hidden
 * otherwise; a click listener takes precedence over showClose. Each call resets both click
 * listeners.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.netease.intelligent.base.R

/** The in-layout form of the Notify banner: icon, message and a control icon. */
class NotifyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_notify, this, true)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_notify_hint)
    }

    /**
     * As the Notify banner: the type's colours and icon (or [icon]); a click listener shows the
     * arrow, else [showClose] shows a close icon that hides the banner.
     */
    fun setData(type: Notify.Type, icon: Drawable?, text: String?, clickListen: (() -> Unit)?, showClose: Boolean, closeListener: Boolean) {
        val iconView = findViewById<ImageView>(R.id.iv_icon)
        // A given drawable overrides the type's icon resource.
        if (icon != null) iconView.setImageDrawable(icon) else iconView.setImageResource(type.icon)
        findViewById<TextView>(R.id.tv_message).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, type.textColor))
        }
        setBackgroundColor(ContextCompat.getColor(context, type.backgroundColor))
        val control = findViewById<ImageView>(R.id.iv_control)
        // Passing null removes a listener left from an earlier call.
        setOnClickListener(clickListen?.let { listener -> OnClickListener { listener() } })
        // Cleared first so a close action from an earlier call does not stay on the arrow.
        control.setOnClickListener(null)
        when {
            clickListen != null -> {
                control.visibility = View.VISIBLE
                control.setImageResource(R.drawable.ic_arrow_right)
            }
            showClose -> {
                control.visibility = View.VISIBLE
                control.setImageResource(R.drawable.ic_close)
                // Hides this whole banner, not just the control.
                control.setOnClickListener { visibility = View.GONE }
            }
            else -> control.visibility = View.GONE
        }
    }
}
