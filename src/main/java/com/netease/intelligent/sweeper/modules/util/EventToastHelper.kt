/*
 * Turns successive snapshots of sweeper device state into one-off toast messages by comparing each
 * snapshot with the work mode and fault code remembered from the previous call. setData is the
 * single entry point: when the work mode changes it picks a message for the new mode, sometimes
 * holding it back based on the previous mode or the charging state, and then stores the new mode.
 * Separately, a change of fault code to 518 triggers a low-battery warning. Every message goes
 * through show, which forwards to the injected EventToast. Because the remembered values live in
 * this instance, snapshots must be fed in arrival order, and mixing sources would compare against
 * the wrong previous values.
 */
package com.netease.intelligent.sweeper.modules.util

import code.solution.base.BaseApplication

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.ChargeStatusEnum
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.widget.EventToast
import com.netease.intelligent.sweeper.modules.widget.EventToast.Type

/**
 * Holds the last seen mode and fault code between calls, so one instance should be kept for as
 * long as the snapshots keep coming.
 */
class EventToastHelper(private val eventToast: EventToast) {
    /**
     * Starts as Loading so the first real snapshot counts as a change. Every *_Free branch
     * excludes Loading as the previous mode, so a device first reported idle shows no mode-switch
     * toast.
     */
    private var mLastWorkModeEnum: WorkModeEnum = WorkModeEnum.Loading
    /**
     * Starts at 0, so a first snapshot already carrying 518 still warns, while one carrying 0
     * shows nothing.
     */
    private var mLastFaultCode: Int = 0

