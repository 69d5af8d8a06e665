/*
 * A list row whose content is a Switch, with the initial state taken from the info_checked
 * attribute. The checked state and change listeners are forwarded to that inner switch.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout

import com.netease.intelligent.base.R
import com.netease.intelligent.base.widget.Switch

import kotlin.properties.Delegates

open class VisibleSwitchItem : VisibleInfoItem {

    /**
     * Created in init, which every constructor calls, so it is set before any public method can
     * use it.
     */
    private var switch: Switch by Delegates.notNull()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * With withAnimation false, jumpDrawablesToCurrentState makes the switch snap to the new
     * position instead of animating.
     */
    fun setChecked(checked: Boolean, withAnimation: Boolean = true) {
        switch.isChecked = checked
        if (!withAnimation) {
            switch.jumpDrawablesToCurrentState()
        }
    }

    fun isChecked(): Boolean {
        return switch.isChecked
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        var checked = false
        attrs?.run {
            val typedArray = context.obtainStyledAttributes(this, R.styleable.VisibleSwitchItem)
            checked = typedArray.getBoolean(R.styleable.VisibleSwitchItem_info_checked, false)
            typedArray.recycle()
        }

        switch = Switch(context)
        // Set before any listener can be attached, so the initial state triggers no callback.
        switch.isChecked = checked
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        switch.layoutParams = params

        setContentView(switch)
    }

    fun setOnCheckedChangeListener(listener : CompoundButton.OnCheckedChangeListener?) {
        switch.setOnCheckedChangeListener(listener)
    }

    /**
     * Wraps a Kotlin function in the listener interface so callers can pass a lambda; both
     * overloads hand the listener to the inner switch.
     */
    fun setOnCheckedChangeListener(listener: ((CompoundButton, Boolean) -> Unit)) {
        switch.setOnCheckedChangeListener{ compoundButton, b -> listener(compoundButton, b) }
    }
}
