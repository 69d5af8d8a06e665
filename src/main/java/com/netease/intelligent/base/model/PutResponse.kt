/*
 * Holds one Long id in an immutable data class.
 */
package com.netease.intelligent.base.model

data class PutResponse(
        val id: Long
)
