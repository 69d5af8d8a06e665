/*
 * A bottom-anchored dialog for setting the sweeper's suction power and mop water level, toggling
 * double clean, and showing a label that names the resulting cleaning mode. Callers push device
 * state through setWorkMode, setBoxAndMop and the level setters. Each setter forwards the value to
 * both seek bars and then recomputes the label. When the user moves a bar, the label is refreshed
 * before the caller's listener hears the new level. The label stays empty until the work mode, the
 * dust box and both levels are known.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.Switch
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.DustBoxEnum
import com.netease.intelligent.sweeper.model.MopTypeEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum

/**
 * 扫地机吸力/拖布强度控制窗口
 */
class PowerWaterControlDialog(context: Context) : BaseDialog(context,

    R.style.DialogTheme_NotBackground
) {
    private val mModeTV: TextView by bindView(R.id.tv_mode)
    private val mPowerSB: PowerSeekBar by bindView(R.id.sb_power)
    private val mWaterSB: WaterSeekBar by bindView(R.id.sb_water)
    private val mDoubleCleanSwitch: Switch by bindView(R.id.switch_double_clean)
    private val mDoubleCleanCover: View by bindView(R.id.double_clean_cover)
    private val mCloseBT: Button by bindView(R.id.btn_close)

    /**
     * These are the last values the caller pushed in, and updateMode reads them. Null means the
     * value is not known yet, which leaves the mode label blank.
     */
    private var mWorkMode: WorkModeEnum? = null
    private var mDustBox: Int? = null
    private var mMopType: Int? = null

    /**
     * This is the caller's callback, and it stays null until setPowerListener runs. Until then,
     * moving the power bar only refreshes the label.
     */
    private var mPowerListener: ((AbstractSeekBar.PowerWaterLevel) -> Unit)? = null

    private var mWaterListener: ((AbstractSeekBar.PowerWaterLevel) -> Unit)? = null

    private var mDoubleCleanListener: ((Boolean) -> Unit)? = null

    init {
        setContentView(R.layout.sweeper_dialog_power_water_control)
        setCanceledOnTouchOutside(true)
        // The dialog fills the full width, sits at the bottom edge and uses the bottom slide
        // animation. The edited attributes are written back on the next line so the window applies
        // them.
        val attributes = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            y = 0
            horizontalMargin = 0f
            windowAnimations = R.style.kernel_BottomAnimation
        }
        window?.attributes = attributes

        // The label is recomputed first, so it already matches the new level when the caller's
        // listener runs.
        mPowerSB.setPowerWaterListener { level ->
            updateMode()
            mPowerListener?.invoke(level)
        }
        mWaterSB.setPowerWaterListener { level ->
            updateMode()
            mWaterListener?.invoke(level)
        }

        // The double-clean switch only forwards its state to the listener; it does not change the
        // mode label.
        mDoubleCleanSwitch.setOnCheckedChangeListener { _, isChecked ->
            mDoubleCleanListener?.invoke(isChecked)
        }

        mCloseBT.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Every Patrol_ mode shows the double-clean cover view. Any other mode, including null, hides
     * it. The mode is also passed to both bars, which may change their levels, so the label is
     * refreshed afterwards.
     */
    fun setWorkMode(workMode: WorkModeEnum?) {
        mWorkMode = workMode
        mPowerSB.setWorkMode(workMode)
        mWaterSB.setWorkMode(workMode)
        when (workMode) {
            WorkModeEnum.Patrol_Free,
            WorkModeEnum.Patrol_Cleaning,
            WorkModeEnum.Patrol_Pause,
            WorkModeEnum.Patrol_Breakpoint,
            WorkModeEnum.Patrol_Complete_Recharge -> mDoubleCleanCover.visibility = View.VISIBLE
            else -> mDoubleCleanCover.visibility = View.GONE
        }
        updateMode()
    }

    /**
     * Both bars receive the dust box and mop type, and updateMode later uses them to decide
     * whether water counts towards the mode.
     */
    fun setBoxAndMop(dustBox: Int?, mopType: Int?) {
        mDustBox = dustBox
        mMopType = mopType
        mPowerSB.setBoxAndMop(dustBox, mopType)
        mWaterSB.setBoxAndMop(dustBox, mopType)
        updateMode()
    }

    fun setPowerLevel(level: AbstractSeekBar.PowerWaterLevel) {
        mPowerSB.setPowerWaterLevel(level)
        updateMode()
    }

    fun setWaterLevel(level: AbstractSeekBar.PowerWaterLevel) {
        mWaterSB.setPowerWaterLevel(level)
        updateMode()
    }

    /**
     * This only sets the switch state; the mode label does not depend on it.
     */
    fun setDoubleCleanOpen(isOpen: Boolean) {
        mDoubleCleanSwitch.isChecked = isOpen
    }

    fun setDoubleCleanEnabled(enabled: Boolean) {
        mDoubleCleanSwitch.isEnabled = enabled
    }

    fun setPowerListener(listener: (AbstractSeekBar.PowerWaterLevel) -> Unit) {
        mPowerListener = listener
    }

    fun setWaterListener(listener: (AbstractSeekBar.PowerWaterLevel) -> Unit) {
        mWaterListener = listener
    }

    fun setDoubleCleanListener(listener: (Boolean) -> Unit) {
        mDoubleCleanListener = listener
    }

    /**
     * The label is chosen in this order. With no water box (None or Dust) or an uninstalled mop,
     * only power matters: Close gives the none text, and any other level gives the clean text. A
     * null mopType does not count as uninstalled. Otherwise, power Close with water Close gives
     * none, power Close with water on gives mop, power on with water Close gives clean, and both
     * on gives both.
     */
    private fun updateMode() {
        val workMode = mWorkMode
        val dustBox = mDustBox
        val mopType = mMopType
        val powerLevel = mPowerSB.getPowerWaterLevel()
        val waterLevel = mWaterSB.getPowerWaterLevel()
        mModeTV.text = if (workMode == null || dustBox == null || powerLevel == null || waterLevel == null) {
            null
        } else if (dustBox == DustBoxEnum.None.value
            || dustBox == DustBoxEnum.Dust.value
            || (mopType != null && mopType == MopTypeEnum.Uninstalled.value)
        ) {
            if (powerLevel == AbstractSeekBar.PowerWaterLevel.Close) {
                context.resources.getString(R.string.sweeper_power_water_control_power_mode_none)
            } else {
                context.resources.getString(R.string.sweeper_power_water_control_power_mode_clean)
            }
        } else if (powerLevel == AbstractSeekBar.PowerWaterLevel.Close || waterLevel == AbstractSeekBar.PowerWaterLevel.Close) {
            if (powerLevel == AbstractSeekBar.PowerWaterLevel.Close) {
                if (waterLevel == AbstractSeekBar.PowerWaterLevel.Close) {
                    context.resources.getString(R.string.sweeper_power_water_control_power_mode_none)
                } else {
                    context.resources.getString(R.string.sweeper_power_water_control_power_mode_mop)
                }
            } else {
                context.resources.getString(R.string.sweeper_power_water_control_power_mode_clean)
            }
        } else {
            context.resources.getString(R.string.sweeper_power_water_control_power_mode_both)
        }
    }
}
