/*
 * Carries one read-only firmware version string, empty by default.
 */
package com.netease.intelligent.sweeper.model

class SweeperFirmwareInfo {
    // 固件版本
    val firmwareVersion = ""
}
