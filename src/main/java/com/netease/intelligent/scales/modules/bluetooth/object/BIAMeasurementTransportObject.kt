/*
 * Holds one BIA measurement result for transport. Every property is mutable with a zero or null
 * default, so an instance can be created empty and filled in field by field.
 */
package com.netease.intelligent.scales.modules.bluetooth.`object`

import java.io.Serializable
import java.util.Date

data class BIAMeasurementTransportObject(

    var userId: Long = 0,
    var weight: Int = 0,
    var bodyAge: Int = 0,
    var fatLevel: Int = 0,
    var boneWeight: Int = 0,
    var muscleWeight: Int = 0,
    var bodyWaterRate: Int = 0,
    var BMR: Int = 0,
    var fatWeight: Int = 0,
    var time: Date? = null,
    var bodyType: Int = 0,
    var bodyScore: Int = 0
) : TransportObject, Serializable {

    /**
     * Overrides the data-class default with a raw string listing every property; it is not
     * trimmed, so output keeps the leading newline and indentation.
     */
    override fun toString(): String {
        return """
        userId: $userId
        weight: $weight
        bodyAge: $bodyAge
        fatLevel: $fatLevel
        boneWeight: $boneWeight
        muscleWeight: $muscleWeight
        bodyWaterRate: $bodyWaterRate
        BMR: $BMR
        fatWeight: $fatWeight
        time: $time
        bodyType: $bodyType
        bodyScore: $bodyScore
        """
    }


}
