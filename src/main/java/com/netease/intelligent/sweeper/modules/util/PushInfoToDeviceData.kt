/*
 * Merges each pushed status into the manager's cached full device data by copying the pushed
 * fields onto it, then returns that same object.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.SweeperPushInfo

import io.reactivex.functions.Function

class PushInfoToDeviceData(private val owner: StartFlowPushFunction) : Function<SweeperPushInfo, SweeperDeviceData> {
    override fun apply(it: SweeperPushInfo): SweeperDeviceData {
        // When mFullInfo is set, that object is changed in place, so every holder of it sees these
        // values; when it is null, a fresh object is built and is not stored back.
        val fullInfo = owner.manager.mFullInfo ?: SweeperDeviceData()
        fullInfo.cleanTime = it.cleanTime
        fullInfo.cleanSize = it.cleanSize
        fullInfo.faultCode = it.faultCode
        fullInfo.faultType = it.faultType
        fullInfo.workMode = it.workMode
        fullInfo.battery = it.battery
        fullInfo.chargeStatus = it.chargeStatus
        fullInfo.repeatClean = it.repeatClean
        fullInfo.waterControl = it.waterControl
        fullInfo.windPower = it.windPower
        fullInfo.areaCleanFlag = it.areaCleanFlag
        fullInfo.mapId = it.mapId
        fullInfo.dustBox = it.dustBox
        fullInfo.mopType = it.mopType
        fullInfo.cleanSchemeId = it.cleanSchemeId
        return fullInfo
    }
}
