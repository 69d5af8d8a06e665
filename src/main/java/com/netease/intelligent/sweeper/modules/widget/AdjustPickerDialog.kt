/*
 * A bottom-anchored dialog with three wheel pickers for suction power, water amount and clean
 * count. Each picker is filled from its enum values or two fixed labels, starts on the value
 * passed in, and writes a private field as it scrolls. Confirm passes the three current fields to
 * the callback and dismisses. Cancel or a tap outside dismisses without calling the callback.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import cn.carbswang.android.numberpickerview.library.NumberPickerView

import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum

class AdjustPickerDialog(
    context: Context,
    power: WindPowerEnum = WindPowerEnum.Normal_Energe,
    water: WaterControlEnum = WaterControlEnum.Normal_Water,
    isDoubleClean: Boolean = false,
    onConfirmListener: ((power: WindPowerEnum, water: WaterControlEnum, isDoubleCnt: Boolean) -> Unit)?
) : BaseDialog(context, R.style.DialogTheme_NotBackground) {

    private val pPower: NumberPickerView by bindView(R.id.picker_power)
    private val pWater: NumberPickerView by bindView(R.id.picker_water)
    private val pCnt: NumberPickerView by bindView(R.id.picker_cnt)
    private val tvCancel: TextView by bindView(R.id.tv_cancel)
    private val tvConfirm: TextView by bindView(R.id.tv_confirm)

    /**
     * These fields hold the current picks. Each one is assigned in init just before its picker
     * setup reads it.
     */
    private var mPower: WindPowerEnum
    private var mWater: WaterControlEnum
    private var mIsDoubleClean: Boolean

    init {
        setContentView(R.layout.sweeper_dialog_adjust_picker)

        setCanceledOnTouchOutside(true)
        // The window fills the width, wraps its height and sits on the bottom edge with no offset
        // or margin. The changed params are assigned back so that the window applies them.
        window?.let { w ->
            w.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT

                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                y = 0
                horizontalMargin = 0f

                windowAnimations = R.style.kernel_BottomAnimation
            }.also { params ->
                w.attributes = params
            }
        }

        // The order matters: each field must be set before its init function, which reads it to
        // choose the starting row.
        mPower = power
        initPickerPower()
        mWater = water
        initPickerWater()
        mIsDoubleClean = isDoubleClean
        initPickerCnt()

        tvCancel.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            // This reports the latest values, including ones left as passed to the constructor.
            onConfirmListener?.invoke(mPower, mWater, mIsDoubleClean)
            dismiss()
        }
    }


    private fun initPickerPower() {
        pPower.apply {
            // The row index equals the enum ordinal because the labels come from values() in
            // order. For example, the third constant shows in row 2, and row 2 maps back to
            // values()[2].
            refreshByNewDisplayedValues(WindPowerEnum.values().map { it.mName }.toTypedArray())
            value = WindPowerEnum.values().indexOf(mPower)
            setOnValueChangedListener { picker, oldVal, newVal ->
                mPower = WindPowerEnum.values()[newVal]
            }
        }
    }

    private fun initPickerWater() {
        pWater.apply {
            refreshByNewDisplayedValues(WaterControlEnum.values().map { it.mName }.toTypedArray())
            value = WaterControlEnum.values().indexOf(mWater)
            setOnValueChangedListener { picker, oldVal, newVal ->
                mWater = WaterControlEnum.values()[newVal]
            }
        }
    }

    private fun initPickerCnt() {
        pCnt.apply {
            // Row 0 means one pass and row 1 means two, so isDoubleClean true starts on row 1.
            refreshByNewDisplayedValues(arrayOf("1次", "2次"))
            value = if (mIsDoubleClean) 1 else 0
            setOnValueChangedListener { picker, oldVal, newVal ->
                mIsDoubleClean = newVal == 1
            }
        }
    }

}
