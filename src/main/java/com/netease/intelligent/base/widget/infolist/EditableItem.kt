/*
 * A text row whose value is edited in TextEditActivity. click builds the editor intent from the
 * row name, the current value and mLengthLimit, then starts it through BaseEntry. On an OK result
 * it stores the returned text and redraws the row's TextView. setLengthLimit only changes what the
 * next click sends, and the constructors just forward to the matching InfoItem overloads.
 */
package com.netease.intelligent.base.widget.infolist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.netease.intelligent.base.activity.TextEditActivity
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity

class EditableItem : InfoItem<String> {

    /**
     * Min and max length handed to the editor; -1 (no limit) until setLengthLimit is called.
     */
    private var mLengthLimit = intArrayOf(-1, -1)

    constructor(name: String) : super(name)

    constructor(name: String, value: String?) : super(name, value)

    constructor(name: String, value: String?, icon: Any?) : super(name, value, icon)

    constructor(name: String, value: String?, listener: InfoItemListener?) : super(name, value, listener)

    constructor(name: String, value: String?, icon: Any?, listener: InfoItemListener?) : super(name, value, icon, listener)

    constructor(name: String, value: String?, icon: Any?, isCircle: Boolean) : super(name, value, icon, isCircle)

    constructor(name: String, value: String?, icon: Any?, isCircle: Boolean, listener: InfoItemListener?)
            : super(name, value, icon, isCircle, listener)

    override fun click(context: Context, valueTextView: TextView) {
        // Only a BaseActivity context launches the editor; with any other context the click does
        // nothing.
        if (context is BaseActivity) {
            val intent = TextEditActivity.bindIntent(context, name, null, value, mLengthLimit[0], mLengthLimit[1])
            BaseEntry.startActivityForResult(context as FragmentActivity, intent, object : BaseEntry.Companion.ResultCallback {
                override fun onResult(resultCode: Int, data: Intent?) {
                    // Any other result code, such as a cancel, keeps the previous value and text.
                    if (resultCode == Activity.RESULT_OK) {
                        // A null data or a missing extra sets value to null, which renderValue
                        // then shows as the placeholder.
                        value = data?.getStringExtra(TextEditActivity.RESULT_KEY_TEXT)
                        renderValue(valueTextView)
                    }
                }
            })
        }
    }

    override fun renderValue(valueTextView: TextView) {
        // Blank text such as only spaces counts as empty and shows the placeholder instead.
        if (value.isNullOrBlank()) {
            valueTextView.text = "请输入"
        } else {
            valueTextView.text = value
        }
    }

    fun setLengthLimit(min: Int, max: Int) {
        mLengthLimit = intArrayOf(min, max)
    }
}
