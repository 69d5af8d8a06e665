package com.netease.intelligent.sweeper.modules.map.model

/**
 * 状态
 */
data class MapStatus(
    var mapHeadId: Int,           //地图头Id
    var hasHistoryMap: Int,       //是否有历史地图
    var workingMode: Int,         //工作模式
    var batteryPercent: Int,      //电量
    var chargeState: Int,         //充电状态
    var faultType: Int,           //错误类型
    var faultCode: Int,           //错误码
    var cleanPreference: Int,     //清扫偏好
    var repeatClean: Int,         //重新清扫
    var cleanTime: Int,           //当前清扫时间
    var cleanSize: Int           //当前清扫面积
) {
}
