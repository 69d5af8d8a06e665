/*
 * A read-only text row: the value string is shown as it is. A click never changes the value and
 * only forwards to the optional InfoItemListener. The constructors forward to the matching
 * InfoItem overloads, and this is the one item type here that can set showRedDot.
 */
package com.netease.intelligent.base.widget.infolist

import android.content.Context
import android.widget.TextView

class NormalItem : InfoItem<String> {

    constructor(name: String) : super(name)

    constructor(name: String, value: String?) : super(name, value)

    constructor(name: String, value: String?, icon: Any?) : super(name, value, icon)

    constructor(name: String, value: String?, listener: InfoItemListener?) : super(name, value, listener)

    constructor(name: String, value: String?, icon: Any?, listener: InfoItemListener?) : super(name, value, icon, listener)

    constructor(name: String, value: String?, icon: Any?, isCircle: Boolean) : super(name, value, icon, isCircle)

    constructor(name: String, value: String?, icon: Any?, isCircle: Boolean, listener: InfoItemListener?)
            : super(name, value, icon, isCircle, listener)

    constructor(name: String, value: String?, icon: Any?, isCircle: Boolean, showRedDot: Boolean, listener: InfoItemListener?)
            : super(name, value, icon, isCircle, showRedDot, listener)

    override fun renderValue(valueTextView: TextView) {
        // A null value leaves the TextView empty.
        valueTextView.text = value
    }

    override fun click(context: Context, valueTextView: TextView) {
        // With no listener the click does nothing, and valueTextView is not used.
        listener?.onClick()
    }
}
