/*
 * Base model for one InfoList row, generic over the value type. InfoList reads name, icon,
 * isCircle and showRedDot to draw the row, and calls renderValue to fill the value TextView. On a
 * row click it calls click with that same TextView, so a subclass can update value and redraw it
 * after a dialog or activity returns.
 */
package com.netease.intelligent.base.widget.infolist

import android.content.Context
import android.widget.TextView

abstract class InfoItem<T> {
    var name: String
    var value: T? = null
    var icon: Any? = null
    var isCircle: Boolean = false
    var listener: InfoItemListener? = null
    /**
     * Only the six-argument constructor sets this; every other constructor leaves it false.
     */
    var showRedDot: Boolean = false

    constructor(name: String) {
        this.name = name
    }

    constructor(name: String, value: T?) {
        this.name = name
        this.value = value
    }

    constructor(name: String, value: T?, listener: InfoItemListener?) {
        this.name = name
        this.value = value
        this.listener = listener
    }

    constructor(name: String, value: T?, icon: Any?) {
        this.name = name
        this.value = value
        this.icon = icon
    }

    constructor(name: String, value: T?, icon: Any?, listener: InfoItemListener?) {
        this.name = name
        this.value = value
        this.icon = icon
        this.listener = listener
    }

    constructor(name: String, value: T?, icon: Any?, isCircle: Boolean) {
        this.name = name
        this.value = value
        this.icon = icon
        this.isCircle = isCircle
    }

    constructor(name: String, value: T?, icon: Any?, isCircle: Boolean, listener: InfoItemListener?) {
        this.name = name
        this.value = value
        this.icon = icon
        this.isCircle = isCircle
        this.listener = listener
    }

    constructor(name: String, value: T?, icon: Any?, isCircle: Boolean, showRedDot: Boolean, listener: InfoItemListener?) {
        this.name = name
        this.value = value
        this.icon = icon
        this.isCircle = isCircle
        this.showRedDot = showRedDot
        this.listener = listener
    }

    /**
     * An implementation that changes value must call renderValue on the given view itself, because
     * InfoList does not redraw after click returns.
     */
    abstract fun click(context: Context, valueTextView: TextView)

    abstract fun renderValue(valueTextView: TextView)
}
