package com.netease.intelligent.base.util

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

private const val DEBOUNCE_MS = 500L

/** Lets a call through unless the previous call it let through was under 500 ms ago. */
internal class Debounce {
    private var last = 0L

    fun pass(): Boolean {
        val now = System.currentTimeMillis()
        if (now - last < DEBOUNCE_MS) return false
        last = now
        return true
    }
}

/** Runs [action] on a click unless the previous accepted click on this view was under 500 ms ago. */
fun View.clickWithDebounce(action: () -> Unit) {
    val debounce = Debounce()
    setOnClickListener { if (debounce.pass()) action() }
}

/** Sets enabled on this view and every view below it. */
fun View.setEnableWithChild(enable: Boolean) {
    isEnabled = enable
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).setEnableWithChild(enable)
}

/** Sets selected on this view and every view below it. */
fun View.setSelectedWithChild(selected: Boolean) {
    isSelected = selected
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).setSelectedWithChild(selected)
}

/** dp to px, in the forms the callers use: getDp(8), 8.getDp(), 8.getDp and 8.dp. */
fun getDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)

val Int.getDp: Int get() = getDp(this)

@get:JvmName("dpOf")
val Int.dp: Int get() = getDp(this)
