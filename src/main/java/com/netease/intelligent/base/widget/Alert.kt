/*
 * Builds the toast card in code: a vertical, centred layout with 16 dp padding on a rounded
 * background, holding a 48 dp square image above white centred text. setImage and setMessage fill
 * the two children after construction.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.netease.intelligent.base.util.UIUtils

/** The body of the success/fail/alert toast: an icon above a message on a dark rounded card. */
class Alert @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val imageView = ImageView(context)
    private val messageView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val pad = UIUtils.dip2px(16)
        setPadding(pad, pad, pad, pad)
        background = GradientDrawable().apply {
            // parseColor reads eight hex digits as alpha then RGB, so this card colour is not
            // fully opaque.
            setColor(Color.parseColor("#CC022047"))
            // GradientDrawable takes the radius in pixels, hence the dp conversion.
            cornerRadius = UIUtils.dip2px(8).toFloat()
        }
        addView(imageView, LayoutParams(UIUtils.dip2px(48), UIUtils.dip2px(48)))
        messageView.setTextColor(Color.WHITE)
        messageView.gravity = Gravity.CENTER
        // The top margin sets an 8 dp gap below the icon.
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = UIUtils.dip2px(8) })
    }

    fun setImage(@DrawableRes resId: Int) = imageView.setImageResource(resId)

    fun setMessage(message: String?) {
        messageView.text = message
    }
}
