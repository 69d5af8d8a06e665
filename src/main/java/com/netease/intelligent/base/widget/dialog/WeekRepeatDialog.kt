/*
 * Shows a bottom-anchored dialog for choosing how something repeats: once, every day, working
 * days, weekend or a custom set of days. mCurrentMode holds the choice, and every change to it
 * goes through updateView, which rebuilds the checked state of all five items and enables OK only
 * when a mode is set. The four fixed items report through onCheck, which builds a mode from the
 * item's type. The custom item instead opens WeekRepeatCustomizeDialog, whose callbacks replace
 * the mode, forward it to mSelectHandler, or close this dialog. OK forwards the current mode, if
 * any, and dismisses.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.model.RepeatMode
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.visibleinfolist.VisibleSingleBoxItem

class WeekRepeatDialog(context: Context, currentMode: RepeatMode? = null
                                , recommendModeType: RepeatMode.Type? = null, private val mSelectHandler: ((RepeatMode) -> Unit)? = null): BaseDialog(context, R.style.DialogTheme), VisibleSingleBoxItem.OnCheckListener {
    private val mOnceSbi: VisibleSingleBoxItem by bindView(this, R.id.sbi_once)
    private val mEveryDaySbi: VisibleSingleBoxItem by bindView(this, R.id.sbi_everyday)
    private val mWorkingDaySbi: VisibleSingleBoxItem by bindView(this, R.id.sbi_working_day)
    private val mWeekendSbi: VisibleSingleBoxItem by bindView(this, R.id.sbi_weekend)
    private val mCustomizeTI: VisibleSingleBoxItem by bindView(this, R.id.sbi_customize)
    private val mOkTV: TextView by bindView(this, R.id.tv_ok)
    private var mIsOnCheckCalling = false //是否正在调用OnCheck监听,避免循环调用

    /**
     * Starts as the caller's mode; null means nothing is chosen yet, so OK stays disabled.
     */
    var mCurrentMode: RepeatMode? = currentMode
    init {
        setContentView(R.layout.widget_week_repeat)
        setCanceledOnTouchOutside(true)

        // horizontalMargin is a fraction of the screen width, so the pixel margin is divided by
        // widthPixels; for example, 45 px on a 1080 px screen gives about 0.042 on each side.
        window?.attributes?.let {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            it.y = UIUtils.dip2px(15)
            it.horizontalMargin = UIUtils.dip2px(15).toFloat() / context.resources.displayMetrics.widthPixels
            it.windowAnimations = R.style.Animation_Dialog_Bottom
        }
        // Assigning the attributes back makes the window apply the edited layout params.
        window?.attributes = window?.attributes

        // Picks the item to tag as recommended; a null type tags nothing.
        val recommendButton = when(recommendModeType) {
            RepeatMode.Type.Once -> mOnceSbi
            RepeatMode.Type.EveryDay -> mEveryDaySbi
            RepeatMode.Type.WorkingDay -> mWorkingDaySbi
            RepeatMode.Type.Weekend -> mWeekendSbi
            RepeatMode.Type.Customize -> mCustomizeTI
            null -> null
        }
        if (recommendButton != null) {
            val resource = context.resources
            val originTitle = recommendButton.getTitle().toString()
            val title = "$originTitle${resource.getString(R.string.widget_week_repeat_recommend)}"
            val spannable = SpannableString(title)
            // Both spans cover only the appended suffix, from the end of the original title to the
            // end of the text, so the original title keeps its look while the suffix is drawn at
            // 12 dp in the secondary color.
            spannable.setSpan(AbsoluteSizeSpan(12, true), originTitle.length, spannable.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(resource.getColor(R.color.txt_3)), originTitle.length, spannable.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            recommendButton.setTitle(spannable)
        }
        // Runs before any check listener is attached, so setting the initial checked states here
        // cannot reach onCheck.
        updateView()

        // The custom item gets no check listener; it is driven by the click handler below.
        with(mOnceSbi){ setOnCheckListener(this@WeekRepeatDialog) }
        with(mEveryDaySbi){ setOnCheckListener(this@WeekRepeatDialog) }
        with(mWorkingDaySbi){ setOnCheckListener(this@WeekRepeatDialog) }
        with(mWeekendSbi){ setOnCheckListener(this@WeekRepeatDialog) }

        with(mCustomizeTI) {
            // The first callback stores the custom mode and refreshes this dialog; the second
            // passes the current mode to mSelectHandler; the third closes this dialog.
            setOnClickListener { WeekRepeatCustomizeDialog(context, mCurrentMode, {
                mCurrentMode = it
                updateView()
            }, {
                mCurrentMode?.let {
                    mSelectHandler?.invoke(it)
                }
            }, {
                dismiss()
            }).show()
            }
        }
        // If no mode is set, the handler is skipped but the dialog still closes.
        with(mOkTV) {
            setOnClickListener {
                mCurrentMode?.let {
                    mSelectHandler?.invoke(it)
                }
                dismiss()
            }
        }
    }

    private fun updateView() {
        // Clearing every item first leaves at most one checked after the when below; when this is
        // called from onCheck, mIsOnCheckCalling is already true, so any check callbacks raised
        // here return at once.
        arrayOf(mOnceSbi, mEveryDaySbi, mWorkingDaySbi, mWeekendSbi, mCustomizeTI).forEach { it.isChecked = false }
        mCustomizeTI.setSubtitle(null)

        mCurrentMode?.let { mode ->
            when (mode.type) {
                RepeatMode.Type.Once -> mOnceSbi.isChecked = true
                RepeatMode.Type.EveryDay -> mEveryDaySbi.isChecked = true
                RepeatMode.Type.WorkingDay -> mWorkingDaySbi.isChecked = true
                RepeatMode.Type.Weekend -> mWeekendSbi.isChecked = true
                RepeatMode.Type.Customize -> {
                    mCustomizeTI.isChecked = true
                    mCustomizeTI.setSubtitle(mode.getTypeString(context))
                }
            }
            mOkTV.isEnabled = true
        }
        ?: run {
            mOkTV.isEnabled = false
        }
    }

    /**
     * Only a check acts; an uncheck is ignored. Tapping Weekend, for example, sets a Weekend mode,
     * and updateView then unchecks the other items and enables OK.
     */
    override fun onCheck(item: VisibleSingleBoxItem, check: Boolean) {
        if(mIsOnCheckCalling) {
            return
        }
        mIsOnCheckCalling = true

        if(check) {
            when(item) {
                mOnceSbi -> mCurrentMode = RepeatMode.fromType(RepeatMode.Type.Once)
                mEveryDaySbi -> mCurrentMode = RepeatMode.fromType(RepeatMode.Type.EveryDay)
                mWorkingDaySbi -> mCurrentMode = RepeatMode.fromType(RepeatMode.Type.WorkingDay)
                mWeekendSbi -> mCurrentMode = RepeatMode.fromType(RepeatMode.Type.Weekend)
            }
            updateView()
        }

        mIsOnCheckCalling = false
    }

}
