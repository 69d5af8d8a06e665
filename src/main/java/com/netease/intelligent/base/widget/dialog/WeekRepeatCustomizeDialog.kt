/*
 * Shows a bottom-anchored dialog where the user ticks days of the week for a repeat rule. The
 * seven day items start ticked from `currentMode`, or all ticked when no mode is given. Ticking or
 * unticking any day re-enables or disables OK, depending on whether any day is still ticked. The
 * back row and OK both pass the ticked days, as a `RepeatMode`, to `selectHandler` before
 * dismissing. The dismiss listener and `mIsBack` together decide whether `exitHandler` runs.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.model.RepeatMode
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.visibleinfolist.VisibleMultipleBoxItem

/**
 * A [BaseDialog] which lets the user customize the days of a weekly repeat.
 */
class WeekRepeatCustomizeDialog(
    context: Context,
    currentMode: RepeatMode? = null,
    selectHandler: ((RepeatMode) -> Unit)? = null,
    sureHandler: (() -> Unit)?,
    exitHandler: (() -> Unit)? = null
) : BaseDialog(context, R.style.DialogTheme) {

    private val mBackLL by bindView<LinearLayout>(R.id.ll_back)

    private val mMondayMbi by bindView<VisibleMultipleBoxItem>(R.id.mbi_monday)
    private val mTuesdayMbi by bindView<VisibleMultipleBoxItem>(R.id.mbi_tuesday)
    private val mWednesdayMbi by bindView<VisibleMultipleBoxItem>(R.id.mbi_wednesday)
    private val mThursdayMbi by bindView<VisibleMultipleBoxItem>(R.id.mbi_thursday)
    private val mFridayMbi by bindView<VisibleMultipleBoxItem>(R.id.mbi_friday)
    private val mSaturdayMbi by bindView<VisibleMultipleBoxItem>(R.id.mbi_saturday)
    private val mSundayMbi by bindView<VisibleMultipleBoxItem>(R.id.mbi_sunday)

    private val mOkTV by bindView<TextView>(R.id.tv_ok)

    /**
     * Set only by the back row, so that the dismiss listener skips `exitHandler` for that one
     * dismissal; it is cleared after every dismissal so later dismissals report an exit again.
     */
    private var mIsBack = false

    init {
        setContentView(R.layout.widget_week_repeat_customize)
        setCanceledOnTouchOutside(true)

        // `horizontalMargin` is a fraction of the screen width, not pixels: if `dip2px(15)` gives
        // 45 on a 1080-pixel-wide screen, the margin is 45 / 1080 ≈ 0.0417.
        val lp = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            y = UIUtils.dip2px(15)
            horizontalMargin = UIUtils.dip2px(15).toFloat() / context.resources.displayMetrics.widthPixels
            windowAnimations = R.style.Animation_Dialog_Bottom
        }
        window?.attributes = lp

        // Without a current mode, every day starts ticked.
        if (currentMode != null) {
            if (currentMode.isMondayPick()) mMondayMbi.setChecked(true)
            if (currentMode.isTuesdayPick()) mTuesdayMbi.setChecked(true)
            if (currentMode.isWednesdayPick()) mWednesdayMbi.setChecked(true)
            if (currentMode.isThursdayPick()) mThursdayMbi.setChecked(true)
            if (currentMode.isFridayPick()) mFridayMbi.setChecked(true)
            if (currentMode.isSaturdayPick()) mSaturdayMbi.setChecked(true)
            if (currentMode.isSundayPick()) mSundayMbi.setChecked(true)
        } else {
            arrayOf(
                mMondayMbi,
                mTuesdayMbi,
                mWednesdayMbi,
                mThursdayMbi,
                mFridayMbi,
                mSaturdayMbi,
                mSundayMbi
            ).forEach {
                it.setChecked(true)
            }
        }
        // The check listeners are attached after the initial ticks above, so the pre-ticking never
        // passes through them.
        arrayOf(mMondayMbi, mTuesdayMbi, mWednesdayMbi, mThursdayMbi, mFridayMbi, mSaturdayMbi, mSundayMbi).forEach {
            it.setOnCheckListener(object : VisibleMultipleBoxItem.OnCheckListener {
                override fun onCheck(item: VisibleMultipleBoxItem, check: Boolean) {
                    mOkTV.isEnabled = isMultipleItemSelected()
                }
            })
        }

        // `exitHandler` runs on every dismissal except one from the back row, including dismissal
        // through OK and touching outside.
        setOnDismissListener {
            if (!mIsBack) {
                exitHandler?.invoke()
            }
            mIsBack = false
        }
        // The back row also reports the current selection but skips `sureHandler`; `mIsBack` is
        // set before `dismiss()` so the dismiss listener sees it.
        mBackLL.setOnClickListener {
            selectHandler?.invoke(getRepeatMode())
            mIsBack = true
            dismiss()
        }
        // OK leaves `mIsBack` false, so `exitHandler` also runs after `selectHandler` and
        // `sureHandler`.
        mOkTV.setOnClickListener {
            selectHandler?.invoke(getRepeatMode())
            sureHandler?.invoke()
            dismiss()
        }
    }

    // Builds the week bitmask: Monday is bit 0 through Sunday at bit 6.
    private fun getRepeatMode(): RepeatMode {
        // Example: Monday, Wednesday and Sunday ticked gives 0x01 | 0x04 | 0x40 = 0x45 (69). With
        // no day ticked, 0 is passed to `fromCode`.
        var week =
            if (mMondayMbi.isChecked()) 0x01 else 0
        if (mTuesdayMbi.isChecked()) {
            week = week or 0x02
        }
        if (mWednesdayMbi.isChecked()) {
            week = week or 0x04
        }
        if (mThursdayMbi.isChecked()) {
            week = week or 0x08
        }
        if (mFridayMbi.isChecked()) {
            week = week or 0x10
        }
        if (mSaturdayMbi.isChecked()) {
            week = week or 0x20
        }
        if (mSundayMbi.isChecked()) {
            week = week or 0x40
        }
        return RepeatMode.fromCode(week)
    }

    /**
     * Despite the name, one ticked day is enough to return true; the result is false only when all
     * seven are unticked.
     */
    private fun isMultipleItemSelected(): Boolean = arrayOf(
        mMondayMbi,
        mTuesdayMbi,
        mWednesdayMbi,
        mThursdayMbi,
        mFridayMbi,
        mSaturdayMbi,
        mSundayMbi
    ).any {
        it.isChecked()
    }
}
