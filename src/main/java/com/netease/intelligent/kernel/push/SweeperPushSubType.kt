package com.netease.intelligent.kernel.push

/**
 * Subtypes of the robot vacuum's pushes (type = its product id).
 */
enum class SweeperPushSubType(val value: Int) {
    Sweeper_Push_Info(PushConstants.MSG_TYPE_PUSH_INFO),
    Sweeper_Push_Map(PushConstants.MSG_TYPE_MAP_INFO),
    Sweeper_Push_History(5),
    Sweeper_Push_Pending_Map(6)
}
