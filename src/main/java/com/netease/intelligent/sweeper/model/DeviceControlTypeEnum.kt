/*
 * Gives four device control actions the integer codes 1 through 4 in value.
 */
package com.netease.intelligent.sweeper.model

enum class DeviceControlTypeEnum(val value: Int) {
    Calibrate(0x1),
    ResetMap(0x2),
    LocateRobot(0x3),
    RestoreFactory(0x4),
}
