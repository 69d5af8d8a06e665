/*
 * Turns each sweeper status update into a persistent loading-style toast on the wrapped
 * EventToast. setData first picks a message from the work mode, refined by cleanSize,
 * isRoomCleaningStatus and chargeStatus. It then checks a few fault codes, which can show their
 * own message after the mode message. If neither step showed anything, the toast is dismissed.
 * Every show call made from setData passes keepVisible = true. The helper also records the last
 * non-null work mode and the last fault code it received.
 */
package com.netease.intelligent.sweeper.modules.util

import code.solution.base.BaseApplication

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.ChargeStatusEnum
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.widget.EventToast

class EventToastPermanentHelper(private val eventToast: EventToast) {
    /**
     * Starts as Loading and is replaced only by a non-null workMode from setData, so a null mode
     * keeps the previous value.
     */
    private var mLastWorkModeEnum = WorkModeEnum.Loading
    /**
     * Fault code from the most recent non-null update, stored whether or not it produced a toast.
     */
    private var mLastFaultCode = 0

    /**
     * A null update does nothing, so the current toast stays as it is. The fault-code block runs
     * after the work-mode block, so a fault message is the last show call for that update.
     */
    fun setData(sweeperDeviceData: SweeperDeviceData?) {
        if (sweeperDeviceData != null) {
            // Setting either flag to true stops the dismiss at the end; any mode or code that sets
            // neither leads to a dismiss.
            var isPermanentToast = false
            var isFaultCodeToast = false
            // With a null workMode no mode message is shown, and fault codes 2108 and 2110 cannot
            // match their mode checks either, so only 2109 can keep a toast.
            if (sweeperDeviceData.workMode != null) {
                when (sweeperDeviceData.workMode) {
                    // Shows a toast only when isRoomCleaningStatus is set; otherwise the flag
                    // stays false and the toast is dismissed unless a fault code applies.
                    WorkModeEnum.Auto_Cleaning -> //自动清扫中,除去充电与空闲，其它造成需要弹提示
                        if (sweeperDeviceData.isRoomCleaningStatus) {
                            // cleanSize 0 picks sweeper_go_room and any other value picks
                            // sweeper_room_cleaning, for example cleanSize 12 gives the
                            // room-cleaning text.
                            if (sweeperDeviceData.cleanSize == 0) {
                                show(
                                    EventToast.Type.Loading,
                                    BaseApplication.getContext()
                                        .getString(R.string.sweeper_go_room),
                                    true
                                )
                            } else {
                                show(
                                    EventToast.Type.Loading,
                                    BaseApplication.getContext()
                                        .getString(R.string.sweeper_room_cleaning),
                                    true
                                )
                            }
                            isPermanentToast = true
                        }
                    // Like Auto_Cleaning, this mode shows a toast only under isRoomCleaningStatus.
                    WorkModeEnum.Auto_Complete_Recharge -> //自动清扫返回充电
                        if (sweeperDeviceData.isRoomCleaningStatus) {
                            show(
                                EventToast.Type.Loading,
                                BaseApplication.getContext()
                                    .getString(R.string.sweeper_auto_recharge),
                                true
                            )
                            isPermanentToast = true
                        }

                    WorkModeEnum.Spot_Cleaning -> //定点清扫中
                        {
                            // Same cleanSize split as the room case: 0 gives sweeper_go_spot,
                            // anything else gives sweeper_spot_cleaning.
                            if (sweeperDeviceData.cleanSize == 0){//未开始前
                                show(EventToast.Type.Loading, BaseApplication.getContext()
                                    .getString(R.string.sweeper_go_spot), true)
                            }else{//开始后
                                show(EventToast.Type.Loading, BaseApplication.getContext()
                                    .getString(R.string.sweeper_spot_cleaning), true)
                            }
                            isPermanentToast = true
                        }
                    WorkModeEnum.Zone_Cleaning -> //区域清扫中
                        {
                            if (sweeperDeviceData.cleanSize == 0) {
                                show(EventToast.Type.Loading, BaseApplication.getContext()
                                    .getString(R.string.sweeper_go_zone), true)
                            }else{
                                show(EventToast.Type.Loading, BaseApplication.getContext()
                                    .getString(R.string.sweeper_zone_cleaning), true)
                            }
                            isPermanentToast = true
                        }

                    // Unlike the Auto case, these recharge modes show the toast without checking
                    // isRoomCleaningStatus.
                    WorkModeEnum.Spot_Complete_Recharge, WorkModeEnum.Zone_Complete_Recharge -> //定点/区域清扫返回充电
                        {
                            show(EventToast.Type.Loading, BaseApplication.getContext()
                                .getString(R.string.sweeper_auto_recharge), true)
                            isPermanentToast = true
                        }

                    WorkModeEnum.Zone_Breakpoint -> //区域清扫回充电断点续扫
                        {
                            // Any chargeStatus other than Charging, including null, shows the
                            // recharge text.
                            if (sweeperDeviceData.chargeStatus != ChargeStatusEnum.Charging){
                                show(EventToast.Type.Loading, BaseApplication.getContext()
                                    .getString(R.string.sweeper_breakpoint_recharge), true)
                            }else{
                                show(EventToast.Type.Loading, BaseApplication.getContext()
                                    .getString(R.string.sweeper_breakpoint_charging), true)
                            }
                            isPermanentToast = true
                        }
                    WorkModeEnum.Auto_Breakpoint -> //自动清扫回充电断点续扫
                        {
                            // Unlike Zone_Breakpoint, the Auto variant needs isRoomCleaningStatus
                            // before it shows either breakpoint message.
                            if (sweeperDeviceData.isRoomCleaningStatus){
                                if (sweeperDeviceData.chargeStatus != ChargeStatusEnum.Charging){
                                    show(EventToast.Type.Loading, BaseApplication.getContext()
                                        .getString(R.string.sweeper_breakpoint_recharge), true)
                                }else{
                                    show(EventToast.Type.Loading, BaseApplication.getContext()
                                        .getString(R.string.sweeper_breakpoint_charging), true)
                                }
                                isPermanentToast = true
                            }
                        }
                    else -> {}
                }
            }

            val workMode = sweeperDeviceData.workMode
            if (workMode != null) {
                mLastWorkModeEnum = workMode
            }

            // manager fault code
            val faultCode = sweeperDeviceData.faultCode
            // Only 2108, 2109 and 2110 are handled; any other code adds no toast and leaves the
            // flags unchanged.
            when(faultCode) {
                // Code 2109 shows its message in every work mode, including a null one.
                2109 -> {
                    show(EventToast.Type.Loading, BaseApplication.getContext().getString(R.string.sweeper_repeat_cleaning), true)
                    isPermanentToast = true
                    isFaultCodeToast= true
                }
                2108 -> {
                    // Code 2108 shows its message only during these five cleaning modes. For
                    // example, 2108 arriving with Auto_Complete_Recharge adds nothing, and only
                    // the mode's own toast, if any, remains.
                    if (sweeperDeviceData.workMode == WorkModeEnum.Auto_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Side_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Mop_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Spot_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Zone_Cleaning) {
                        show(EventToast.Type.Loading, BaseApplication.getContext().getString(R.string.sweeper_reset_location), true)
                        isPermanentToast = true
                        isFaultCodeToast= true
                    }
                }
                2110 -> {
                    if (sweeperDeviceData.workMode == WorkModeEnum.Auto_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Side_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Mop_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Spot_Cleaning ||
                        sweeperDeviceData.workMode == WorkModeEnum.Zone_Cleaning) {
                        show(EventToast.Type.Loading, BaseApplication.getContext().getString(R.string.sweeper_self_check), true)
                        isPermanentToast = true
                        isFaultCodeToast= true
                    }
                }
            }

            mLastFaultCode = faultCode

            if (!isPermanentToast && !isFaultCodeToast) {
                // if no any permanent toast
                eventToast.dismiss()
            }
        }
    }


    /**
     * The default for keepVisible is false, but every call from setData passes true.
     */
    fun show(type: EventToast.Type, message: String, keepVisible: Boolean = false) {
        eventToast.show(type, message, keepVisible)
    }


}
