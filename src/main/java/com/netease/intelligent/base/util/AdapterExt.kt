package com.netease.intelligent.base.util

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.itemClickWithDebounce(
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    var last = 0L
    setOnItemClickListener { adapter, view, position ->
        val now = System.currentTimeMillis()
        if (now - last >= 500L) {
            last = now
            action(adapter, view, position)
        }
    }
}

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.itemChildClickWithDebounce(
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    var last = 0L
    setOnItemChildClickListener { adapter, view, position ->
        val now = System.currentTimeMillis()
        if (now - last >= 500L) {
            last = now
            action(adapter, view, position)
        }
    }
}
