package com.netease.intelligent.base.widget.highlight.position

import android.graphics.RectF

/**
 * Where a guide's tip view goes beside its highlighted view. [place] gets the view's bounds and
 * the tip's measured size (all within the guide overlay) and returns the tip's left and top.
 * [offsetX] and [offsetY] shift the tip from that place, in px.
 */
abstract class OnBaseCallback @JvmOverloads constructor(
    protected val offsetX: Int = 0,
    protected val offsetY: Float = 0f
) {
    abstract fun place(target: RectF, tipWidth: Int, tipHeight: Int): Pair<Float, Float>
}

/** Below the view, right edges lined up. */
class OnRightBottomPosCallback @JvmOverloads constructor(offsetX: Int = 0, offsetY: Float = 0f) : OnBaseCallback(offsetX, offsetY) {
    override fun place(target: RectF, tipWidth: Int, tipHeight: Int) =
        (target.right - tipWidth + offsetX) to (target.bottom + offsetY)
}

/** Below the view, left edges lined up. */
class OnLeftBottomPosCallback @JvmOverloads constructor(offsetX: Int = 0, offsetY: Float = 0f) : OnBaseCallback(offsetX, offsetY) {
    override fun place(target: RectF, tipWidth: Int, tipHeight: Int) =
        (target.left + offsetX) to (target.bottom + offsetY)
}

/** Above the view, right edges lined up. */
class OnRightTopPosCallback @JvmOverloads constructor(offsetX: Int = 0, offsetY: Float = 0f) : OnBaseCallback(offsetX, offsetY) {
    override fun place(target: RectF, tipWidth: Int, tipHeight: Int) =
        (target.right - tipWidth + offsetX) to (target.top - tipHeight - offsetY)
}

/** Above the view, left edges lined up. */
class OnTopLeftPosCallback @JvmOverloads constructor(offsetX: Int = 0, offsetY: Float = 0f) : OnBaseCallback(offsetX, offsetY) {
    override fun place(target: RectF, tipWidth: Int, tipHeight: Int) =
        (target.left + offsetX) to (target.top - tipHeight - offsetY)
}

/** Above the view, at the left edge of the screen. */
class OnTopScreenLeftPosCallback @JvmOverloads constructor(offsetX: Int = 0, offsetY: Float = 0f) : OnBaseCallback(offsetX, offsetY) {
    override fun place(target: RectF, tipWidth: Int, tipHeight: Int) =
        offsetX.toFloat() to (target.top - tipHeight - offsetY)
}
