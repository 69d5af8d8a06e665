package com.netease.intelligent.sweeper.modules.map

import android.os.SystemClock
import android.view.MotionEvent

/**
 * A finger on the map: down on the first grid cell, through the others, up on the last (one cell
 * is a tap). Robolectric gives the map no surface to draw on, so it is laid out as its thumbnail is.
 */
fun MapView.touch(vararg cells: Pair<Float, Float>) {
    drawThump()
    val now = SystemClock.uptimeMillis()
    cells.forEachIndexed { i, (x, y) ->
        val at = gridToRender(floatArrayOf(x, y))
        val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * i, action, at[0], at[1], 0))
        if (i == cells.size - 1) {
            dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * i + 5, MotionEvent.ACTION_UP, at[0], at[1], 0))
        }
    }
}
