/*
 * Derives yes/no answers about the sweeper from the current work mode, fault code and device info
 * held by the SweeperManager singleton, and holds no state of its own. Each call reads the manager
 * afresh, so results follow whatever state the manager last stored. checkWorkStatus builds on
 * isWorking: it asks the user through a dialog before sending a stop command.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum

import code.solution.widget.dialog.FlyDialog

import io.reactivex.Observable

object SweeperStatusUtil {

    /**
     * 清扫机是否正在工作（包括工作模式，清扫，充电，电量不足的情况下）
     */
    fun isWorking(): Boolean =
        SweeperManager.get().mWorkMode.let { mode ->
            mode != WorkModeEnum.Auto_Free
                    && mode != WorkModeEnum.Side_Free
                    && mode != WorkModeEnum.Mop_Free
                    && mode != WorkModeEnum.Spot_Free
                    && mode != WorkModeEnum.Zone_Free
                    && mode != WorkModeEnum.Patrol_Free
                    && mode != WorkModeEnum.Scheme_Free
        }


    /**
     * 当前是否有任务
     */
    fun taskIsOning(): Boolean {

        // Idle (*_Free) modes and the recharge and breakpoint modes give false directly. For any
        // other mode, the fault code decides: 2101, 2103 and 2105 give false, and every other code
        // gives true, including 0.
        val mode = SweeperManager.get().mWorkMode
        val errCode = SweeperManager.get().mFaultCode
        return when (mode) {
            WorkModeEnum.Auto_Free,
            WorkModeEnum.Side_Free,
            WorkModeEnum.Mop_Free,
            WorkModeEnum.Spot_Free,
            WorkModeEnum.Zone_Free,
            WorkModeEnum.Patrol_Free,
            WorkModeEnum.Scheme_Free,

            WorkModeEnum.Recharge,
            WorkModeEnum.Auto_Breakpoint,
            WorkModeEnum.Side_BreakPoint,
            WorkModeEnum.Mop_Breakpoint,
            WorkModeEnum.Zone_Breakpoint,

            WorkModeEnum.Auto_Complete_Recharge,
            WorkModeEnum.Side_Complete_Recharge,
            WorkModeEnum.Mop_Complete_Recharge,
            WorkModeEnum.Spot_Complete_Recharge,
            WorkModeEnum.Zone_Complete_Recharge,
            -> false
            else -> {
                // Example: a mode outside the list above with fault code 2105 gives false, while
                // the same mode with code 0 gives true.
                when (errCode) {
                    2103, 2105, 2101 -> false    //在基站 or 充电 or 电量不足
                    else -> true
                }
            }
        }
    }




    /**
     * 是否正在充电
     */
    fun isRecharging(): Boolean {

        val mode = SweeperManager.get().mWorkMode

        return when (mode) {

            // This is the same recharge and breakpoint set that taskIsOning treats as having no
            // task, so breakpoint modes also count as recharging here. isWorking returns true for
            // all of them, since none is a *_Free mode.
            WorkModeEnum.Recharge,
            WorkModeEnum.Auto_Breakpoint,
            WorkModeEnum.Side_BreakPoint,
            WorkModeEnum.Mop_Breakpoint,
            WorkModeEnum.Zone_Breakpoint,

            WorkModeEnum.Auto_Complete_Recharge,
            WorkModeEnum.Side_Complete_Recharge,
            WorkModeEnum.Mop_Complete_Recharge,
            WorkModeEnum.Spot_Complete_Recharge,
            WorkModeEnum.Zone_Complete_Recharge,
            -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * check当前的清扫器状态，如果处于清扫状态，则弹窗提示是否下发暂停指令
     */
    fun checkWorkStatus(activity: BaseActivity): Observable<Any> {

        // When the sweeper is not working, 0 is emitted at once, so subscribers go on without any
        // dialog or stop command.
        return if (isWorking()) {
            // The dialog is shown only on subscription, and each subscription shows a new one. The
            // positive button emits 0 and then completes. Cancel completes without emitting, so
            // flatMap never runs and downstream sees only completion.
            Observable.create<Any> { emitter ->
                FlyDialog.build(activity).setTitle(R.string.sweeper_equip_running_title)
                    .setPositiveButton(R.string.sweeper_equip_running_positive) {
                        emitter.onNext(0)
                        emitter.onComplete()
                    }
                    .setNegativeButton(R.string.cancel) {
                        emitter.onComplete()
                    }.show()
            }.flatMap {
                // Whatever the stop command's Observable emits becomes this method's output after
                // the user confirms.
                SweeperManager.get()
                    .setWorkMode(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Stop)
            }

        } else {
            Observable.just(0)
        }
    }

    /**
     * 是否是2.0协议
     */
    fun isProtocolVersion2():Boolean{
        // A Pro configuration always counts as protocol 2.0, without looking at device info.
        if(SweeperConfig.isPro()){
            return true
        }
        val mFullInfo = SweeperManager.get().mFullInfo
        if(mFullInfo != null){
            val protocolVersion = mFullInfo.protocolVersion
            // This is a prefix match: "V2.0.3" gives true and "V1.9" gives false. Null device info
            // or a null version falls through to false.
            if(protocolVersion != null && protocolVersion.startsWith("V2.0")){
                return true
            }
        }
        return false
    }
}
