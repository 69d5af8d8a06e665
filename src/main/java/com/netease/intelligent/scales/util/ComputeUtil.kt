/*
 * Converts scale readings for display and storage: a kilogram weight into the chosen unit, BMI
 * from centimetres and kilograms, whole-year age from a birth timestamp and back, and fat weight
 * as a percentage of body weight.
 */
package com.netease.intelligent.scales.util

import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import java.util.Calendar
import kotlin.math.pow

object ComputeUtil {
    fun computeWeight(value: Float, unit: WeightUnit): Float {
        return when (unit) {
            WeightUnit.Kg -> {
                value
            }
            WeightUnit.Lb -> {
                (value * 2.20462262).toFloat()
            }
            WeightUnit.St -> {
                (value * 0.15747304).toFloat()
            }
            WeightUnit.Jin -> {
                value * 2
            }
        }
    }

    /**
     * Height is in centimetres, so 170 and 65f give 65 / 1.7² ≈ 22.5.
     */
    fun computeBMI(height: Int, weight: Float) = (weight / (height / 100.0).pow(2.0)).toFloat()

    fun computeAge(birthday: Long?): Int {
        if (birthday == null) return 0
        val now = Calendar.getInstance()
        val userBirthday = Calendar.getInstance().apply { timeInMillis = birthday }
        var age = now[Calendar.YEAR] - userBirthday[Calendar.YEAR]
        // Drops one year while this year's birthday month and day are still ahead, e.g. born in
        // June, asked in March.
        if (userBirthday[Calendar.MONTH] > now[Calendar.MONTH] || userBirthday[Calendar.MONTH] == now[Calendar.MONTH] && userBirthday[Calendar.DATE] > now[Calendar.DATE]) {
            age--
        }
        return age
    }

    fun computeBirthday(age: Int): Long {
        // The birthday of someone that age today: now less age years.
        return Calendar.getInstance().apply { add(Calendar.YEAR, -age) }.timeInMillis
    }

    fun computeFatRadio(fatWeight: Float, weight: Float) = fatWeight * 100 / weight
}