    /**
     * A null snapshot is ignored and leaves the remembered state untouched. Toasts fire only on
     * transitions, so sending the same snapshot twice shows nothing the second time.
     */
    fun setData(sweeperDeviceData: SweeperDeviceData?) {
        sweeperDeviceData?.let {
            // A null workMode differs from any stored mode and falls into the else branch. It is
            // never stored, so later snapshots are still compared against the last non-null mode.
            if (mLastWorkModeEnum != it.workMode) {
                when (it.workMode) {
                    WorkModeEnum.Auto_Free -> {
                        // Coming from a pause, cleaning, breakpoint or complete-recharge state of
                        // the same family means a run ended rather than the user switching mode,
                        // so no toast is shown. For example, Auto_Cleaning to Auto_Free is silent,
                        // while Side_Free to Auto_Free shows the auto-mode message. Only this
                        // branch also stays silent while isRoomCleaningStatus is set.
                        if (mLastWorkModeEnum != WorkModeEnum.Auto_Pause
                            && mLastWorkModeEnum != WorkModeEnum.Auto_Cleaning
                            && mLastWorkModeEnum != WorkModeEnum.Auto_Breakpoint
                            && mLastWorkModeEnum != WorkModeEnum.Auto_Complete_Recharge
                            && mLastWorkModeEnum != WorkModeEnum.Loading
                            && !it.isRoomCleaningStatus
                        ) {
                            show(
                                Type.Normal,
                                BaseApplication.getContext()
                                    .getString(R.string.sweeper_switch_auto_mode)
                            )
                        }
                    }
                    WorkModeEnum.Side_Free -> {
                        // Same rule as the auto branch, applied to the side family, without the
                        // room-cleaning check.
                        if (mLastWorkModeEnum != WorkModeEnum.Side_Pause
                            && mLastWorkModeEnum != WorkModeEnum.Side_Cleaning
                            && mLastWorkModeEnum != WorkModeEnum.Side_BreakPoint
                            && mLastWorkModeEnum != WorkModeEnum.Side_Complete_Recharge
                            && mLastWorkModeEnum != WorkModeEnum.Loading
                        ) {
                            show(
                                Type.Normal,
                                BaseApplication.getContext()
                                    .getString(R.string.sweeper_switch_side_mode)
                            )
                        }
                    }
                    WorkModeEnum.Mop_Free -> {
                        // Same suppression rule, applied to the mop family.
                        if (mLastWorkModeEnum != WorkModeEnum.Mop_Pause
                            && mLastWorkModeEnum != WorkModeEnum.Mop_Cleaning
                            && mLastWorkModeEnum != WorkModeEnum.Mop_Breakpoint
                            && mLastWorkModeEnum != WorkModeEnum.Mop_Complete_Recharge
                            && mLastWorkModeEnum != WorkModeEnum.Loading
                        ) {
                            show(
                                Type.Normal,
                                BaseApplication.getContext()
                                    .getString(R.string.sweeper_switch_mop_mode)
                            )
                        }
                    }
                    WorkModeEnum.Patrol_Free -> {
                        // Same suppression rule, applied to the patrol family.
                        if (mLastWorkModeEnum != WorkModeEnum.Patrol_Pause
                            && mLastWorkModeEnum != WorkModeEnum.Patrol_Cleaning
                            && mLastWorkModeEnum != WorkModeEnum.Patrol_Breakpoint
                            && mLastWorkModeEnum != WorkModeEnum.Patrol_Complete_Recharge
                            && mLastWorkModeEnum != WorkModeEnum.Loading
                        ) {
                            show(
                                Type.Normal,
                                BaseApplication.getContext()
                                    .getString(R.string.sweeper_switch_patrol_mode)
                            )
                        }
                    }
                    // Cleaning states announce a start whenever they are entered from a different
                    // mode, including a resume: Auto_Pause to Auto_Cleaning shows the start
                    // message again.
                    WorkModeEnum.Auto_Cleaning -> {
                        show(
                            Type.Normal,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_start_auto_clean)
                        )
                    }
                    WorkModeEnum.Side_Cleaning -> {
                        show(
                            Type.Normal,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_start_side_clean)
                        )
                    }
                    WorkModeEnum.Mop_Cleaning -> {
                        show(
                            Type.Normal,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_start_mop_clean)
                        )
                    }
                    WorkModeEnum.Patrol_Cleaning -> {
                        show(
                            Type.Normal,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_start_patrol_clean)
                        )
                    }
                    WorkModeEnum.Scheme_Cleaning -> {
                        show(
                            Type.Normal,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_start_scheme_clean)
                        )
                    }
                    WorkModeEnum.Recharge -> {
                        show(
                            Type.Normal,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_start_recharge)
                        )
                    }
                    // Completion states use the Success type instead of Normal.
                    WorkModeEnum.Auto_Complete_Recharge -> {
                        show(
                            Type.Success,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_auto_clean_done)
                        )
                    }
                    WorkModeEnum.Side_Complete_Recharge -> {
                        show(
                            Type.Success,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_side_clean_done)
                        )
                    }
                    WorkModeEnum.Mop_Complete_Recharge -> {
                        show(
                            Type.Success,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_mop_clean_done)
                        )
                    }
                    WorkModeEnum.Patrol_Complete_Recharge -> {
                        show(
                            Type.Success,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_patrol_clean_done)
                        )
                    }
                    WorkModeEnum.Scheme_Complete_Recharge -> {
                        show(
                            Type.Success,
                            BaseApplication.getContext()
                                .getString(R.string.sweeper_scheme_clean_done)
                        )
                    }
                    // All four breakpoint modes share one warning. It is skipped while the device
                    // is charging, and because the mode is stored either way, a later change in
                    // charging state during the same breakpoint does not bring the warning back.
                    WorkModeEnum.Auto_Breakpoint,
                    WorkModeEnum.Side_BreakPoint,
                    WorkModeEnum.Mop_Breakpoint,
                    WorkModeEnum.Patrol_Breakpoint -> {
                        if (it.chargeStatus != ChargeStatusEnum.Charging) {
                            show(
                                Type.Warn,
                                BaseApplication.getContext()
                                    .getString(R.string.sweeper_breakpoint_recharge)
                            )
                        }
                    }
                    else -> {}
                }
                // This inner it is the work mode, not the snapshot. Only a non-null mode replaces
                // the stored one.
                it.workMode?.let {
                    mLastWorkModeEnum = it
                }
            }
            // The fault code is checked independently of the mode, so one call can show two
            // toasts, one for the mode change and one for fault 518.
            if (mLastFaultCode != it.faultCode) {
                // 518: battery too low to continue
                if (it.faultCode == 518) {
                    show(
                        Type.Warn,
                        BaseApplication.getContext().getString(R.string.sweeper_low_battery_retry)
                    )
                }
                // Any change is stored, not only 518. Going from 518 to another code and back to
                // 518 warns again.
                mLastFaultCode = it.faultCode
            }
        }

    }

    /**
     * Public so callers can show arbitrary messages through the same toast. Every call in this
     * class leaves keepVisible at its default of false.
     */
    fun show(
        type: Type, message: String, keepVisible: Boolean = false
    ) {
        eventToast.show(type, message, keepVisible)
    }
}
