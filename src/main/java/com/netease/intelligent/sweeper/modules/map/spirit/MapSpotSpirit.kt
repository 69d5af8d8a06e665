/*
 * Shows one spot marker on the map and lets the user place or move it by tapping while in SetSpot
 * mode. When the package flags a spot change, calculate turns the spot pose from physics to grid
 * to render coordinates and caches the result. draw scales that cached point and paints the
 * marker, and clear drops the cache. A tap runs the conversions in reverse to build a new spot,
 * reports it as Add or Update, updates the cache and asks for one redraw.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.util.MapUtil

class MapSpotSpirit(mapView: MapView) : MapSpirit(mapView) {

    private val spotDrawable: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.sweeper_map_spot) }
    private val spotSize: Int by lazy { UIUtils.dip2px(28) }

    /**
     * Render-space spot position; while it is null, draw paints nothing.
     */
    private var coordinate: FloatArray? = null

    override fun calculate(renderingMapPackage: RenderingMapPackage) {
        if (renderingMapPackage.changeInfo.isRenderingSpotChange) {
            renderingMapPackage.renderingSpot?.apply {
                coordinate = gridToRender(physicsToGrid(floatArrayOf(poseX, poseY)))
            }
        }
    }

    override fun draw(canvas: Canvas, renderingMapPackage: RenderingMapPackage, scale: Float, translateX: Float, translateY: Float) {
        // Copied to a local so the null check below also covers the later use.
        val coordinate = coordinate
        if (renderingMapPackage.renderingSpot == null || coordinate == null) {
            return
        }
        // The marker is anchored with its bottom center on the spot position
        renderAttachScale(coordinate, scale, translateX, translateY)?.let {
            // With spotSize 84 px and a point at (200, 300), the bounds are (158, 216, 242, 300).
            spotDrawable?.setBounds(
                (it[0] - spotSize / 2).toInt(),
                (it[1] - spotSize).toInt(),
                (it[0] + spotSize / 2).toInt(),
                it[1].toInt()
            )
            spotDrawable?.draw(canvas)
        }
    }

    override fun clear() {
        coordinate = null
    }

    override fun onSingleTapUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent): Boolean {
        if (mode != MapMode.SetSpot) {
            return false
        }

        // Without map data the tap is left unconsumed, so false is returned.
        return renderingMapPackage.originalPackage.mapData?.let {
            val coordinate = renderToGrid(renderDetachScale(floatArrayOf(e.x, e.y)))
            val physics = gridToPhysics(coordinate)
            val spot = MapUtil.buildMapSpot(it.mapHeadId)
            spot.poseX = physics[0]
            spot.poseY = physics[1]
            // Chosen before the next line replaces renderingSpot, so a first placement is Add and
            // later ones are Update.
            val operation = if (renderingMapPackage.renderingSpot == null) MapOperation.Add else MapOperation.Update
            renderingMapPackage.renderingSpot = spot
            notifySpot(operation, spot)
            // Refreshes the cache directly, so the marker shows without waiting for calculate.
            this.coordinate = gridToRender(physicsToGrid(floatArrayOf(spot.poseX, spot.poseY)))
            refreshOnce()
            true
        } ?: false
    }

}
