/*
 * Flat Serializable holder of device settings that stores each value as a raw Int code, except the
 * firmware version, which is a String.
 */
package com.netease.intelligent.sweeper.model

import java.io.Serializable

/**
 * 扫地机数据设置
 */
class SweeperSettingData : Serializable {
    var firmwareVersion = ""

    var windPower = 0

    var waterControl = 0

    var repeatClean = 0

    var brokenEnable = 0

    var carpetTurbo = 0

    var historyMap = 0

    var timeZone = 0

    var timeSec = 0

    var quietMode = 0

    var quietBeginTime = 0

    var quietEndTime = 0

    var voiceEnable = 0

    var volume = 0
}
