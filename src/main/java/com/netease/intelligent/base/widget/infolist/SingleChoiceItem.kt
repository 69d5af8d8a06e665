/*
 * Lets the user pick one entry from a list of (key, label) pairs in a dialog and shows the label
 * of the chosen key. click saves the text view, lists the labels as dialog rows and pre-checks the
 * row whose key equals value. A tapped key is held until OK, which writes it into value and then
 * passes control to the shared listener to redraw the text. Cancel goes straight to that listener,
 * which cancels the dialog.
 */
package com.netease.intelligent.base.widget.infolist

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.netease.intelligent.base.R

/**
 * 设置项-选择数据项
 *
 * @property mItems 选择项列表
 */
class SingleChoiceItem: InfoItem<Int>
{
    /**
     * Built with this during construction; it reads mValueTextView only when OK is pressed, after
     * click has set it.
     */
    private val mClickListener = SingleChoiceClickListener(this)

    private lateinit var mItems: List<Pair<Int, String>>

    /**
     * 展示选择项的View
     */
    internal lateinit var mValueTextView: TextView

    constructor(name: String, value: Int?, listener: InfoItemListener?, mItems: List<Pair<Int, String>>):
            super(name, value, listener)
    {
        this.mItems = mItems
    }

    constructor(name: String, value: Int?, icon: Any?, listener: InfoItemListener?, mItems: List<Pair<Int, String>>):
            super(name, value, icon, listener)
    {
        this.mItems = mItems
    }

    constructor(name: String, value: Int?, icon: Any?, mItems: List<Pair<Int, String>>):
            super(name, value, icon)
    {
        this.mItems = mItems
    }

    constructor(name: String, value: Int?, icon: Any?, isCircle: Boolean, listener: InfoItemListener?, mItems: List<Pair<Int, String>>):
            super(name, value, icon, isCircle, listener)
    {
        this.mItems = mItems
    }

    constructor(name: String, value: Int?, icon: Any?, isCircle: Boolean, mItems: List<Pair<Int, String>>):
            super(name, value, icon, isCircle)
    {
        this.mItems = mItems
    }

    constructor(name: String, value: Int?, mItems: List<Pair<Int, String>>):
            super(name, value)
    {
        this.mItems = mItems
    }

    constructor(name: String, mItems: List<Pair<Int, String>>):
            super(name)
    {
        this.mItems = mItems
    }

    override fun click(context: Context, valueTextView: TextView)
    {
        // 保存 Value 对应的 View
        mValueTextView = valueTextView

        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        val arr = ArrayList<String>()
        for (item in mItems)
        {
            arr.add(item.second)
        }
        // Stays -1, so no row is checked, when value is null or no key matches; with repeated keys
        // the last match wins because the loop never stops early. Example: items [(1,"A"),(2,"B")]
        // and value 2 give checkedItem 1.
        var checkedItem = -1
        if (value != null)
        {
            var index = 0
            for (item in mItems)
            {
                val key = item.first
                if (key == value)
                    checkedItem = index

                index++
            }
        }

        // The tapped row is held until OK is pressed; value and the shown text are then updated
        // together by the OK button.
        var selectedValue = value
        // which is a row index in the same order as arr, so mItems[which] yields that row's key.
        builder.setSingleChoiceItems(arr.toTypedArray(), checkedItem) { _, which ->
            selectedValue = mItems[which].first
        }

        // value must be assigned before the listener runs, because its redraw reads value; which
        // is BUTTON_POSITIVE here, so the listener takes its redraw branch.
        builder.setPositiveButton(context.getString(R.string.ok)) { dialog: DialogInterface, which: Int ->
            value = selectedValue
            mClickListener.onClick(dialog, which)
        }
        builder.setNegativeButton(context.getString(R.string.cancel), mClickListener)

        builder.create().show()
    }

    override fun renderValue(valueTextView: TextView)
    {
        if (value != null)
        {
            // If several pairs share the key, the last label is shown; if none matches, the text
            // is left as it was.
            mItems.filter { it.first == value }.forEach { selectedItem ->
                valueTextView.text = selectedItem.second
            }
        }
        else
        {
            valueTextView.text = "请选择"
        }
    }

}
