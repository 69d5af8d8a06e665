/*
 * Holds optional tip strings; because tips is an array, the data class equals compares it by
 * reference.
 */
package com.netease.intelligent.sweeper.model

data class LoadingInfo(
    var tips: Array<String>? = null
)
