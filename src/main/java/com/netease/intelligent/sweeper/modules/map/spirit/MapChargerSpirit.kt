/*
 * Draws the charging dock icon on the map. calculate turns the dock's physical pose into the
 * top-left and bottom-right corners of a square in render space and caches them in two fields.
 * draw scales and translates those corners for the current view, rotates the canvas by the dock's
 * heading and paints the drawable into them. Nothing appears until calculate has run, and clear
 * drops the cached corners so draw skips until the next calculate.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage

class MapChargerSpirit(mapView: MapView) : MapSpirit(mapView) {
    // 充电器图片
    private val CHARGE_DRAWABLE by lazy {
        ContextCompat.getDrawable(context,R.drawable.sweeper_map_charge)
    }

    // 充电器尺寸
    private val CHARGE_SIZE by lazy {
        // The icon's side length, in the same physical units as poseX and poseY. Half of it is
        // subtracted or added on each axis, so a dock at (1.0, 2.0) spans x 0.86 to 1.14 and y
        // 2.14 to 1.86.
        0.28F
    }
    private var leftTopCoordinate: FloatArray? = null
    private var rightBottomCoordinate: FloatArray? = null

    override fun calculate(renderingMapPackage: RenderingMapPackage) {
        // Corners are recomputed only when the change flags report a new dock pose. Otherwise the
        // corners from an earlier call stay in use.
        if(!renderingMapPackage.changeInfo.isRenderingChargeChange
            || renderingMapPackage.renderingCharge == null) return

        val renderingCharge = renderingMapPackage.renderingCharge

        leftTopCoordinate = gridToRender(physicsToGrid(floatArrayOf(renderingCharge!!.poseX - CHARGE_SIZE / 2F, renderingCharge.poseY + CHARGE_SIZE / 2F)))
        rightBottomCoordinate = gridToRender(physicsToGrid(floatArrayOf(renderingCharge!!.poseX + CHARGE_SIZE / 2, renderingCharge!!.poseY - CHARGE_SIZE / 2)))
    }

    override fun draw(
        canvas: Canvas,
        renderingMapPackage: RenderingMapPackage,
        scale: Float,
        translateX: Float,
        translateY: Float
    ) {
        val renderingCharge = renderingMapPackage.renderingCharge
        if(renderingCharge ==null || leftTopCoordinate == null || rightBottomCoordinate == null)  return
        // These locals shadow the cached fields, which stay unscaled so each frame's scale and
        // translation are applied fresh. A null result from renderAttachScale skips drawing.
        var leftTopCoordinate = renderAttachScale(leftTopCoordinate!!,scale,translateX,translateY)
        if (leftTopCoordinate == null)  return
        var rightBottomCoordinate = renderAttachScale(rightBottomCoordinate!!,scale,translateX,translateY)
        if (rightBottomCoordinate == null)  return

        val centerX = (leftTopCoordinate[0] + rightBottomCoordinate[0]) / 2F
        val centerY = (leftTopCoordinate[1] + rightBottomCoordinate[1]) / 2F
        val robotDrawable = CHARGE_DRAWABLE ?: return

        canvas.save()
        // posePhi is treated as radians. The rotation is negated and pivoted on the icon's center,
        // and save/restore keeps it from affecting later drawing on the same canvas.
        canvas.rotate(-Math.toDegrees(renderingCharge.posePhi.toDouble()).toFloat(), centerX,centerY)
        robotDrawable.setBounds(leftTopCoordinate[0].toInt(), leftTopCoordinate[1].toInt(),rightBottomCoordinate[0].toInt(), rightBottomCoordinate[1].toInt())
        robotDrawable.draw(canvas)
        canvas.restore()
    }

    override fun clear() {
        leftTopCoordinate = null
        rightBottomCoordinate = null
    }
}
