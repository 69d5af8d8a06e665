/*
 * Clips another drawable to a rectangle with chosen corners rounded. Each bounds change passes the
 * bounds on to the wrapped drawable and rebuilds mPath from the Position bits, and draw then
 * erases everything that path covers.
 */
package com.netease.intelligent.base.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 实现各个角上都有圆角的图片
 */
class RoundRectDrawable(
        protected val drawable: Drawable,
        protected val cornerRadius: Float,
        protected val position: Position) : Drawable() {

    /**
     * Bits map to corners as updatePath reads them: 8 top-left, 4 top-right, 2 bottom-right, 1
     * bottom-left.
     */
    enum class Position(val value: Int) {
        All(15),
        Top(0b1100),
        Bottom(0b0011),
        Left(0b1001),
        Right(0b0110)
    }

    protected val mRect: RectF = RectF()
    protected val mPath: Path = Path()
    protected val mPaint: Paint = Paint()

    init {
        mPaint.isAntiAlias = true
        mPaint.isDither = true
        mPaint.style = Style.FILL
        // DST_OUT keeps destination pixels only where the path paints nothing.
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        drawable.bounds = bounds

        mRect.set(bounds)

        updatePath()
    }

    /**
     * The order matters because DST_OUT removes already drawn pixels outside the rounded rect, so
     * the inner drawable must be drawn before the path. Both are drawn into a layer so that only
     * this drawable's pixels are affected.
     */
    override fun draw(canvas: Canvas) {
        val saveCount = canvas.saveLayer(mRect, null)
        drawable.draw(canvas)
        canvas.drawPath(mPath, mPaint)
        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
        mPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        drawable.colorFilter = cf
        mPaint.colorFilter = cf
    }

    /**
     * Translucent because the cut corners leave transparent pixels.
     */
    override fun getOpacity(): Int =
            PixelFormat.TRANSLUCENT

    private fun updatePath() {
        // addRoundRect wants eight radii, an x and a y per corner, from top-left clockwise. Bits
        // are read from 1 upward, so Top 0b1100 first yields [0,0,0,0,r,r,r,r], which the reverse
        // turns into [r,r,r,r,0,0,0,0].
        val corners = ArrayList<Float>(8)

        var p = position.value

        // 四个角各占一位，每个角需要两个半径值
        repeat(4) {
            // 从左下脚开始
            if ((p and 0x01) > 0) {
                corners.add(cornerRadius)
                corners.add(cornerRadius)
            } else {
                corners.add(0.0f)
                corners.add(0.0f)
            }

            p = p shr 1
        }

        corners.reverse() // 从左上顶开始

        //重置path
        mPath.reset()
        //添加圆角矩形
        mPath.addRoundRect(mRect, corners.toFloatArray(), Path.Direction.CW) // 顺时针填充
        // Inverse fill makes the path cover only the area outside the rounded rectangle, the
        // corners that DST_OUT then erases.
        mPath.fillType = Path.FillType.INVERSE_WINDING
    }

}
