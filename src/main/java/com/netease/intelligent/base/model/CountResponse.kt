/*
 * Holds a single Long count in an immutable data class.
 */
package com.netease.intelligent.base.model

data class CountResponse(
        val count: Long
)
