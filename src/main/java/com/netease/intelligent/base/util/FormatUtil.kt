/*
 * Converts a byte count into the largest binary unit (1024 steps, up to TB) that keeps the value
 * at or above 1.
 */
package com.netease.intelligent.base.util

object FormatUtil {
    enum class Unit{
        B,
        KB,
        MB,
        GB,
        TB

    }

    data class Data(val value:Double, val unit:Unit)

    /**
     * Divides by 1024 until the value drops below 1024 or TB is reached. For example, 1536 B
     * becomes 1.5 KB. Starting from KB treats the input as kilobytes.
     */
    fun formatData(value:Long, unit: Unit = Unit.B): Data {
        val size = 1024.0
        var v = value.toDouble()
        val units = Unit.values()
        var u = units.indexOf(unit)
        while (u < units.size-1 && v >= size) {
            v /= size
            u++
        }
        return Data(v, units[u])
    }


}
