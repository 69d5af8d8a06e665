/*
 * Draws the robot icon on the map. calculate caches the icon's render-space corners from the
 * robot's physical pose, draw scales them for the current view and paints one of two drawables,
 * and clear drops the cache. mapView.isTrapMap is read in both calculate and draw: it enlarges the
 * icon and switches to the trapped image, which is drawn without rotation.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import androidx.core.content.res.ResourcesCompat
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage

class MapRobotSpirit(private val mapView: MapView) : MapSpirit(mapView) {
    companion object {
        // 通用机器人尺寸
        val ROBOT_SIZE by lazy {
            0.35F
        }
    }
    // 机器人图片
    private val ROBOT_DRAWABLE by lazy {
        ResourcesCompat.getDrawable(resources, R.drawable.sweeper_map_robot, null)
    }

    // 机器人被困图片
    private val ROBOT_TRAP_DRAWABLE by lazy {
        ResourcesCompat.getDrawable(resources, R.drawable.sweeper_trap_robot, null)
    }
    private var leftTopCoordinate: FloatArray? = null
    private var rightBottomCoordinate: FloatArray? = null

    override fun calculate(renderingMapPackage: RenderingMapPackage) {
        if(!renderingMapPackage.changeInfo.isRenderingRobotChange
            || renderingMapPackage.renderingRobot == null) return

        var robotSize = ROBOT_SIZE
        // On a trap map the side grows by a factor of 1.64, so 0.35 becomes 0.574 and each corner
        // sits 0.287 from the pose instead of 0.175. The size is baked into the cached corners, so
        // a change to isTrapMap only resizes the icon at the next calculate that passes the change
        // check.
        if (mapView.isTrapMap){
            robotSize *= 1.64F
        }

        val renderingRobot = renderingMapPackage.renderingRobot
         leftTopCoordinate = gridToRender(physicsToGrid(
            floatArrayOf(
                renderingRobot!!.poseX - robotSize / 2F,
                renderingRobot.poseY + robotSize / 2F
            )
        ))
         rightBottomCoordinate = gridToRender(physicsToGrid(
            floatArrayOf(
                renderingRobot!!.poseX + robotSize / 2,
                renderingRobot!!.poseY - robotSize / 2
            )
        ))
    }

    override fun draw(
        canvas: Canvas,
        renderingMapPackage: RenderingMapPackage,
        scale: Float,
        translateX: Float,
        translateY: Float
    ) {
        val renderingRobot = renderingMapPackage.renderingRobot
        if(renderingRobot ==null || leftTopCoordinate == null || rightBottomCoordinate == null)  return
        // The cached corners stay unscaled, and each frame applies its own scale and translation.
        // A null result from renderAttachScale skips drawing.
        var leftTopCoordinate = renderAttachScale(leftTopCoordinate!!,scale,translateX,translateY)
        if (leftTopCoordinate == null)  return
        var rightBottomCoordinate = renderAttachScale(rightBottomCoordinate!!,scale,translateX,translateY)
        if (rightBottomCoordinate == null)  return

        val centerX = (leftTopCoordinate[0] + rightBottomCoordinate[0]) / 2F
        val centerY = (leftTopCoordinate[1] + rightBottomCoordinate[1]) / 2F

        canvas.save()
        // save comes before this choice because only the non-trap branch rotates the canvas, by
        // the negated heading in radians around the icon's center. The trapped image is drawn
        // upright, and restore undoes either case.
        val robotDrawable = if (mapView.isTrapMap) ROBOT_TRAP_DRAWABLE else {
            canvas.rotate(-Math.toDegrees(renderingRobot.posePhi.toDouble()).toFloat(), centerX,centerY)
            ROBOT_DRAWABLE
        }

        // A drawable that failed to load is null, so both calls are skipped while save and restore
        // still pair up.
        robotDrawable?.setBounds(leftTopCoordinate[0].toInt(), leftTopCoordinate[1].toInt(),rightBottomCoordinate[0].toInt(), rightBottomCoordinate[1].toInt())
        robotDrawable?.draw(canvas)
        canvas.restore()

    }

    override fun clear() {
        leftTopCoordinate = null
        rightBottomCoordinate = null
    }

}
