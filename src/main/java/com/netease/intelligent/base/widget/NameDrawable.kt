/*
 * Draws a circular name badge: a disc filled with a diagonal two-color gradient, with one white
 * character centered on it. The constructor picks the character and its color pair once. draw()
 * sizes everything from the current bounds.
 */
package com.netease.intelligent.base.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

import java.util.regex.Pattern
import kotlin.math.min

class NameDrawable(text: String): Drawable() {

    /**
     * Keeps the Drawable default of no intrinsic size, so the drawn size comes only from the
     * bounds the host sets.
     */
    override fun getIntrinsicWidth(): Int {
        return super.getIntrinsicWidth()
    }

    override fun getIntrinsicHeight(): Int {
        return super.getIntrinsicHeight()
    }

    private val COLORS = arrayOf(
        intArrayOf(Color.parseColor("#BBCAD1"), Color.parseColor("#8198A8")),
        intArrayOf(Color.parseColor("#70D2FF"), Color.parseColor("#0092FF")),
        intArrayOf(Color.parseColor("#9AFCFF"), Color.parseColor("#06CBDE")),
        intArrayOf(Color.parseColor("#FF944C"), Color.parseColor("#FF6700")),
    )

    private val mPaint = Paint()
    private val mText: String
    private val mColor: IntArray

    init {
        mText = getText(text)
        mColor = getColor(mText)

        mPaint.isAntiAlias = true
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.color = Color.WHITE
    }

    override fun draw(canvas: Canvas) {
        // The radius is half the shorter side, so 100x60 bounds give a radius of 30.
        val size = min(bounds.width().toFloat(), bounds.height().toFloat()) / 2
        val centerX = bounds.centerX().toFloat()
        val centerY = bounds.centerY().toFloat()

        val gradient = LinearGradient(
            centerX - size,
            centerY - size,
            centerX + size,
            centerY + size,
            mColor,
            null,
            Shader.TileMode.CLAMP
        )
        mPaint.shader = gradient
        canvas.drawCircle(centerX, centerY, size, mPaint)
        // Clearing the shader makes the text draw in the paint's solid white instead of the
        // gradient.
        mPaint.shader = null

        mPaint.textSize = size
        drawTextCenterVertical(canvas, mText, centerX, centerY, mPaint)
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    // 获取绘制文字
    private fun getText(text: String): String {
        if (text.isBlank()) return ""

        val regex1 = Pattern.compile("[\\u4e00-\\u9fa5](?!.*[\\u4e00-\\u9fa5])");
        val matcher1 = regex1.matcher(text);
        if (matcher1.find()) {
            return matcher1.group();
        }
        // With no such character, the first ASCII letter is used, so "1 bob" gives "b". With no
        // letter at all, the first non-space character is used.
        val regex2 = Pattern.compile("[a-zA-Z]");
        val matcher2 = regex2.matcher(text);
        if (matcher2.find()) {
            return matcher2.group();
        }
        return text.trim().first().toString()
    }

    // 获取背景色
    private fun getColor(text: String): IntArray {
        return if (text.isBlank()) {
            COLORS[0]
        } else {
            // The index is the character code modulo the table size: 'A' has code 65, and 65 % 4 =
            // 1 picks COLORS[1].
            val index = text.toCharArray().first().code
            COLORS[index % COLORS.size]
        }
    }

    // 实现文字垂直居中
    private fun drawTextCenterVertical(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
        // top is negative, so this centers the top-to-bottom box on y. With top -20 and bottom 5,
        // the baseline is y + 7.5 and the box spans y - 12.5 to y + 12.5.
        val baseline = y + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom)
        canvas.drawText(text, x, baseline, paint)
    }
}
