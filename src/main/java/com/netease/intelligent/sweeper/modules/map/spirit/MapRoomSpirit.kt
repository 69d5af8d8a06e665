/*
 * Draws room names on the map and handles tapping rooms to select them and dragging a line to
 * split a room. When the rendering package reports a room change, calculate turns each room's
 * physics midpoint into a render-space label position and rebuilds the selection. draw reads
 * snapshots of both and applies the current scale and translation. Touch callbacks change the
 * selection or the drag points and call refreshOnce to redraw. onUp snaps the drag to a line from
 * MapUtil.findRoomSplitLine and reports it through notifyRoomSplit.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.core.content.ContextCompat
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.util.MapUtil

class MapRoomSpirit(mapView: MapView) : MapSpirit(mapView) {

    private val ROOM_TEXT_COLOR by lazy { ContextCompat.getColor(context, R.color.txt_1) }
    private val ROOM_FORBID_TEXT_COLOR by lazy {
        ContextCompat.getColor(
            context,
            R.color.gray_900T_8894A8
        )
    }
    private val ROOM_TEXT_SIZE by lazy { UIUtils.dip2px(12).toFloat() }
    private val ROOM_TEXT_STROKE_COLOR by lazy { Color.WHITE }
    private val ROOM_TEXT_STROKE_SIZE by lazy { UIUtils.dip2px(2).toFloat() }
    private val ROOM_DRAWABLE_UNSELECTED by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.sweeper_map_room_unselected
        )
    }
    private val ROOM_DRAWABLE_SELECTED by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.sweeper_map_room_selected
        )
    }
    private val ROOM_DRAWABLE_MARGIN by lazy { UIUtils.dip2px(2) }

    private val ROOM_COLOR_SPLIT by lazy { Color.parseColor("#FF6501") }
    private val ROOM_SIZE_SPLIT by lazy { UIUtils.dip2px(2).toFloat() }

    /**
     * Maps room id to label centre in unscaled render coordinates. Only calculate fills it, and
     * only under protocol version 2, so a room with no entry gets no label in draw.
     */
    private val mCenterPointMap = HashMap<Int, FloatArray>()
    /**
     * Holds selected room ids in tap order, and onUp splits only the first one. Taps never add an
     * id twice because a repeated tap removes it, but selectRoom copies its array as given.
     */
    private val mSelectedRoomIdList = ArrayList<Int>()
    /**
     * Holds the drag start in unscaled render coordinates, and null means no split line is shown.
     * onUp overwrites it and mUpPoint with the snapped line ends.
     */
    private var mDownPoint: FloatArray? = null
    private var mUpPoint: FloatArray? = null
    /**
     * A single Rect is reused by getTextBounds for every label instead of allocating one per room
     * each frame.
     */
    private val mComputeRect by lazy { Rect() }

    override fun calculate(renderingMapPackage: RenderingMapPackage) {
        // Only runs when room data changed, so a tap selection is kept across other map updates.
        if (renderingMapPackage.changeInfo.isRenderingRoomChange) {
            if (SweeperStatusUtil.isProtocolVersion2()) {
                // 计算房间文字所在位置
                val room = renderingMapPackage.originalPackage.room
                // The map is cleared before refilling so rooms no longer on the map lose their
                // labels.
                mCenterPointMap.clear()
                room?.roomItemList?.forEach {
                    val physicsPoint = floatArrayOf(it.middlePointX, it.middlePointY)
                    val gridPoint = physicsToGrid(physicsPoint)
                    val screenPoint = gridToRender(gridPoint)
                    mCenterPointMap[it.roomId] = screenPoint
                }

                // 除分割、选择房间、房间禁区、虚拟墙模式外，清除选中房间信息
                if (mode != MapMode.SplitRoom
                    && mode != MapMode.SelectRoom
                    && mode != MapMode.SetRoomForbid
                    && mode != MapMode.SelectRoomExcludeForbid
                    && mode != MapMode.SetWall
                ) {
                    // In any other mode a room change drops the selection. The listed editing
                    // modes keep it so an edit in progress survives.
                    mSelectedRoomIdList.clear()
                }

                // 房间清扫模式下以接口数据为准
                if (mode == MapMode.RoomClean) {
                    val selectedRoom = renderingMapPackage.originalPackage.selectedRoom
                    // RoomClean takes the selection only from the package's selectedRoom, and a
                    // null value leaves it empty. roomCount must not exceed the length of
                    // roomIdList.
                    mSelectedRoomIdList.clear()
                    if (selectedRoom != null) {
                        for (i in 0 until selectedRoom.roomCount) {
                            mSelectedRoomIdList.add(selectedRoom.roomIdList[i].toInt())
                        }
                    }
                }
            } else {
                // Under the older protocol no labels or selection exist at all.
                mCenterPointMap.clear()
                mSelectedRoomIdList.clear()
            }
        }
    }

    override fun draw(
        canvas: Canvas,
        renderingMapPackage: RenderingMapPackage,
        scale: Float,
        translateX: Float,
        translateY: Float
    ) {
        // Nothing is drawn until room data is present.
        val renderingRoom = renderingMapPackage.renderingRoom ?: return

        // 复制一份数据
        val centerPointMap = HashMap(mCenterPointMap)
        // Drawing iterates snapshots, so changes made to the fields while this frame draws don't
        // disturb the loop.
        val selectedRoomIdList = ArrayList(mSelectedRoomIdList)

        /// 绘制房间名称
        paint.color = ROOM_TEXT_COLOR
        paint.textSize = ROOM_TEXT_SIZE
        // With CENTER alignment, the x passed to drawText is the text's horizontal middle. The
        // stroke width set next only matters for the STROKE passes.
        paint.textAlign = Paint.Align.CENTER
        paint.strokeWidth = ROOM_TEXT_STROKE_SIZE
        renderingRoom.roomItemList.forEach {
            // A room that is in renderingRoom but missing from the centre map is skipped.
            val centerPoint = centerPointMap[it.roomId] ?: return@forEach
            val centerPointCurrent = renderAttachScale(centerPoint, scale, translateX, translateY)


            // 先画房间选择名称
            if ((mode == MapMode.SelectRoom || mode == MapMode.SelectRoomExcludeForbid || mode == MapMode.SetRoomForbid)) {
                // 根据选中状态选择图标
                val drawable = if (selectedRoomIdList.contains(it.roomId)) {
                    ROOM_DRAWABLE_SELECTED
                } else {
                    ROOM_DRAWABLE_UNSELECTED
                }
                paint.getTextBounds(it.name, 0, it.name.length, mComputeRect)
                // The icon and text are stacked and centred on the point. For example, an icon 24
                // tall, a 4px margin and text 20 tall give totalHeight 48. The icon then spans
                // from centre−24 to centre, and the text baseline sits at centre+24.
                val totalHeight =
                    (drawable?.intrinsicHeight ?: 0) + ROOM_DRAWABLE_MARGIN + mComputeRect.height()
                // A null drawable counts as height 0 and is not drawn, but the text is still
                // placed.
                drawable?.setBounds(
                    (centerPointCurrent[0] - drawable.intrinsicWidth / 2).toInt(),
                    (centerPointCurrent[1] - totalHeight / 2).toInt(),
                    (centerPointCurrent[0] + drawable.intrinsicWidth / 2).toInt(),
                    (centerPointCurrent[1] - totalHeight / 2 + drawable.intrinsicHeight).toInt()
                )
                drawable?.draw(canvas)

                // 设置描边颜色和风格
                paint.style = Paint.Style.STROKE
                paint.color = ROOM_TEXT_STROKE_COLOR
                canvas.drawText(
                    it.name,
                    centerPointCurrent[0],
                    centerPointCurrent[1] + totalHeight / 2,
                    paint
                )

                paint.style = Paint.Style.FILL
                // The grey forbidden colour is used only in a Pro config, for a room
                // isForbiddenRoom reports as forbidden, outside SplitRoom.
                paint.color =
                    if (!SweeperConfig.isPro()
                        || !isForbiddenRoom(renderingMapPackage, it.roomId)
                        || mode == MapMode.SplitRoom
                    ) {
                        ROOM_TEXT_COLOR
                    } else {
                        ROOM_FORBID_TEXT_COLOR
                    }

                canvas.drawText(
                    it.name,
                    centerPointCurrent[0],
                    centerPointCurrent[1] + totalHeight / 2,
                    paint
                )
            } else {

                // 设置描边颜色和风格
                paint.style = Paint.Style.STROKE
                paint.color = ROOM_TEXT_STROKE_COLOR
                // The baseline is the centre point itself, so the label sits just above it.
                canvas.drawText(it.name, centerPointCurrent[0], centerPointCurrent[1], paint)

                // 设置前景颜色和风格
                paint.style = Paint.Style.FILL
                paint.color =
                    if (!SweeperConfig.isPro()
                        || !isForbiddenRoom(renderingMapPackage, it.roomId)
                        || mode == MapMode.SplitRoom
                    ) {
                        ROOM_TEXT_COLOR
                    } else {
                        ROOM_FORBID_TEXT_COLOR
                    }
                canvas.drawText(it.name, centerPointCurrent[0], centerPointCurrent[1], paint);
            }
        }

        /// 绘制切割线
        if (mode == MapMode.SplitRoom) {
            // Copying to locals lets the null checks smart-cast the mutable fields.
            val downPoint = mDownPoint
            val upPoint = mUpPoint
            if (downPoint != null && upPoint != null) {
                val downPointCurrent = renderAttachScale(downPoint, scale, translateX, translateY)
                val upPointCurrent = renderAttachScale(upPoint, scale, translateX, translateY)

                paint.color = ROOM_COLOR_SPLIT
                // The paint's stroke width is left at the split width, and the next draw resets it
                // before drawing text.
                paint.strokeWidth = ROOM_SIZE_SPLIT
                canvas.drawLine(
                    downPointCurrent[0],
                    downPointCurrent[1],
                    upPointCurrent[0],
                    upPointCurrent[1],
                    paint
                )
            }
        }
    }

    override fun clear() {
        mCenterPointMap.clear()
        mSelectedRoomIdList.clear()
    }

    override fun onDown(renderingMapPackage: RenderingMapPackage, e: MotionEvent): Boolean {

        // 初始化切割信息
        mUpPoint = null
        mDownPoint = null

        if (mode == MapMode.SplitRoom) {
            // A start point is recorded only when a room is selected. The method still returns
            // true in SplitRoom without a selection.
            if (mSelectedRoomIdList.isNotEmpty()) {
                val point = renderDetachScale(
                    floatArrayOf(
                        e.x,
                        e.y
                    )
                )
                mDownPoint = point
            }
            return true
        }

        return false
    }

    override fun onSingleTapUp(
        renderingMapPackage: RenderingMapPackage,
        e: MotionEvent
    ): Boolean {
        if (mode == MapMode.SelectRoom || mode == MapMode.SelectRoomExcludeForbid || mode == MapMode.SetRoomForbid) {

            // 获取点击点的地图房间id
            val renderingRoom = renderingMapPackage.renderingRoom ?: return false
            val point = renderDetachScale(
                floatArrayOf(
                    e.x,
                    e.y
                )
            )
            // The grid cell indexes renderingMap as [x][y]. A tap outside the array gives null
            // through getOrNull and returns false.
            val gridPoint = renderToGrid(point)
            val mapX = gridPoint[0].toInt()
            val mapY = gridPoint[1].toInt()
            val mapValue = renderingMapPackage.renderingMap.getOrNull(mapX)?.getOrNull(mapY)
                ?: return false
            val tapRoomId = MapUtil.mapValue2RoomId(mapValue)
            // A negative id means the cell does not belong to a room.
            if (tapRoomId < 0) {
                return false
            }

            // 点击的房间信息
            val tapRoom = renderingRoom.roomItemList.firstOrNull {
                it.roomId == tapRoomId
            } ?: return false

            // 若房间已选择则取消选中
            val unSelectRoom = mSelectedRoomIdList.firstOrNull {
                it == tapRoom.roomId
            }
            if (unSelectRoom != null) {
                mSelectedRoomIdList.remove(unSelectRoom)
                notifyRoomSelect(MapOperation.Remove, tapRoom, mSelectedRoomIdList, false)
                refreshOnce(true)
                return true
            }

            // 点击的是封禁房间
            val forbidRoomIdList =
                renderingMapPackage.renderingWall?.areaItemList?.filter { item -> item.isForbiddenRoom }
                    ?.map { forbidArea -> forbidArea.id }
            // In modes whose excludeForbiddenRoom is set, tapping a forbidden room reports Add
            // with the last flag true. The room is not added and no refresh is requested.
            if (mode.excludeForbiddenRoom && forbidRoomIdList != null && forbidRoomIdList.contains(
                    tapRoomId
                )
            ) {
                notifyRoomSelect(MapOperation.Add, tapRoom, mSelectedRoomIdList, true)
                return true
            }

            // 若房间未选中则选中
            mSelectedRoomIdList.add(tapRoom.roomId)
            notifyRoomSelect(MapOperation.Add, tapRoom, mSelectedRoomIdList, false)
            refreshOnce(true)

            return true
        }
        return false
    }

    override fun onScroll(
        renderingMapPackage: RenderingMapPackage,
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // The end point follows the finger on every scroll event, so the drawn line stretches
        // live. Like onDown, this requires a selected room.
        if (mode == MapMode.SplitRoom && mSelectedRoomIdList.isNotEmpty()) {
            mUpPoint = renderDetachScale(floatArrayOf(e2.x, e2.y))
            refreshOnce()
            return true
        }
        return false
    }

    override fun onUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent) {
        if (mode == MapMode.SplitRoom) {
            val downPoint = mDownPoint
            val upPoint = mUpPoint
            // Only the first selected room is split.
            val roomId = mSelectedRoomIdList.firstOrNull()
            // If room data or the selected room's item is missing, it returns here and the raw
            // drag line stays drawn.
            val room = renderingMapPackage.renderingRoom?: return
            val roomItem = room.roomItemList.firstOrNull() {
                roomId?.let { id -> it.roomId == id } ?: false
            }?: return
            if (null != downPoint && null != upPoint && roomId != null) {
                val map = renderingMapPackage.originalPackage.mapData ?: return
                val downGridPoint = renderToGrid(downPoint)
                val upGridPoint = renderToGrid(upPoint)
                // Grid coordinates are truncated to ints before the search. The result, when not
                // null, is read as startX, startY, endX, endY.
                val splitLinePoint = MapUtil.findRoomSplitLine(
                    map.map,
                    map.sizeX, map.sizeY, roomId,
                    downGridPoint[0].toInt(), downGridPoint[1].toInt(),
                    upGridPoint[0].toInt(), upGridPoint[1].toInt()
                )

                // 切割不成功
                if (splitLinePoint == null) {
                    // On failure the line is removed and the split is reported with a null line.
                    this.mDownPoint = null
                    this.mUpPoint = null
                    notifyRoomSplit(MapOperation.Add, roomItem, null)
                } else {
                    val mapGridSplitLineStartX = splitLinePoint[0]
                    val mapGridSplitLineStartY = splitLinePoint[1]
                    val mapGridSplitLineEndX = splitLinePoint[2]
                    val mapGridSplitLineEndY = splitLinePoint[3]
                    val mapGridSplitLineStartPoint =
                        floatArrayOf(
                            mapGridSplitLineStartX.toFloat(),
                            mapGridSplitLineStartY.toFloat()
                        )
                    val mapGridSplitLineEndPoint =
                        floatArrayOf(mapGridSplitLineEndX.toFloat(), mapGridSplitLineEndY.toFloat())

                    // The snapped ends replace the raw drag so draw shows the line actually found.
                    // The listener receives the same line in physics coordinates as x1, y1, x2,
                    // y2.
                    this.mDownPoint = gridToRender(mapGridSplitLineStartPoint)
                    this.mUpPoint = gridToRender(mapGridSplitLineEndPoint)
                    val downPhysicsPoint = gridToPhysics(mapGridSplitLineStartPoint)
                    val upPhysicsPoint = gridToPhysics(mapGridSplitLineEndPoint)
                    notifyRoomSplit(
                        MapOperation.Add,
                        roomItem,
                        floatArrayOf(
                            downPhysicsPoint[0],
                            downPhysicsPoint[1],
                            upPhysicsPoint[0],
                            upPhysicsPoint[1]
                        )
                    )
                }

                refreshOnce()
            }
        }
    }

    override fun onScale(
        renderingMapPackage: RenderingMapPackage,
        detector: ScaleGestureDetector
    ): Boolean {
        // Scale gestures are claimed only in SplitRoom.
        return mode == MapMode.SplitRoom
    }

    /**
     * Returns the backing list itself, so callers see later changes to the selection.
     */
    override val selectedRoomIdList: List<Int>
        get() = mSelectedRoomIdList

    /**
     * Replaces the whole selection, and null leaves it empty.
     */
    internal fun selectRoom(roomIds: IntArray?) {
        mSelectedRoomIdList.clear()
        roomIds?.forEach {
            mSelectedRoomIdList.add(it)
        }
        refreshOnce()
    }

    /**
     * Removes the split line without touching the selection.
     */
    internal fun clearSplitLine() {
        mUpPoint = null
        mDownPoint = null
        refreshOnce()
    }
}
