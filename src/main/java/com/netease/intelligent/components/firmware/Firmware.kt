/*
 * Component descriptor returning the name Firmware and a FirmwareLife class path as its life
 * string.
 */
package com.netease.intelligent.components.firmware

import com.netease.intelligent.components.Component

class Firmware : Component() {
    override fun life(): String {
        return "com.netease.intelligent.firmware.api.FirmwareLife"
    }

    override fun name(): String {
        return "Firmware"
    }
}
