/*
 * Holds one snapshot of a sweeper's live state: map, power, battery, charging, fault and
 * cleaning-progress fields. Gson's @SerializedName binds the JSON key workMode to the private raw
 * field. Callers go through the public workMode property instead. Its value depends on
 * cleanSchemeId, so a scheme id arriving in the same payload changes how the stored mode is
 * reported.
 */
package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

class SweeperDeviceData {
    var isOnline = true
    var protocolVersion: String? = ""
    var mapUrl: String? = null
    var mapId = (-1).toLong()
    var mapType = MapMask.Normal

    // 扫地机工作模式
    @SerializedName("workMode")
    private var workModeEnum: WorkModeEnum? = null
    var windPower: WindPowerEnum? = WindPowerEnum.Normal_Energe
    var battery = 0
    var chargeStatus = ChargeStatusEnum.Not_Charging

    //当前作业面积
    var cleanSize = 0

    // 当前作业时间
    var cleanTime = 0

    //状态码
    var faultCode = 0

    //状态异常类型
    var faultType = 0

    var isRoomCleaningStatus = false
    var isOTAUpdating = false
    var dustBox = DustBoxEnum.Dust.value
    var mopType = MopTypeEnum.Uninstalled.value
    var todayCleanSize = 0
    var todayCleanTime = 0
    var repeatClean = RepeatCleanStatusEnum.Closed
    var waterControl = WaterControlEnum.Close

    //清扫计划相关，只有cleanSchemeId>0 才是计划,否则是随心清等模式
    var cleanSchemeId: Long = 0

    var areaCleanFlag = AreaCleanFlagEnum.NO_Memory_Map

    /**
     * Reads remap Auto_* and Mop_* states to the matching Scheme_* state only when cleanSchemeId >
     * 0. For example, id 5 with stored Mop_Pause gives Scheme_Pause, while id 0 returns Mop_Pause
     * unchanged; other modes and null pass through.
     */
    var workMode: WorkModeEnum?
        get() = if (cleanSchemeId > 0) {
            when (workModeEnum) {
                WorkModeEnum.Auto_Free, WorkModeEnum.Mop_Free -> WorkModeEnum.Scheme_Free
                WorkModeEnum.Auto_Cleaning, WorkModeEnum.Mop_Cleaning -> WorkModeEnum.Scheme_Cleaning
                WorkModeEnum.Auto_Pause, WorkModeEnum.Mop_Pause -> WorkModeEnum.Scheme_Pause
                WorkModeEnum.Auto_Breakpoint, WorkModeEnum.Mop_Breakpoint -> WorkModeEnum.Scheme_Breakpoint
                WorkModeEnum.Auto_Complete_Recharge, WorkModeEnum.Mop_Complete_Recharge -> WorkModeEnum.Scheme_Complete_Recharge
                else -> workModeEnum
            }
        } else {
            workModeEnum
        }

        set(workMode) {
            // Writes store the mode as given with no reverse mapping, so a value read back can
            // differ from the one set while a scheme id is positive.
            workModeEnum = workMode
        }
}
