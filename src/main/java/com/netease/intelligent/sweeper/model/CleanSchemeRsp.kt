/*
 * Pairs a total count with a list of clean schemes, defaulting to zero and empty.
 */
package com.netease.intelligent.sweeper.model

data class CleanSchemeRsp(
    val total: Int = 0,
    val list: List<CleanScheme> = emptyList()
)
