/*
 * Abstract base for the layers drawn on a MapView. Each subclass supplies calculate, clear and
 * draw, and may override the gesture hooks. This class exposes the view's mode, paint, grid
 * layout, pan and zoom, and forwards listener notifications and coordinate conversions back to the
 * view. Every property is a getter that reads the MapView on each access, so a subclass always
 * sees the view's current values. No state is held here beyond the view reference.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapData
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.MapRoomItem
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage

abstract class MapSpirit(private val mapView: MapView) {

    /**
     * Built from the runtime class name with each "Spirit" substring removed, so a MapRoomSpirit
     * instance yields "MapRoom" and no subclass has to declare its own tag.
     */
    internal val tag: String
        get() = this::class.java.simpleName.replace("Spirit", "")

    protected val mode: MapMode
        get() = mapView.getMode()

    protected val context: Context
        get() = mapView.context

    protected val resources: Resources
        get() = mapView.resources

    protected val paint: Paint
        get() = mapView.mPaint

    internal val columnCount: Int
        get() = mapView.mColumnCount

    internal val rowCount: Int
        get() = mapView.mRowCount

    internal val cellSize: Float
        get() = mapView.mCellSize

    internal val leftSide: Float
        get() = mapView.mLeftSide

    internal val topSide: Float
        get() = mapView.mTopSide

    internal val gridSizeX: IntArray
        get() = mapView.mGridSizeX

    internal val gridSizeY: IntArray
        get() = mapView.mGridSizeY

    /**
     * Pan offsets and zoom are read fresh on every access rather than captured, so two reads
     * during one computation can differ if the view changes in between.
     */
    internal val translateX: Float
        get() = mapView.mTranslateX

    internal val translateY: Float
        get() = mapView.mTranslateY

    internal val scale: Float
        get() = mapView.mScale

    /**
     * Open so a subclass can report its own selection instead of the view's.
     */
    internal open val selectedRoomIdList: List<Int>
        get() = mapView.getSelectedRoomIdList()

    /**
     * By default this passes dataChange = false; pass true when the underlying map data, not just
     * the view, has changed.
     */
    protected fun refreshOnce(dataChange: Boolean = false) = mapView.refreshOnce(dataChange)

    /**
     * Each notify method forwards to the matching listener on the view and does nothing when that
     * listener is null, so subclasses can report edits without checking for a listener.
     */
    protected fun notifySpot(operation: MapOperation, spot: MapSpot) {
        mapView.mSpotListener?.invoke(operation, spot)
    }

    protected fun notifyArea(operation: MapOperation, areaItem: MapAreaItem, area: MapArea) {
        mapView.mAreaListener?.invoke(operation, areaItem, area)
    }

    protected fun notifyWall(operation: MapOperation, areaItem: MapAreaItem, area: MapArea) {
        mapView.mWallListener?.invoke(operation, areaItem, area)
    }

    protected fun notifyRoomSelect(operation: MapOperation, roomItem: MapRoomItem, roomItems: List<Int>, isForbid: Boolean) {
        mapView.mRoomSelectListener?.invoke(operation, roomItem, roomItems, isForbid)
    }

    protected fun notifyRoomSplit(operation: MapOperation, roomItem: MapRoomItem, points: FloatArray?) {
        mapView.mRoomSplitListener?.invoke(operation, roomItem, points)
    }

    protected fun buildAreaAddCoordinate(mapData: MapData, defaultSize: Float) =
            mapView.buildAreaAddCoordinate(mapData, defaultSize)

    /**
     * The grid, render and physics conversions all delegate to MapView, which defines the
     * FloatArray layout each one expects and returns.
     */
    protected fun FloatArray.gridToRender(): FloatArray {
        return mapView.gridToRender(this)
    }

    protected fun FloatArray.renderToGrid(): FloatArray {
        return mapView.renderToGrid(this)
    }

    /**
     * Takes scale and translation as arguments instead of reading the view's current ones, so draw
     * can apply the exact values it was handed.
     */
    protected fun FloatArray.renderAttachScale(scale: Float, translateX: Float, translateY: Float): FloatArray {
        return mapView.renderAttachScale(this, scale, translateX, translateY)
    }

    protected fun FloatArray.renderDetachScale(): FloatArray {
        return mapView.renderDetachScale(this)
    }

    protected fun FloatArray.gridToPhysics(): FloatArray {
        return mapView.gridToPhysics(this)
    }

    protected fun FloatArray.physicsToGrid(): FloatArray {
        return mapView.physicsToGrid(this)
    }

    // The spirits call these conversions as plain functions too.
    @JvmName("gridToRenderOf")
    protected fun gridToRender(point: FloatArray) = point.gridToRender()

    /**
     * JvmName is required because a member extension on FloatArray and a function taking one
     * FloatArray compile to the same JVM signature, since the receiver becomes the first
     * parameter; without the distinct names each pair would clash.
     */
    @JvmName("renderToGridOf")
    protected fun renderToGrid(point: FloatArray) = point.renderToGrid()

    @JvmName("renderAttachScaleOf")
    protected fun renderAttachScale(point: FloatArray, scale: Float, translateX: Float, translateY: Float) =
            point.renderAttachScale(scale, translateX, translateY)

    @JvmName("renderDetachScaleOf")
    protected fun renderDetachScale(point: FloatArray) = point.renderDetachScale()

    @JvmName("gridToPhysicsOf")
    protected fun gridToPhysics(point: FloatArray) = point.gridToPhysics()

    @JvmName("physicsToGridOf")
    protected fun physicsToGrid(point: FloatArray) = point.physicsToGrid()

    /**
     * True only when the wall layer holds an area item flagged isForbiddenRoom whose id equals
     * roomId. For example, wall items [id 3 forbidden, id 5 not forbidden] give true for 3 and
     * false for 5. A null renderingWall or a null list gives false.
     */
    protected fun isForbiddenRoom(renderingMapPackage: RenderingMapPackage, roomId: Int) =
            renderingMapPackage.renderingWall?.areaItemList?.filter { it.isForbiddenRoom }?.find { it.id == roomId } != null

    // Classic methods of MapSpirit.

    abstract fun calculate(renderingMapPackage: RenderingMapPackage)

    abstract fun clear()

    /**
     * Scale and translation arrive as parameters, in addition to the same-named properties above.
     */
    abstract fun draw(canvas: Canvas, renderingMapPackage: RenderingMapPackage,
                      scale: Float, translateX: Float, translateY: Float)

    // Gesture callbacks forwarded by the map view.

    open fun onDown(renderingMapPackage: RenderingMapPackage, e: MotionEvent) = false

    open fun onUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent) {
    }

    /**
     * Gesture hooks default to doing nothing, and the Boolean ones return false. A subclass
     * overrides only the gestures it handles, and its result goes back to the map view.
     */
    open fun onScroll(renderingMapPackage: RenderingMapPackage,
                      e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) = false

    open fun onFling(renderingMapPackage: RenderingMapPackage,
                     e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) = false

    open fun onSingleTapUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent) = false

    open fun onShowPress(renderingMapPackage: RenderingMapPackage, e: MotionEvent) {
    }

    open fun onLongPress(renderingMapPackage: RenderingMapPackage, e: MotionEvent) {
    }

    /**
     * The scale hooks follow the same default: false from begin and scale, and nothing at end.
     */
    open fun onScaleBegin(renderingMapPackage: RenderingMapPackage, detector: ScaleGestureDetector) = false

    open fun onScale(renderingMapPackage: RenderingMapPackage, detector: ScaleGestureDetector) = false

    open fun onScaleEnd(renderingMapPackage: RenderingMapPackage, detector: ScaleGestureDetector) {
    }
}
