/*
 * Holds one stored body measurement for a user as a serializable value object that can be passed
 * wherever a TransportObject is expected. It has no behaviour beyond text output, equality and
 * hashing. Its equals and hashCode cover the same thirteen properties, so equal records always
 * hash alike.
 */
package com.netease.intelligent.scales.modules.bluetooth.`object`

import java.io.Serializable
import java.util.Date

/**
 * All properties are mutable, so changing one after the object is placed in a hash-based
 * collection changes its hash and can make it unfindable.
 */
data class HistoryTransportObject(var userId: Long,
                                  var weight: Int,
                                  var bodyAge: Int,
                                  var fatLevel: Int,
                                  var boneWeight: Int,
                                  var muscleWeight: Int,
                                  var bodyWater: Int,
                                  var BMR: Int,
                                  var fatWeight: Int,
                                  var heartRate: Int,
                                  var time: Date?,
                                  var bodyType: Int = 0,
                                  var score: Int = 0) : TransportObject, Serializable {
    override fun toString(): String {
        return """
        userId: $userId
        weight: $weight
        bodyAge: $bodyAge
        fatLevel: $fatLevel
        boneWeight: $boneWeight
        muscleWeight: $muscleWeight
        bodyWaterRate: $bodyWater
        BMR: $BMR
        fatWeight: $fatWeight
        heartRate: $heartRate
        time: $time
        """
    }

    /**
     * Checks identity first, then every property in turn. The nullable time uses Date equality,
     * which matches two null dates or two dates with the same millisecond value.
     */
    override fun equals(other: Any?): Boolean =
            other === this || (other is HistoryTransportObject &&
                    userId == other.userId &&
                    weight == other.weight &&
                    bodyAge == other.bodyAge &&
                    fatLevel == other.fatLevel &&
                    boneWeight == other.boneWeight &&
                    muscleWeight == other.muscleWeight &&
                    bodyWater == other.bodyWater &&
                    BMR == other.BMR &&
                    fatWeight == other.fatWeight &&
                    heartRate == other.heartRate &&
                    time == other.time &&
                    bodyType == other.bodyType &&
                    score == other.score)

    /**
     * Folds each property into the running value with a multiplier of 31. For example, userId 1
     * and weight 2 give 31 * 1 + 2 = 33 before the next step.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + weight
        result = 31 * result + bodyAge
        result = 31 * result + fatLevel
        result = 31 * result + boneWeight
        result = 31 * result + muscleWeight
        result = 31 * result + bodyWater
        result = 31 * result + BMR
        result = 31 * result + fatWeight
        result = 31 * result + heartRate
        // A null time contributes 0, so hashing never throws on records without a timestamp.
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + bodyType
        result = 31 * result + score
        return result
    }
}
