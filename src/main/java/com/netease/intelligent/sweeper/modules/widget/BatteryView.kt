/*
 * Shows a battery gauge: a percentage label, a bar whose width is the level's share of the bar's
 * laid-out width, and a flash icon while charging. The full bar size is unknown until the first
 * layout, so setData registers a layout listener that stores it in mTotalWidth and mTotalHeight.
 * Later calls resize the bar directly from those stored values. mBatteryLevel carries the latest
 * level to that listener.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R

class BatteryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val mText: TextView by bindView(R.id.text)
    private val mImageView: ImageView by bindView(R.id.battery_level)
    private val mFlash: ImageView by bindView(R.id.battery_flash)

    /**
     * A value of -1 in both size fields means the bar has not been measured yet; they are set from
     * the first layout and not updated afterwards.
     */
    private var mTotalWidth: Int = -1
    private var mTotalHeight: Int = -1
    /**
     * The layout listener reads this field, so a level passed after the listener is registered but
     * before layout runs is the one drawn.
     */
    private var mBatteryLevel: Int = 0

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.sweeper_battery_view_layout, null)

        // The layout is inflated with a null root, so these explicit params make it fill the width
        // and wrap its height.
        addView(view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ))
    }

    fun setData(batteryLevel: Int, isCharging: Boolean) {
        mBatteryLevel = batteryLevel
        // Until the size is known, the bar cannot be scaled here, so the listener does the first
        // scaling instead.
        if (mTotalWidth == -1 && mTotalHeight == -1) {
            mImageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The first layout stores the full size once; every listener removes itself,
                    // and the fill uses the level from the latest call.
                    mImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (mTotalWidth == -1 && mTotalHeight == -1) {
                        mTotalWidth = mImageView.width
                        mTotalHeight = mImageView.height

                        val layoutParams = mImageView.layoutParams
                        layoutParams.height = mTotalHeight
                        // The stored width is scaled by the level: a width of 200 px at level 40
                        // gives 200 × 0.4 = 80 px, while the height keeps the full bar height.
                        layoutParams.width = (mTotalWidth * (mBatteryLevel / 100.0)).toInt()
                        mImageView.layoutParams = layoutParams
                    }
                }
            })
        }

        // Levels 0 to 15 get the low drawable; anything else, including values above 100 or below
        // 0, gets the high one.
        if (batteryLevel !in 0..15) {
            mImageView.setBackgroundResource(R.drawable.sweeper_bg_battery_level_high)
        } else {
            mImageView.setBackgroundResource(R.drawable.sweeper_bg_battery_level_low)
        }

        // This block is skipped on calls made before the first layout has stored a size, because
        // the listener sizes the bar then.
        if (mTotalWidth != -1 && mTotalHeight != -1) {
            val layoutParams = mImageView.layoutParams
            layoutParams.height = mTotalHeight
            layoutParams.width = (mTotalWidth * (batteryLevel / 100.0)).toInt()
            mImageView.layoutParams = layoutParams
        }

        if (isCharging) {
            mFlash.visibility = View.VISIBLE
        } else {
            mFlash.visibility = View.GONE
        }

        mText.text = "$batteryLevel%"
    }

}
