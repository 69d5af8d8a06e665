/*
 * A switch that tints its thumb and track from fixed color resources: green shades when checked
 * and gray shades otherwise. Every constructor calls init after the superclass is set up. The
 * tints therefore apply whether the view is created in code or inflated from XML.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.netease.intelligent.base.R

class Switch : SwitchCompat {
    /**
     * These are color resource ids, not color values; init resolves them through resources.
     */
    private val COLOR_THUMB_CHECKED = R.color.green_600_22C993
    private val COLOR_THUMB = R.color.gray_100_FFFFFF
    private val COLOR_TRACK_CHECKED = R.color.green_300_92ECCF
    private val COLOR_TRACK = R.color.gray_600_CCCED7

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        super.setOnCheckedChangeListener(listener)
    }

    /**
     * A ColorStateList uses the first state set that matches, and the empty set matches any state.
     * The checked entry must therefore come before the default entry, or the checked color would
     * never show.
     */
    private fun init() {
        setThumbTintList(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(
                        resources.getColor(COLOR_THUMB_CHECKED),
                        resources.getColor(COLOR_THUMB),
                )))

        setTrackTintList(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(
                        resources.getColor(COLOR_TRACK_CHECKED),
                        resources.getColor(COLOR_TRACK),
                )))
    }


}
