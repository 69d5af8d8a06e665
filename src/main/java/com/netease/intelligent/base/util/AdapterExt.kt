/*
 * Extensions that register BaseQuickAdapter item and child click listeners. Each registration
 * makes its own Debounce, and the action runs only when its pass() returns true.
 */
package com.netease.intelligent.base.util

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.itemClickWithDebounce(
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    val debounce = Debounce()
    setOnItemClickListener { adapter, view, position -> if (debounce.pass()) action(adapter, view, position) }
}

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.itemChildClickWithDebounce(
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    val debounce = Debounce()
    // Child clicks get a Debounce separate from the one used for item clicks.
    setOnItemChildClickListener { adapter, view, position -> if (debounce.pass()) action(adapter, view, position) }
}
