/*
 * Turns the sweeper's work mode, the special control panel's visibility and type, and the device
 * fault code into one MapController mode. The work mode is checked first. When it matches no
 * specific case, the panel type decides, or Normal is used if the panel is hidden. A second step
 * then runs whenever the panel is hidden and may overwrite the mode already set, based on the
 * fault code. Because of this order, changing the sequence would change which mode wins.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.widget.SpecialControlView

object SwitchMapModeUtil {

    /**
     * 切换地图settings逻辑
     *
     * 先按清扫机工作模式切换地图mode，
     * 其余情况按特殊控制面板的类型切换；
     * 面板未显示时再按故障码切换回充/充电mode。
     */
    fun handleSwitchMapMode(
        mCurrentWorkMode: WorkModeEnum?,
        mMapController: MapController,
        mSpecialControlView: SpecialControlView,
    ) {
        // let does not skip null here, so a null work mode reaches when and falls to the else
        // branch.
        mCurrentWorkMode.let {
            when (it) {
                WorkModeEnum.Spot_Pause, WorkModeEnum.Spot_Free -> {
                    //点控扫地
                    mMapController.setMode(MapMode.SetSpot)
                }
                WorkModeEnum.Spot_Cleaning -> {
                    //点控扫地
                    mMapController.setMode(MapMode.ShowSpot)
                }
                WorkModeEnum.Zone_Pause, WorkModeEnum.Zone_Free -> {
                    //区域扫地
                    mMapController.setMode(MapMode.SetArea)
                }
                WorkModeEnum.Zone_Cleaning -> {
                    //区域扫地
                    mMapController.setMode(MapMode.ShowArea)
                }
                WorkModeEnum.Recharge,
                WorkModeEnum.Auto_Complete_Recharge,
                WorkModeEnum.Spot_Complete_Recharge,
                WorkModeEnum.Side_Complete_Recharge,
                WorkModeEnum.Zone_Complete_Recharge,
                WorkModeEnum.Mop_Complete_Recharge,
                WorkModeEnum.Auto_Breakpoint,
                WorkModeEnum.Zone_Breakpoint,
                WorkModeEnum.Side_BreakPoint,
                WorkModeEnum.Mop_Breakpoint -> {
                    // 处于回充状态下需要切
                    mMapController.setMode(MapMode.Recharge)
                }
                else -> {
                    when {
                        // The panel is consulted only when the work mode matched none of the cases
                        // above.
                        mSpecialControlView.isShowing -> {
                            // Panel types other than TYPE_FORBIDDEN to TYPE_ROOM_PAUSE leave the
                            // map mode unchanged.
                            when (mSpecialControlView.mType) {
                                SpecialControlView.TYPE_FORBIDDEN -> {
                                    mMapController.setMode(MapMode.SetWall)
                                }
                                SpecialControlView.TYPE_ROOM_FREE -> {
                                    mMapController.setMode(MapMode.SelectRoom)
                                }
                                SpecialControlView.TYPE_ROOM_PLAY,
                                SpecialControlView.TYPE_ROOM_PAUSE -> {
                                    mMapController.setMode(MapMode.RoomClean)
                                }
                            }
                        }
                        else -> mMapController.setMode(MapMode.Normal)
                    }
                }
            }
        }
        // This runs after the work-mode step and overrides it. Example: Zone_Cleaning first sets
        // ShowArea, then fault code 2103 switches the map to Charging. When the panel is showing,
        // the fault code is ignored.
        if(!mSpecialControlView.isShowing) {
            // A null mFullInfo gives a null code, which matches no case and leaves the mode
            // unchanged.
            val errCode = SweeperManager.get().mFullInfo?.faultCode
            when (errCode) {
                // Codes 2101, 2102 and 2104 all lead to the same Recharge mode.
                2101 -> {
                    mMapController.setMode(MapMode.Recharge)
                }
                2102, 2104 ->{
                    //发现基站回充态
                    mMapController.setMode(MapMode.Recharge)
                }
                // Both charging codes select Charging instead of Recharge.
                2103, 2105 -> {
                    //充电
                    mMapController.setMode(MapMode.Charging)
                }
            }
        }
    }
}
