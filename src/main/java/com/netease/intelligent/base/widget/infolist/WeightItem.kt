/*
 * Holds a weight as a whole number of grams and shows it in kilograms with one decimal place.
 * click opens the weight picker seeded with the current value; the callback stores the picked
 * number and redraws the same text view at once. A null value shows a prompt instead.
 */
package com.netease.intelligent.base.widget.infolist

import android.content.Context
import android.widget.TextView

import com.netease.intelligent.base.widget.dialog.WeightPickerDialog

/**
 * 设置项-体重
 */
class WeightItem: InfoItem<Int>
{
    constructor(name: String) : super(name)
    constructor(name: String, value: Int?) : super(name, value)
    constructor(name: String, value: Int?, listener: InfoItemListener?) : super(name, value, listener)
    constructor(name: String, value: Int?, icon: Any?) : super(name, value, icon)
    constructor(name: String, value: Int?, icon: Any?, isCircle: Boolean) : super(name, value, icon, isCircle)
    constructor(name: String, value: Int?, icon: Any?, isCircle: Boolean, listener: InfoItemListener?) :
            super(name, value, icon, isCircle, listener)
    constructor(name: String, value: Int?, icon: Any?, listener: InfoItemListener?) :
            super(name, value, icon, listener)

    override fun click(context: Context, valueTextView: TextView)
    {
        WeightPickerDialog.show(context,
                value,
                object : WeightPickerDialog.WeightPickerDialogListener {
                    override fun onDateSet(weight: Int) {
                        value = weight
                        renderValue(valueTextView)
                    }
                })
    }

    override fun renderValue(valueTextView: TextView)
    {
        if (value != null)
        {
            val intGram = value!!
            val kg = intGram / 1000
            // Tenths are truncated, not rounded: 65480 gives kg 65 and gram1 4, shown as "65.4kg";
            // 500 shows "0.5kg".
            val gram1 = (intGram % 1000) / 100
            valueTextView.text = "$kg.${gram1}kg"
        }
        else
        {
            valueTextView.text = "请选择"
        }
    }
}
