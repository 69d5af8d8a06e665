/*
 * Four integer paging figures: page count, index, size and total count.
 */
package com.netease.intelligent.base.model

data class PageInfo(
        val pageCnt: Int,
        val pageIndex: Int,
        val pageSize: Int,
        val totalCnt: Int
)
