package com.netease.intelligent.kernel.config

/**
 * Bounds of the profile pickers: the earliest birthday year (the picker starts on January 1 of
 * it), the youngest age, height in tenths of a cm (as HeightItem takes it).
 */
object UserConfig {
    const val USER_AGE_MIN = 3
    const val USER_BIRTHDAY_MAX = 1900
    const val USER_HEIGHT_MIN = 500
    const val USER_HEIGHT_MAX = 2500
}
