/*
 * Maps the integer sex codes 1 and 0 to enum constants, with a reverse lookup.
 */
package com.netease.intelligent.scales.modules.bluetooth.`object`

/**
 *   性别
 */
enum class Sex(val value: Int) {
    /**
     *   男
     */
    Male(1),
    /**
     *   女
     */
    Female(0);

    companion object {
        /**
         * Returns null for any code other than 1 or 0.
         */
        fun valueOf(value: Int): Sex? {
            return when (value) {
                Male.value -> Male
                Female.value -> Female
                else -> null
            }
        }
    }
}
