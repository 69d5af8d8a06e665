/*
 * Adds startMinute * 60 + startSecond to each value; for example, a start of 2:05 maps 10 to 135.
 */
package com.netease.intelligent.massage.modules.home

import io.reactivex.functions.Function

internal class CountDownOffset(private val startMinute: Int, private val startSecond: Int) : Function<Long, Long> {
    override fun apply(it: Long): Long = it + startMinute * 60 + startSecond
}
