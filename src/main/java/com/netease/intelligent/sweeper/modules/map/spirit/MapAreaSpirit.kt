/*
 * Draws rectangular map areas with their index labels, and in SetArea mode lets the user select,
 * drag, resize, delete or add one. calculate() and updateAreaRect turn each area's physical wall
 * rect into a render-space rect in mAreaRectMap. draw() maps those rects through the current scale
 * and translation into screen rects, which it keeps in mAreaScaleRectMap for hit testing. Touches
 * arrive as onDown, then onScroll or onSingleTapUp, then onUp: onDown records what was pressed,
 * onScroll rewrites the area's points, and onUp or the tap reports the change through notifyArea.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.util.MapUtil

internal class MapAreaSpirit(mapView: MapView) : MapSpirit(mapView) {

    private val AREA_DRAWABLE_UNSELECTED by lazy { resources.getDrawable(R.drawable.sweeper_map_area_unselected) }
    private val AREA_DRAWABLE_SELECTED by lazy { resources.getDrawable(R.drawable.sweeper_map_area_selected) }
    private val AREA_SCALE_DRAWABLE by lazy { resources.getDrawable(R.drawable.sweeper_map_area_scale) }
    /**
     * Pixel size of the resize handle icon; onDown also uses it as the hit tolerance, giving a
     * square twice this size around the corner.
     */
    private val AREA_SCALE_SIZE by lazy { UIUtils.dip2px(18) }
    private val AREA_DELECT_DRAWABLE by lazy { resources.getDrawable(R.drawable.sweeper_map_area_delete) }
    private val AREA_DELECT_SIZE by lazy { UIUtils.dip2px(18) }
    /**
     * Side length of a new area passed to buildAreaAddCoordinate, in the same physical units that
     * the labels print as metres.
     */
    private val AREA_SIZE_DEFAULT by lazy { 2.0f }
    /**
     * Smallest width and height a resize may leave, in physical units.
     */
    private val AREA_SIZE_MIN by lazy { 1.0f }
    private val AREA_TEXT_FORMAT_INDEX by lazy { "%02d" }
    private val AREA_TEXT_FORMAT_LENGTH by lazy { "%.1fm×%.1fm" }
    private val AREA_TEXT_FORMAT_AREA by lazy { "%.2f㎡" }
    private val AREA_TEXT_COLOR by lazy { Color.parseColor("#FF8F00") }
    private val AREA_TEXT_SIZE by lazy { resources.getDimensionPixelSize(R.dimen.txt_desc_2).toFloat() }
    private val AREA_TEXT_MARGIN by lazy { UIUtils.dip2px(8) }
    /**
     * Zoom level at which the label switches: at or above it the label shows width×height, below
     * it the label shows the area.
     */
    private val AREAWALL_TEXT_THRESHOLD by lazy { 0.4f }

    /**
     * Render-space rects keyed by area id, before scale and translation are applied.
     */
    private var mAreaRectMap = HashMap<Int, RectF>()
    /**
     * Screen rects from the last finished draw pass, keyed by area id; every touch hit test reads
     * these.
     */
    private var mAreaScaleRectMap = HashMap<Int, RectF>()

    private val mComputeRect by lazy { Rect() }

    /**
     * Gesture state, all reset at the start of each onDown.
     */
    private var mDownSelectedArea: MapAreaItem? = null
    /**
     * The point list the area held at touch-down; a move adds the total finger offset to these
     * points, not to the current ones.
     */
    private var mDownSelectAreaPointList: List<MapPoint>? = null
    private var mIsDownSelectedArea = false
    private var mIsDownAreaDelete = false
    private var mIsDownAreaScale = false
    private var mIsMoveArea = false
    private var mIsScaleArea = false

    /**
     * Id of the selected area; set by a tap or by addArea, and cleared by clear().
     */
    private var mSelectAreaId: Int? = null

    /**
     * Rebuilds the render rects only when the package flags an area change; otherwise the rects
     * from earlier calls are kept.
     */
    override fun calculate(renderingMapPackage: RenderingMapPackage) {
        if (renderingMapPackage.changeInfo.isRenderingAreaChange) {
            mAreaRectMap.clear()
            renderingMapPackage.renderingArea?.let {
                for (areaItem in it.areaItemList) {
                    // Areas with fewer than four points get no rect, so draw skips them and they
                    // can't be hit.
                    if (areaItem.pointList.size >= 4) {
                        updateAreaRect(areaItem)
                    }
                }
            }
        }
    }

    override fun draw(canvas: Canvas, renderingMapPackage: RenderingMapPackage, scale: Float, translateX: Float, translateY: Float) {
        if (renderingMapPackage.renderingArea == null) {
            return
        }
        // Reads from a copy and collects the screen rects in a new map that replaces
        // mAreaScaleRectMap only at the end, so hit tests always see the set from one finished
        // pass.
        val areaRectMap = HashMap(mAreaRectMap)
        val areaScaleRectMap = HashMap<Int, RectF>()
        paint.color = AREA_TEXT_COLOR
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = AREA_TEXT_SIZE
        for ((index, areaItem) in renderingMapPackage.renderingArea!!.areaItemList.withIndex()) {
            // The label is the 1-based list position, not the id: the third item prints "03".
            val areaIndex = index + 1
            areaRectMap[areaItem.id]?.let { area ->
                val areaStart = renderAttachScale(floatArrayOf(area.left, area.top), scale, translateX, translateY)
                val areaEnd = renderAttachScale(floatArrayOf(area.right, area.bottom), scale, translateX, translateY)
                val areaScale = RectF(areaStart[0], areaStart[1], areaEnd[0], areaEnd[1])
                areaScaleRectMap[areaItem.id] = areaScale
                // 绘制区域
                (if (mode == MapMode.SetArea) {
                    // The selected style appears only in SetArea mode; in other modes every area
                    // uses the unselected drawable.
                    if (areaItem.id == mSelectAreaId) AREA_DRAWABLE_SELECTED else AREA_DRAWABLE_UNSELECTED
                } else AREA_DRAWABLE_UNSELECTED).let {
                    it.setBounds(areaScale.left.toInt(), areaScale.top.toInt(),
                            areaScale.right.toInt(), areaScale.bottom.toInt())
                    it.draw(canvas)
                }
                // 绘制区域序号
                AREA_TEXT_FORMAT_INDEX.format(areaIndex).run {
                    paint.getTextBounds(this, 0, length, mComputeRect)
                    // Centers the text in the rect: with left 100, right 300 and text width 40, x
                    // = (100 + 300 − 40) / 2 = 180. The baseline is placed half the text height
                    // below the middle.
                    canvas.drawText(this, (areaStart[0] + areaEnd[0] - mComputeRect.width()) / 2,
                            (areaStart[1] + areaEnd[1] + mComputeRect.height()) / 2, paint)
                }
                // 绘制区域信息
                if (mode == MapMode.SetArea && areaItem.id == mSelectAreaId) {
                    MapUtil.getAreaWallRect(areaItem)?.let {
                        val areaWallWidth = it.width()
                        val areaWallHeight = it.height()
                        (if (scale >= AREAWALL_TEXT_THRESHOLD) {
                            // A 2.0 × 1.5 wall prints "2.0m×1.5m" at scale 0.5 and "3.00㎡" at
                            // scale 0.3.
                            AREA_TEXT_FORMAT_LENGTH.format(areaWallWidth, areaWallHeight)
                        } else {
                            AREA_TEXT_FORMAT_AREA.format(areaWallWidth * areaWallHeight)
                        }).run {
                            // The label sits above the rect's top-left screen corner, raised by
                            // AREA_TEXT_MARGIN.
                            canvas.drawText(this, areaStart[0], areaStart[1] - AREA_TEXT_MARGIN, paint)
                        }
                    }
                    // 绘制缩放标志
                    AREA_SCALE_DRAWABLE.apply {
                        // The resize handle is centered on the bottom-right corner.
                        setBounds((areaScale.right - AREA_SCALE_SIZE / 2).toInt(), (areaScale.bottom - AREA_SCALE_SIZE / 2).toInt(),
                                (areaScale.right + AREA_SCALE_SIZE / 2).toInt(), (areaScale.bottom + AREA_SCALE_SIZE / 2).toInt())
                        draw(canvas)
                    }
                    // 绘制删除标志
                    AREA_DELECT_DRAWABLE.apply {
                        // The delete handle is centered on the top-right corner and sized with
                        // AREA_SCALE_SIZE.
                        setBounds((areaScale.right - AREA_SCALE_SIZE / 2).toInt(), (areaScale.top - AREA_SCALE_SIZE / 2).toInt(),
                                (areaScale.right + AREA_SCALE_SIZE / 2).toInt(), (areaScale.top + AREA_SCALE_SIZE / 2).toInt())
                        draw(canvas)
                    }
                }
            }
        }
        mAreaScaleRectMap.clear()
        mAreaScaleRectMap.putAll(areaScaleRectMap)
    }

    override fun clear() {
        mAreaRectMap.clear()
        mAreaScaleRectMap.clear()
        mSelectAreaId = null
    }

    /**
     * Claims the gesture in SetArea mode whenever some area is selected, even when the touch lands
     * outside it; in all other cases it returns false.
     */
    override fun onDown(renderingMapPackage: RenderingMapPackage, e: MotionEvent): Boolean {
        mIsDownSelectedArea = false
        mIsDownAreaDelete = false
        mIsDownAreaScale = false
        mDownSelectedArea = null
        mDownSelectAreaPointList = null
        mIsMoveArea = false
        mIsScaleArea = false
        if (mode == MapMode.SetArea && renderingMapPackage.renderingArea != null) {
            val downX = e.x
            val downY = e.y
            val selectAreaScaleRect = mSelectAreaId?.let { mAreaScaleRectMap[it] }
            // True only when the touch falls inside the selected area's screen rect from the last
            // draw.
            mIsDownSelectedArea = selectAreaScaleRect?.contains(downX, downY) == true
            selectAreaScaleRect?.let {
                // The delete hit zone extends AREA_DELECT_SIZE pixels from the top-right corner on
                // each axis, so it may lie partly outside the rect. On a rect shorter than twice
                // that size, one touch can set both the delete and the resize flags.
                mIsDownAreaDelete =
                        Math.abs(it.right - downX) < AREA_DELECT_SIZE &&
                                Math.abs(it.top - downY) < AREA_DELECT_SIZE
                mIsDownAreaScale =
                        Math.abs(it.right - downX) < AREA_SCALE_SIZE &&
                                Math.abs(it.bottom - downY) < AREA_SCALE_SIZE
            }
            // Null when nothing is selected or when the selected id is no longer in the list.
            mDownSelectedArea = renderingMapPackage.renderingArea!!.areaItemList.find { it.id == mSelectAreaId }
            mDownSelectedArea?.let {
                mDownSelectAreaPointList = it.pointList
            }
            if (mIsDownAreaDelete || mIsDownAreaScale || mDownSelectedArea != null) {
                return true
            }
        }
        return false
    }

    override fun onSingleTapUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent): Boolean {
        if (mode == MapMode.SetArea) {
            val currentX = e.x
            val currentY = e.y
            val downSelectedArea = mDownSelectedArea
            // Deletion wins over reselection; areaCount is decreased here and increased in
            // addArea, so it moves in step with the list.
            if (mIsDownAreaDelete && downSelectedArea != null) {
                renderingMapPackage.renderingArea?.let {
                    it.areaCount -= 1
                    it.areaItemList.remove(downSelectedArea)
                    notifyArea(MapOperation.Remove, downSelectedArea, it)
                }
            } else {
                val tapAreaScaleRect: MutableMap<Int, RectF> = mutableMapOf()
                mAreaScaleRectMap.forEach {
                    if (it.value.contains(currentX, currentY)) {
                        tapAreaScaleRect[it.key] = it.value
                    }
                }
                var selectAreaId: Int? = null
                // When the tap hits several areas, the last one visited in the HashMap's order
                // that has type 0 wins. If no type-0 area is hit, the selection is cleared.
                tapAreaScaleRect.keys.forEach {
                    val mapAreaItem = renderingMapPackage.renderingArea?.areaItemList?.find { item -> item.id == it }
                    if (mapAreaItem != null && mapAreaItem.type == 0) {
                        selectAreaId = it
                    }
                }
                mSelectAreaId = selectAreaId
            }
            // In SetArea mode every tap triggers a redraw and is consumed.
            refreshOnce()
            return true
        }
        return false
    }

    override fun onScroll(renderingMapPackage: RenderingMapPackage, e1: MotionEvent, e2: MotionEvent,
                          distanceX: Float, distanceY: Float): Boolean {
        if (mode == MapMode.SetArea) {
            val startX = e1.x
            val startY = e1.y
            val currentX = e2.x
            val currentY = e2.y
            val downSelectedArea = mDownSelectedArea
            // e1 is the down event, so each call rebuilds the shape from the total offset since
            // touch-down. Resize is checked before move, so pressing the handle inside the rect
            // resizes.
            if (downSelectedArea != null) {
                // 缩放
                if (mIsDownAreaScale) {
                    // The bottom-left corner of the wall rect stays fixed while the top-right
                    // corner follows the finger.
                    MapUtil.getAreaWallRect(downSelectedArea)?.let {
                        // 虚拟墙左下点的坐标
                        var areaWallLeftBottomPoint = floatArrayOf(it.left, it.bottom)
                        // 屏幕坐标
                        val scalePoint = floatArrayOf(currentX, currentY)
                        // 物理坐标（虚拟墙右上点的坐标）
                        var areaWallRightTopPoint = renderDetachScale(scalePoint).run {
                            // Screen to render to grid to physical coordinates, the reverse of the
                            // chain in updateAreaRect.
                            gridToPhysics(renderToGrid(this))
                        }
                        // With left 3.0 and the finger at x 3.4, the width is 0.4 < 1.0, so the
                        // right edge becomes 4.0; this also stops the edge from crossing past the
                        // left.
                        if (areaWallRightTopPoint[0] - areaWallLeftBottomPoint[0] < AREA_SIZE_MIN) {
                            areaWallRightTopPoint[0] = areaWallLeftBottomPoint[0] + AREA_SIZE_MIN
                        }
                        // Here the physical top has the smaller y: with bottom 5.0 and the finger
                        // at y 4.5, the height is 0.5, so the top becomes 4.0.
                        if (areaWallLeftBottomPoint[1] - areaWallRightTopPoint[1] < AREA_SIZE_MIN) {
                            areaWallRightTopPoint[1] = areaWallLeftBottomPoint[1] - AREA_SIZE_MIN
                        }
                        // The corners are written in the order (left,bottom), (left,top),
                        // (right,top), (right,bottom).
                        val newPointList = arrayListOf<MapPoint>().apply {
                            add(MapPoint(areaWallLeftBottomPoint[0], areaWallLeftBottomPoint[1]))
                            add(MapPoint(areaWallLeftBottomPoint[0], areaWallRightTopPoint[1]))
                            add(MapPoint(areaWallRightTopPoint[0], areaWallRightTopPoint[1]))
                            add(MapPoint(areaWallRightTopPoint[0], areaWallLeftBottomPoint[1]))
                        }
                        downSelectedArea.pointList = newPointList
                        // Updates the render rect directly so the next draw shows the new shape
                        // without waiting for calculate.
                        updateAreaRect(downSelectedArea)
                        refreshOnce()
                    }
                    // The flag is set even when no wall rect could be built, so onUp will still
                    // send an update.
                    mIsScaleArea = true
                    return true
                }
                // 移动
                if (mIsDownSelectedArea) {
                    val downSelectAreaPointList = mDownSelectAreaPointList
                    if (downSelectAreaPointList != null) {
                        // 按下点屏幕坐标
                        var downPoint = floatArrayOf(startX, startY)
                        // 当前点屏幕坐标
                        var currentPoint = floatArrayOf(currentX, currentY)
                        val tmpOffsetX: Float
                        val tmpOffsetY: Float
                        // 栅格坐标
                        downPoint = renderDetachScale(downPoint).run { renderToGrid(this) }
                        currentPoint = renderDetachScale(currentPoint).run { renderToGrid(this) }
                        // 物理坐标
                        downPoint = gridToPhysics(downPoint)
                        currentPoint = gridToPhysics(currentPoint)
                        // If touch-down maps to (2.0, 3.0) and the finger to (2.5, 2.0), every
                        // original point moves by (0.5, −1.0).
                        tmpOffsetX = currentPoint[0] - downPoint[0]
                        tmpOffsetY = currentPoint[1] - downPoint[1]
                        val newPointList = arrayListOf<MapPoint>().apply {
                            downSelectAreaPointList.forEach {
                                add(MapPoint(it.x + tmpOffsetX, it.y + tmpOffsetY))
                            }
                        }
                        downSelectedArea.pointList = newPointList
                        updateAreaRect(downSelectedArea)
                        refreshOnce()
                    }
                    mIsMoveArea = true
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sends Update only when a drag or resize actually ran after pressing the matching part;
     * deletions are reported from onSingleTapUp instead.
     */
    override fun onUp(renderingMapPackage: RenderingMapPackage, e: MotionEvent) {
        if (mode == MapMode.SetArea && renderingMapPackage.renderingArea != null) {
            mDownSelectedArea?.let {
                if (mIsDownSelectedArea && mIsMoveArea) {
                    notifyArea(MapOperation.Update, it, renderingMapPackage.renderingArea!!)
                }
            }
            mDownSelectedArea?.let {
                if (mIsDownAreaScale && mIsScaleArea) {
                    notifyArea(MapOperation.Update, it, renderingMapPackage.renderingArea!!)
                }
            }
        }
    }

    /**
     * Does nothing without mapData. Otherwise it creates the area container on the first add,
     * selects the new area, sets its render rect directly and reports Add.
     */
    internal fun addArea(renderingMapPackage: RenderingMapPackage) {
        renderingMapPackage.originalPackage.mapData?.let {
            val areaCoordinate = buildAreaAddCoordinate(it, AREA_SIZE_DEFAULT)
            val areaInfo = MapUtil.buildMapAreaInfo(areaCoordinate)
            if (renderingMapPackage.renderingArea == null) {
                renderingMapPackage.renderingArea = MapUtil.buildMapArea(it.mapHeadId, areaInfo)
            } else {
                renderingMapPackage.renderingArea!!.areaCount += 1
                renderingMapPackage.renderingArea!!.areaItemList.add(areaInfo)
            }
            updateAreaRect(areaInfo)
            mSelectAreaId = areaInfo.id
            notifyArea(MapOperation.Add, areaInfo, renderingMapPackage.renderingArea!!)
            refreshOnce()
        }
    }

    /**
     * Converts two physical corners to render space. The render rect takes its top from the
     * physical bottom edge and its bottom from the physical top edge. If no wall rect can be
     * built, the old entry is left unchanged.
     */
    private fun updateAreaRect(areaInfo: MapAreaItem) {
        MapUtil.getAreaWallRect(areaInfo)?.let {
            val areaLB = physicsToGrid(floatArrayOf(it.left, it.bottom)).run {
                gridToRender(this)
            }
            val areaRT = physicsToGrid(floatArrayOf(it.right, it.top)).run {
                gridToRender(this)
            }
            val areaRect = RectF(areaLB[0], areaLB[1], areaRT[0], areaRT[1])
            mAreaRectMap[areaInfo.id] = areaRect
        }
    }

}
