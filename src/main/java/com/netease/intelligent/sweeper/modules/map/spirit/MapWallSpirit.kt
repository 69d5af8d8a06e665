/*
 * Draws the virtual-wall rectangles on the map and lets the user select, drag, resize and delete
 * them while the map is in SetWall mode. calculate and updateWallRect cache each wall's rectangle
 * in render coordinates, keyed by wall id; draw then projects those rectangles with the current
 * scale and translation and stores the results, which every touch handler uses for hit testing. A
 * gesture runs onDown (records what was hit and snapshots the selected wall), then onScroll
 * (rewrites the wall's point list), then onUp (reports the change through notifyWall). A tap
 * selects a wall or deletes the selected one, and addWall inserts a default-sized wall and selects
 * it.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.util.MapUtil

import kotlin.math.abs

/**
 * 墙
 */
class MapWallSpirit(mapView: MapView) : MapSpirit(mapView) {

    private val WALL_DRAWABLE_UNSELECTED: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.sweeper_map_wall_unselected)
    }

    private val WALL_DRAWABLE_SELECTED: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.sweeper_map_wall_selected)
    }

    private val WALL_SCALE_DRAWABLE: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.sweeper_map_wall_scale)
    }

    /**
     * Used both as the on-screen size of the resize handle and as the touch tolerance around the
     * bottom-right corner in onDown.
     */
    private val WALL_SCALE_SIZE by lazy {
        UIUtils.dip2px(18)
    }

    private val WALL_DELECT_DRAWABLE: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.sweeper_map_wall_delete)
    }

    /**
     * Used both as the on-screen size of the delete handle and as the touch tolerance around the
     * top-right corner in onDown.
     */
    private val WALL_DELECT_SIZE by lazy {
        UIUtils.dip2px(18)
    }

    /**
     * 默认宽度
     */
    private val WALL_SIZE_DEFAULT by lazy {
        2.0f
    }

    /**
     * 允许的最小宽度
     */
    private val WALL_SIZE_MIN by lazy {
        // In physics units, the same as those returned by MapUtil.getAreaWallRect; onScroll keeps
        // a resized wall at least this wide and tall.
        1.0f
    }

    /**
     * 格式化信息
     */
    private val WALL_TEXT_FORMAT_LENGTH by lazy {
        "%.1fm×%.1fm"
    }

    /**
     * 格式化信息
     */
    private val WALL_TEXT_FORMAT_AREA by lazy {
        "%.2f㎡"
    }
    private val WALL_TEXT_COLOR by lazy {
        Color.parseColor("#364866")
    }

    /**
     * 字体大小
     */
    private val WALL_TEXT_SIZE by lazy {
        resources.getDimensionPixelSize(R.dimen.txt_desc_2).toFloat()
    }

    /**
     * 文字距离顶部长度
     */
    private val WALL_TEXT_MARGIN by lazy {
        UIUtils.dip2px(8)
    }

    /**
     * 显示长宽文字的最小缩放比例，低于该比例时显示面积
     */
    private val WALL_TEXT_THRESHOLD by lazy {
        // Compared with the draw scale: at 0.4 or more, a 2.0 by 1.5 wall shows "2.0m×1.5m", and
        // below it shows "3.00㎡".
        0.4f
    }


    /**
     * Wall rectangles in render coordinates with no pan or zoom applied, keyed by wall id; filled
     * by updateWallRect.
     */
    private val mWallRectMap = HashMap<Int, RectF>()
    /**
     * Screen-space rectangles from the last draw; onDown and onSingleTapUp hit-test against these,
     * so they reflect what was last shown.
     */
    private val mWallScaleRectMap = HashMap<Int, RectF>()


    /**
     * Id of the highlighted wall; null means nothing is selected.
     */
    private var mSelectWallId: Int? = null

    private var mDownSelectedWall: MapAreaItem? = null
    /**
     * Point list of the selected wall as it was at touch down; onScroll offsets from it because
     * each move delta is measured from the down event, not from the previous move.
     */
    private var mDownSelectWallPointList: List<MapPoint>? = null
    private var mIsDownSelectedWall: Boolean = false
    private var mIsDownWallDelete: Boolean = false
    private var mIsDownWallScale: Boolean = false

    private var mIsMoveWall: Boolean = false
    private var mIsScaleWall: Boolean = false

    /**
     * Rebuilds the cache only when the package flags a wall change; otherwise the existing
     * rectangles are kept.
     */
    override fun calculate(renderingMapPackage: RenderingMapPackage) {
        if (renderingMapPackage.changeInfo.isRenderingWallChange) {
            mWallRectMap.clear()
            val renderingWall = renderingMapPackage.renderingWall
            if (renderingWall != null) {
                renderingWall.areaItemList.forEach { wallInfo ->
                    updateWallRect(wallInfo)
                }
            }
        }
    }

    override fun draw(canvas: Canvas, renderingMapPackage: RenderingMapPackage, scale: Float, translateX: Float, translateY: Float) {
        renderingMapPackage.renderingWall?.let { renderingWall ->
            val renderMap = HashMap(mWallRectMap)
            val renderScaleMap = HashMap<Int, RectF>()
            paint.color = WALL_TEXT_COLOR
            paint.style = Paint.Style.FILL
            paint.textAlign = Paint.Align.LEFT
            paint.textSize = WALL_TEXT_SIZE

            // Forbidden-room items get no screen rect, so they are never drawn or tappable here.
            renderingWall.areaItemList.filter {
                !it.isForbiddenRoom
            }.forEach { wallInfo ->
                val rectRaw = renderMap[wallInfo.id]
                rectRaw?.let {
                    // Projects the cached render rect onto the screen with the current zoom and
                    // pan.
                    val rectLeftTop =
                            renderAttachScale(floatArrayOf(it.left, it.top), scale, translateX, translateY)
                    val rectRightBottom =
                            renderAttachScale(floatArrayOf(it.right, it.bottom), scale, translateX, translateY)

                    val rect = RectF(rectLeftTop[0], rectLeftTop[1], rectRightBottom[0], rectRightBottom[1])
                    renderScaleMap[wallInfo.id] = rect

                    val wallDrawable = if (mode == MapMode.SetWall) {
                        if (wallInfo.id == mSelectWallId) {
                            WALL_DRAWABLE_SELECTED
                        } else {
                            WALL_DRAWABLE_UNSELECTED
                        }
                    } else {
                        WALL_DRAWABLE_UNSELECTED
                    }
                    wallDrawable?.setBounds(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
                    wallDrawable?.draw(canvas)

                    if (mode == MapMode.SetWall) {
                        if (wallInfo.id == mSelectWallId) {
                            // The size label uses the wall's physics extent rather than its screen
                            // size, so it does not change with zoom.
                            val wallRect = MapUtil.getAreaWallRect(wallInfo)
                            wallRect?.let {
                                val wallWidth = it.width()
                                val wallHeight = it.height()
                                val text = if (scale >= WALL_TEXT_THRESHOLD) {
                                    String.format(WALL_TEXT_FORMAT_LENGTH, wallWidth, wallHeight)
                                } else {
                                    String.format(WALL_TEXT_FORMAT_AREA, wallWidth * wallHeight)
                                }
                                canvas.drawText(text, rectLeftTop[0], rectLeftTop[1] - WALL_TEXT_MARGIN, paint)
                            }

                            val scaleScreenSize = WALL_SCALE_SIZE
                            // Centres the resize handle on the bottom-right screen corner, so half
                            // of the handle lies outside the wall.
                            WALL_SCALE_DRAWABLE?.setBounds((rect.right - scaleScreenSize / 2).toInt(), (rect.bottom - scaleScreenSize / 2).toInt(), (rect.right + scaleScreenSize / 2).toInt(), (rect.bottom + scaleScreenSize / 2).toInt())
                            WALL_SCALE_DRAWABLE?.draw(canvas)


                            val deleteScreenSize = WALL_DELECT_SIZE
                            // Centres the delete handle on the top-right screen corner.
                            WALL_DELECT_DRAWABLE?.setBounds((rect.right - deleteScreenSize / 2).toInt(), (rect.top - deleteScreenSize / 2).toInt(), (rect.right + deleteScreenSize / 2).toInt(), (rect.top + deleteScreenSize / 2).toInt())
                            WALL_DELECT_DRAWABLE?.draw(canvas)
                        }
                    }
                }
            }
            // Replaces the hit-test rects only after the loop, so walls that were skipped or
            // removed lose their entries.
            mWallScaleRectMap.clear()
            mWallScaleRectMap.putAll(renderScaleMap)
        }
    }

    override fun clear() {
        mWallRectMap.clear()
        mWallScaleRectMap.clear()
        mSelectWallId = null
    }

    /**
     * Resets all gesture state on every down event, so flags from a previous gesture never carry
     * over.
     */
    override fun onDown(renderingMapPackage: RenderingMapPackage, e: MotionEvent): Boolean {
        mIsDownSelectedWall = false
        mIsDownWallDelete = false
        mIsDownWallScale = false
        mDownSelectedWall = null
        mDownSelectWallPointList = null

        mIsMoveWall = false
        mIsScaleWall = false

        if (mode == MapMode.SetWall) {
            renderingMapPackage.renderingWall?.let { renderingWall ->
                val downX = e.x
                val downY = e.y
                val scaleRect = mSelectWallId?.let {
                    mWallScaleRectMap[it]
                }
                // True when the touch lands inside the selected wall's on-screen rect.
                mIsDownSelectedWall = scaleRect?.contains(downX, downY) ?: false
                if (scaleRect != null) {
                    // Corner tests allow the full handle size in each axis, which is twice the
                    // drawn half-size. Delete and resize can both be true on a very small wall;
                    // onSingleTapUp gives delete priority, and onScroll gives resize priority.
                    mIsDownWallDelete = abs(scaleRect.right - downX) < WALL_DELECT_SIZE && abs(scaleRect.top - downY) < WALL_DELECT_SIZE
                    mIsDownWallScale = abs(scaleRect.right - downX) < WALL_SCALE_SIZE && abs(scaleRect.bottom - downY) < WALL_SCALE_SIZE
                }

                mDownSelectedWall = renderingWall.areaItemList.find {
                    it.id == mSelectWallId
                }
                // Keeps a reference to the current list; onScroll assigns a new list rather than
                // changing this one, so the snapshot stays at its down-time state.
                mDownSelectedWall?.let {
                    mDownSelectWallPointList = it.pointList
                }

                // Claims the gesture whenever a selected wall exists in the list, even if the
                // touch falls outside it.
                return mIsDownWallDelete || mIsDownWallScale || mDownSelectedWall != null
            }
        }
        return false
    }

    override fun onSingleTapUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent): Boolean {
        if (mode == MapMode.SetWall) {
            val downX = e.x
            val downY = e.y

            val selectedWall = mDownSelectedWall
            // Deletion uses the wall captured in onDown and keeps areaCount in step with the list
            // size.
            if (mIsDownWallDelete && selectedWall != null) {
                renderingMapPackage.renderingWall?.let { renderingWall ->
                    renderingWall.areaCount = renderingWall.areaCount - 1
                    renderingWall.areaItemList.remove(selectedWall)

                    notifyWall(MapOperation.Remove, selectedWall, renderingWall)
                }
            } else {
                // Otherwise a tap changes the selection: tapping empty space sets the selection to
                // null, and overlapping walls resolve to the last match in the hit-test map's
                // iteration order.
                val selectedWallIdMap = mutableMapOf<Int, RectF>()
                mWallScaleRectMap.forEach { entry ->
                    if (entry.value.contains(downX, downY)) {
                        selectedWallIdMap[entry.key] = entry.value
                    }
                }
                mSelectWallId = selectedWallIdMap.keys.lastOrNull()
            }

            refreshOnce()
        }
        return false
    }

    override fun onScroll(renderingMapPackage: RenderingMapPackage, e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (mode == MapMode.SetWall) {
            val downCoordinate = floatArrayOf(e1.x, e1.y)
            val moveCoordinate = floatArrayOf(e2.x, e2.y)
            // Drags only apply to the wall that was selected at touch down; a drag elsewhere
            // returns false and is left to other handlers.
            mDownSelectedWall?.let { downSelectedWall ->
                if (mIsDownWallScale) {
                    val wallRect = MapUtil.getAreaWallRect(downSelectedWall)
                    wallRect?.let { rect ->
                        val downCoordinateAdjust = floatArrayOf(rect.left, rect.bottom)
                        val moveCoordinateAdjust = gridToPhysics(renderToGrid(renderDetachScale(moveCoordinate)))
                        // Clamps to the minimum size. For example, with left 3.0 and a finger at x
                        // 3.4, x becomes 4.0; with bottom 5.0 and a finger at y 4.8, y becomes
                        // 4.0.
                        if (moveCoordinateAdjust[0] - downCoordinateAdjust[0] < WALL_SIZE_MIN) {
                            moveCoordinateAdjust[0] = downCoordinateAdjust[0] + WALL_SIZE_MIN
                        }
                        if (downCoordinateAdjust[1] - moveCoordinateAdjust[1] < WALL_SIZE_MIN) {
                            moveCoordinateAdjust[1] = downCoordinateAdjust[1] - WALL_SIZE_MIN
                        }
                        // Rebuilds the wall as an axis-aligned rectangle that runs from the anchor
                        // corner to the moved corner.
                        val pointList = arrayListOf(
                                MapPoint(downCoordinateAdjust[0], downCoordinateAdjust[1]),
                                MapPoint(downCoordinateAdjust[0], moveCoordinateAdjust[1]),
                                MapPoint(moveCoordinateAdjust[0], moveCoordinateAdjust[1]),
                                MapPoint(moveCoordinateAdjust[0], downCoordinateAdjust[1]))
                        downSelectedWall.pointList = pointList
                        updateWallRect(downSelectedWall)

                        refreshOnce()
                    }

                    // Marks the gesture as a resize even when the wall rect could not be computed,
                    // and consumes the scroll.
                    mIsScaleWall = true
                    return true
                } else if (mIsDownSelectedWall) {
                    val downRoomPointList = mDownSelectWallPointList
                    if (downRoomPointList != null) {
                        // Both endpoints go through the grid, so the offset is in whole-grid steps
                        // in physics units.
                        val downCoordinateAdjust = gridToPhysics(renderToGrid(renderDetachScale(downCoordinate)))
                        val moveCoordinateAdjust = gridToPhysics(renderToGrid(renderDetachScale(moveCoordinate)))
                        val deltaCoordinate = floatArrayOf(moveCoordinateAdjust[0] - downCoordinateAdjust[0], moveCoordinateAdjust[1] - downCoordinateAdjust[1])

                        val adjustPointList = arrayListOf<MapPoint>()
                        // Adds the same delta to every snapshot point, which moves the wall
                        // without changing its shape.
                        downRoomPointList.forEach {
                            adjustPointList.add(MapPoint(it.x + deltaCoordinate[0], it.y + deltaCoordinate[1]))
                        }

                        downSelectedWall.pointList = adjustPointList
                        updateWallRect(downSelectedWall)

                        refreshOnce()
                    }
                    // Set only in the move branch; resizing takes priority, so at most one of the
                    // two notifications in onUp fires.
                    mIsMoveWall = true
                    return true
                }
            }
        }
        return false
    }

    override fun onUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent) {
        if (mode == MapMode.SetWall) {
            renderingMapPackage.renderingWall?.let { renderingWall ->
                mDownSelectedWall?.let {
                    // Reports an update only if the gesture both started on the wall and actually
                    // changed it; a press with no drag sends nothing.
                    if (mIsDownSelectedWall && mIsMoveWall) {
                        notifyWall(MapOperation.Update, it, renderingWall)
                    }

                    if (mIsDownWallScale && mIsScaleWall) {
                        notifyWall(MapOperation.Update, it, renderingWall)
                    }
                }
            }
        }
    }

    internal fun addWall(renderingMapPackage: RenderingMapPackage) {
        renderingMapPackage.originalPackage.mapData?.let { mapData ->
            val randomPositionAdjust = buildAreaAddCoordinate(mapData, WALL_SIZE_DEFAULT)
            val wallInfo = MapUtil.buildMapWallInfo(randomPositionAdjust)

            // The first wall creates the wall container; later walls are appended, and areaCount
            // is incremented to match.
            if (renderingMapPackage.renderingWall == null) {
                renderingMapPackage.renderingWall = MapUtil.buildMapWall(mapData.mapHeadId, wallInfo)
            } else {
                renderingMapPackage.renderingWall?.let {
                    it.areaCount = it.areaCount + 1
                    it.areaItemList.add(wallInfo)
                }
            }
            updateWallRect(wallInfo)
            mSelectWallId = wallInfo.id

            // renderingWall is non-null here, because one of the two branches above either created
            // it or found it.
            notifyWall(MapOperation.Add, wallInfo, renderingMapPackage.renderingWall!!)

            refreshOnce()
        }
    }

    /**
     * Converts the wall's physics rect to a render rect via the grid; the physics left/bottom
     * corner supplies the RectF left and top values. Walls without a rect keep any previous cache
     * entry.
     */
    private fun updateWallRect(wallInfo: MapAreaItem) {
        val wallRect = MapUtil.getAreaWallRect(wallInfo)
        wallRect?.let {
            val leftBottom = gridToRender(physicsToGrid(floatArrayOf(it.left, it.bottom)))
            val rightTop = gridToRender(physicsToGrid(floatArrayOf(it.right, it.top)))

            val rect = RectF(leftBottom[0], leftBottom[1], rightTop[0], rightTop[1])
            mWallRectMap[wallInfo.id] = rect
        }
    }
}
