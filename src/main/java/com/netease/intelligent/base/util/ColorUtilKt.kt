/*
 * Replaces a color's alpha byte: 0xFF112233 with alpha 0x80 gives 0x80112233.
 */
@file:JvmName("ColorUtilKt")

package com.netease.intelligent.base.util

fun Int.withAlpha(alpha: Int): Int {
    require(alpha in 0..255)
    return this and 0x00FFFFFF or (alpha shl 24)
}
