package com.netease.intelligent.kernel.push

/**
 * Subtypes every product shares.
 */
enum class ProductGenericPushSubType(val value: Int) {
    Device_Status(PushConstants.MSG_TYPE_EQUIP_STATUS),
    /** A scene run's result (SceneResultPush). */
    Scene_Result(10)
}
