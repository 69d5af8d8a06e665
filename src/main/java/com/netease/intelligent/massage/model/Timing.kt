/*
 * The shared base for CarryTiming and HeatTiming, which each fill minute from their own payload
 * byte.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

/**
 * 发热、随行工作时长
 */
abstract class Timing : TransportNotifyPackage() {
    /**
     * The field stays 0 until fromByteArray runs.
     */
    var minute = 0
}
