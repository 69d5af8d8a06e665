package com.netease.intelligent.sweeper.model

/**
 * cleanType and faultType start null, and the text fields start empty.
 */
class SweeperLogData {
    var cleanArea = 0 //清扫面积
    var cleanTime = 0 //作业时间
    var startTime: Long = 0 //清扫开始时间
    var cleanType: LogCleanTypeEnum? = null //清扫类型
    var faultType: LogFaultTypeEnum? = null //错误类型
    var mapUrl = "" //地图下载地址
    var mapName = "" //地图名称
    var id = ""
}
