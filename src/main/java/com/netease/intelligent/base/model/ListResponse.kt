/*
 * Holds a list of T plus optional PageInfo, which defaults to null.
 */
package com.netease.intelligent.base.model

data class ListResponse<out T>(
        val list: List<T>,
        val page: PageInfo? = null
)
