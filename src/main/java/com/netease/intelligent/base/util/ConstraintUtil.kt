/*
 * Each chain starts with begin, which copies the layout's current constraints into a
 * ConstraintSet. The edit methods change only that copy, and commit applies it. Calls made before
 * begin or after commit change nothing, because the set is null then.
 */
package com.netease.intelligent.base.util

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Chained edits of a ConstraintLayout's constraints:
 * `ConstraintUtil(root).begin()?.Right_toRightOf(id, 0)?.setMarginRight(id, px)?.commit()`.
 * An anchor id of 0 means the parent.
 */
class ConstraintUtil(private val layout: ConstraintLayout) {

    private var set: ConstraintSet? = null

    fun begin(): ConstraintUtil? {
        set = ConstraintSet().apply { clone(layout) }
        return this
    }

    private fun anchor(id: Int) = if (id == 0) ConstraintSet.PARENT_ID else id

    fun Right_toRightOf(startId: Int, endId: Int): ConstraintUtil? {
        // Clearing the opposite side stops the view from being held by both edges, which would
        // center it between them.
        set?.clear(startId, ConstraintSet.LEFT)
        set?.connect(startId, ConstraintSet.RIGHT, anchor(endId), ConstraintSet.RIGHT)
        return this
    }

    fun Left_toLeftOf(startId: Int, endId: Int): ConstraintUtil? {
        set?.clear(startId, ConstraintSet.RIGHT)
        set?.connect(startId, ConstraintSet.LEFT, anchor(endId), ConstraintSet.LEFT)
        return this
    }

    fun setMarginRight(id: Int, px: Int): ConstraintUtil? {
        set?.setMargin(id, ConstraintSet.RIGHT, px)
        return this
    }

    fun setMarginLeft(id: Int, px: Int): ConstraintUtil? {
        set?.setMargin(id, ConstraintSet.LEFT, px)
        return this
    }

    fun commit() {
        set?.applyTo(layout)
        // Clearing the set means the next chain must call begin again.
        set = null
    }
}
