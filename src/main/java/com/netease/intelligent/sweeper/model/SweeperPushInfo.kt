package com.netease.intelligent.sweeper.model

/**
 * 扫地机数据推送
 */
class SweeperPushInfo {

    // 产品ID
    var productId = 0

    // 设备ID
    val equipId: String? = null

    // 扫地机工作模式
    // 有清扫方案时 (cleanSchemeId > 0), 自动清扫和仿真拖地的状态转换为对应的方案状态:
    // Cleaning -> Scheme_Cleaning, Pause -> Scheme_Pause, Breakpoint -> Scheme_Breakpoint,
    // Complete_Recharge -> Scheme_Complete_Recharge, Free -> Scheme_Free
    var workMode: WorkModeEnum? = null
        get() {
            // A cleanSchemeId of zero or below means no scheme is running, so the stored mode is
            // returned as is.
            if (this.cleanSchemeId <= 0) {
                return field
            }
            // Only the auto-clean and mop states are remapped. Null and all other modes pass
            // through unchanged. The field keeps the raw Auto or Mop value, so each read remaps it
            // again.
            if (field != null) {
                when (field) {
                    WorkModeEnum.Auto_Cleaning, WorkModeEnum.Mop_Cleaning -> return WorkModeEnum.Scheme_Cleaning
                    WorkModeEnum.Auto_Pause, WorkModeEnum.Mop_Pause -> return WorkModeEnum.Scheme_Pause
                    WorkModeEnum.Auto_Breakpoint, WorkModeEnum.Mop_Breakpoint -> return WorkModeEnum.Scheme_Breakpoint
                    WorkModeEnum.Auto_Complete_Recharge, WorkModeEnum.Mop_Complete_Recharge -> return WorkModeEnum.Scheme_Complete_Recharge
                    WorkModeEnum.Auto_Free, WorkModeEnum.Mop_Free -> return WorkModeEnum.Scheme_Free
                    else -> {}
                }
            }
            // This is reached for null, for modes outside the mapping, and for Scheme values
            // already stored.
            return field
        }

    // 电量
    var battery = 0

    // 是否在充电
    var chargeStatus = ChargeStatusEnum.Not_Charging

    // 连续清扫
    var repeatClean = RepeatCleanStatusEnum.Closed

    // 拖布类型
    var mopType: Int = MopTypeEnum.Uninstalled.value

    // 尘盒状态
    var dustBox: Int = DustBoxEnum.Dust.value

    // 扫地机水量：
    // Close -> 关闭
    // Less_Water -> 小
    // Normal_Water -> 中
    // More_Water -> 大
    var waterControl = WaterControlEnum.Normal_Water

    // 扫地机风力：
    // Close -> 关闭
    // Small_Energe -> 安静
    // Normal_Energe -> 标准
    // Strong_Energe -> 强劲
    var windPower = WindPowerEnum.Normal_Energe

    // 正在清扫地图ID
    var mapId: Long = 0

    // 正在清扫的方案ID
    val cleanSchemeId: Long = 0

    // 清扫面积
    var cleanSize = 0

    // 清扫时间
    var cleanTime = 0

    // 区域清扫标志
    var areaCleanFlag: AreaCleanFlagEnum = AreaCleanFlagEnum.NO_Memory_Map

    // 当前故障类型
    var faultType = 0

    // 当前故障码
    var faultCode = 0

}
