/*
 * Weight units keyed by integer codes 0 to 3. toString gives a display label, either "kg" or a
 * Chinese unit name.
 */
package com.netease.intelligent.scales.modules.bluetooth.`object`

enum class WeightUnit(val value: Int) {
    /**
     *    公斤
     */
    Kg(0),
    /**
     *   磅
     */
    Lb(1),
    /**
     *   石
     */
    St(2),
    /**
     *   斤
     */
    Jin(3);

    override fun toString(): String {
        return when (this) {
            Kg -> "kg"
            Lb -> "磅"
            St -> "石"
            Jin -> "斤"
        }
    }
}
