/*
 * Holds one heart-rate measurement for transport; unlike the BIA object, all four properties are
 * required, with non-null time.
 */
package com.netease.intelligent.scales.modules.bluetooth.`object`

import java.io.Serializable
import java.util.Date

data class HeartMeasurementTransportObject(var userId: Long, var weight: Int, var heartRate: Int, var time: Date) :
    TransportObject, Serializable {
    override fun toString(): String {
        return """
        userId: $userId
        weight: $weight
        heartRate: $heartRate
        time: $time
        """
    }
}
