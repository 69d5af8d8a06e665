/*
 * Turns the rendering map grid into batches of points grouped by color, then paints those batches
 * as dots on the canvas. calculate does work only when the package marks the rendering map as
 * changed. It walks the cells inside the gridSizeX and gridSizeY bounds and gives each cell one
 * solid color, one of a room's two checker colors, or a place in the forbidden-room list. When the
 * walk ends it replaces the three cached collections. draw paints a snapshot of those caches under
 * the given scale and translation, and clear empties them.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import androidx.core.content.ContextCompat

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapData
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.util.MapUtil

/**
 * paint, cellSize, mode, context, gridSizeX, gridSizeY, selectedRoomIdList and gridToRender are
 * used here but not declared in this class.
 */
class MapBaseSpirit(mapView: MapView) : MapSpirit(mapView) {

    //    1.障碍物颜色
    private val MAP_COLOR_UNREACHABLE by lazy { Color.parseColor("#717AE4") }

    //    2.未到达地图点和空白地的颜色--title-未到达
    private val MAP_COLOR_NOT_ARRIVED by lazy { Color.parseColor("#FFFFFF") }

    //    3.已到达地图点--title-已到达
    private val MAP_COLOR_ARRIVED by lazy { Color.parseColor("#D2D5FF") }

    //    ---1.1未到达的房间--房间地图基础颜色
    private val ROOM_COLOR_NOT_ARRIVED by lazy {
        // There are six pairs, and each pair holds the two alternating mosaic colors for one room.
        // Pair k starts with the same color as entry k of ROOM_COLOR_ARRIVED.
        listOf(
            listOf("#A99BDB", "#CBC3E9"),
            listOf("#73B3C5", "#A1D1DC"),
            listOf("#EB9D73", "#F1BA95"),
            listOf("#E2779C", "#EA9AB9"),
            listOf("#D2A9CD", "#E4CBE1"),
            listOf("#777CB2", "#9AA1C9")
        ).map { colorList ->
            colorList.map {
                Color.parseColor(it)
            }
        }
    }

    //    ---1.2已到达的房间--房间地图基础颜色
    private val ROOM_COLOR_ARRIVED by lazy {
        // Holds the same six room colors in the same order as the first entries of
        // ROOM_COLOR_NOT_ARRIVED.
        listOf("#A99BDB", "#73B3C5", "#EB9D73", "#E2779C", "#D2A9CD", "#777CB2").map {
            Color.parseColor(it)
        }
    }

    //    2.不显示房间的颜色
    private val ROOM_COLOR_NO_DISPLAY by lazy { Color.parseColor("#E0E4E8") }

    /**
     * Because this is lazy, context is read only on first use, not while the class is being
     * constructed.
     */
    private val ROOM_FORBIDDEN by lazy { ContextCompat.getColor(context, R.color.gray_500T_E0E4E8) }

    /**
     * 栅格地图底图的点,根据颜色进行分组
     */
    private val mColorPointMap = HashMap<Int, FloatArray>()
    /**
     * 栅格地图房间马赛克的点,根据颜色进行分组
     */
    private val mMosaicPointMap = HashMap<Int, FloatArray>()
    /**
     * 禁选房间的个点数据集
     */
    private val mRoomForbiddenPointMap = ArrayList<FloatArray>()


    /**
     * Classifies every visible cell and rebuilds the point caches that draw later paints.
     */
    override fun calculate(renderingMapPackage: RenderingMapPackage) {
        // With no change, the caches from the previous run are kept, so draw keeps painting the
        // last result.
        if (!renderingMapPackage.changeInfo.isRenderingMapChange) {
            return
        }

        val renderingMap = renderingMapPackage.renderingMap
        //底图
        val colorMap = HashMap<Int, MutableList<Float>>()
        // 马赛克房间数据
        val pointMap = HashMap<Int, MutableList<Float>>()
        //禁选
        val roomForbiddenGridPointList = ArrayList<FloatArray>()
        // i is tested against gridSizeX and j against gridSizeY, both as inclusive ranges, so
        // cells outside the window are never converted or cached.
        for (i in renderingMap.indices) {
            val row = renderingMap[i]
            if (i !in gridSizeX[0]..gridSizeX[1]) {
                continue
            }

            for (j in row.indices) {
                val mapValue = row[j]
                if (j !in gridSizeY[0]..gridSizeY[1]) {
                    continue
                }

                // The cell index (row, column) becomes the point's x and y before gridToRender
                // maps it into render coordinates.
                val gridPoint = floatArrayOf(i.toFloat(), j.toFloat())
                val point = gridToRender(gridPoint)

                // For each cell, at most one of color and colorList is set. A cell whose value
                // matches no branch, or that is added to the forbidden list, goes into neither
                // color cache.
                var color: Int? = null
                var colorList: List<Int>? = null
                // When this mode flag is on, all rooms show their own colors. Otherwise only rooms
                // in selectedRoomIdList do, and every other non-obstacle cell is grey.
                if (mode.isDisplayUnselectedRoom) {//展示基础房间颜色
                    when (mapValue.toInt()) {
                        in MapData.MapValue.Obstacle.valueRange -> {
                            //障碍物颜色
                            color = MAP_COLOR_UNREACHABLE
                        }
                        in MapData.MapValue.NotArrived.valueRange -> {
                            //未到达地图点和空白地的颜色--title-未到达
                            color = MAP_COLOR_NOT_ARRIVED
                        }
                        in MapData.MapValue.Arrived.valueRange -> {
                            color =
                                if (mode.isDisplayHistory) MAP_COLOR_ARRIVED else MAP_COLOR_NOT_ARRIVED
                        }
                        in MapData.MapValue.NotArrivedRoom.valueRange -> {
                            val roomId = MapUtil.mapValue2RoomId(mapValue)
                            // A room is drawn as forbidden only on Pro builds, and only when
                            // isForbiddenRoom reports it.
                            val displayUnselectedRoomFlag = SweeperConfig.isPro()
                                    && isForbiddenRoom(renderingMapPackage, roomId)
                            if (displayUnselectedRoomFlag) {//禁选房间
                                roomForbiddenGridPointList.add(point)
                            } else if (SweeperStatusUtil.isProtocolVersion2()) {
                                colorList = getNotArrivedRoomColors(roomId)
                            } else {
                                color = MAP_COLOR_NOT_ARRIVED
                            }
                        }
                        in MapData.MapValue.ArrivedRoom.valueRange -> {
                            val roomId = MapUtil.mapValue2RoomId(mapValue)
                            val displayUnselectedRoomFlag = SweeperConfig.isPro()
                                    && isForbiddenRoom(renderingMapPackage, roomId)
                            if (displayUnselectedRoomFlag) {//显示禁选的房间覆盖区面块，和禁选房间背景色
                                roomForbiddenGridPointList.add(point)
                            } else if (SweeperStatusUtil.isProtocolVersion2()) {
                                // With history shown, a visited room becomes one solid room color.
                                // Without history, it keeps the same checker pattern as an
                                // unvisited room.
                                if (mode.isDisplayHistory) {
                                    color = getArrivedRoomColor(roomId)
                                } else {
                                    colorList = getNotArrivedRoomColors(roomId)
                                }
                            } else {
                                color =
                                    if (mode.isDisplayHistory) MAP_COLOR_ARRIVED else MAP_COLOR_NOT_ARRIVED
                            }
                        }
                    }
                } else {//只展示被选中的房间颜色
                    // In the selected branch, cells whose value is outside the two room ranges get
                    // no color and are not drawn.
                    val selectRoomIdList = selectedRoomIdList
                    val roomId = MapUtil.mapValue2RoomId(mapValue)
                    if (roomId in selectRoomIdList) {
                        when (mapValue.toInt()) {
                            in MapData.MapValue.NotArrivedRoom.valueRange -> {
                                // In SplitRoom mode a selected room is never shown as forbidden,
                                // even on Pro builds.
                                val displayUnSelectedRoomFlag = SweeperConfig.isPro()
                                        && isForbiddenRoom(renderingMapPackage, roomId)
                                        && (mode != MapMode.SplitRoom)
                                if (displayUnSelectedRoomFlag) {//禁选房间
                                    roomForbiddenGridPointList.add(point)
                                } else if (SweeperStatusUtil.isProtocolVersion2()) {
                                    colorList = getNotArrivedRoomColors(roomId)
                                } else {
                                    color = MAP_COLOR_NOT_ARRIVED
                                }
                            }
                            in MapData.MapValue.ArrivedRoom.valueRange -> {
                                val displayUnSelectedRoomFlag = SweeperConfig.isPro()
                                        && isForbiddenRoom(renderingMapPackage, roomId)
                                        && (mode != MapMode.SplitRoom)
                                if (displayUnSelectedRoomFlag) {//禁选房间
                                    roomForbiddenGridPointList.add(point)
                                } else if (SweeperStatusUtil.isProtocolVersion2()) {
                                    if (mode.isDisplayHistory) {
                                        color = getArrivedRoomColor(roomId)
                                    } else {
                                        colorList = getNotArrivedRoomColors(roomId)
                                    }
                                } else {
                                    color =
                                        if (mode.isDisplayHistory) MAP_COLOR_ARRIVED else MAP_COLOR_NOT_ARRIVED
                                }

                            }
                        }
                    } else {
                        // A cell outside the selection keeps the obstacle color if it is an
                        // obstacle. Every floor or room value becomes ROOM_COLOR_NO_DISPLAY.
                        when (mapValue.toInt()) {
                            //障碍物颜色
                            in MapData.MapValue.Obstacle.valueRange -> {
                                color = MAP_COLOR_UNREACHABLE
                            }
                            in MapData.MapValue.NotArrived.valueRange,
                            in MapData.MapValue.Arrived.valueRange,
                            in MapData.MapValue.NotArrivedRoom.valueRange,
                            in MapData.MapValue.ArrivedRoom.valueRange -> {
                                color = ROOM_COLOR_NO_DISPLAY
                            }
                        }
                    }
                }
                if (color != null) {
                    // getOrDefault hands back a new list that is not yet in the map, so the put
                    // three lines below is what stores it.
                    val values = colorMap.getOrDefault(color, arrayListOf<Float>())
                    values.add(point[0])
                    values.add(point[1])
                    colorMap[color!!] = values
                }
                if (colorList != null) {
                    // The index flips every two cells on each axis, which makes 2×2 checker tiles.
                    // For example, i=3 and j=4 give 1+2=3, which is odd, so index 1 is used, while
                    // i=1 and j=1 give 0, so index 0 is used.
                    val useIndex = if ((i / 2 + j / 2) % 2 == 0) 0 else 1
                    val color1 = colorList[useIndex]
                    val values = pointMap.getOrDefault(color1, arrayListOf<Float>())
                    values.add(point[0])
                    values.add(point[1])
                    pointMap[color1] = values
                }
            }
        }
        // The caches are rebuilt from scratch, so colors that no longer appear in the map also
        // drop out of what is drawn.
        mColorPointMap.clear()
        for ((key, value) in colorMap) {
            mColorPointMap[key] = value.toFloatArray()
        }

        mMosaicPointMap.clear()
        for ((key, value) in pointMap) {
            mMosaicPointMap[key] = value.toFloatArray()
        }

        mRoomForbiddenPointMap.clear()
        mRoomForbiddenPointMap.addAll(roomForbiddenGridPointList)
    }

    override fun draw(
        canvas: Canvas,
        renderingMapPackage: RenderingMapPackage,
        scale: Float,
        translateX: Float,
        translateY: Float
    ) {
        // draw walks shallow copies of the caches, not the fields themselves. The FloatArray
        // values inside are shared with the fields, not duplicated.
        val colorPointMap = HashMap(mColorPointMap)
        val mosaicPointMap = HashMap(mMosaicPointMap)
        val roomForbiddenPointMap = ArrayList(mRoomForbiddenPointMap)

        // save and the later restore keep the scale and translate from leaking into sprites drawn
        // after this one.
        canvas.save()
        canvas.scale(scale, scale)
        // The translation is applied after the scale, so it is measured in scaled units. For
        // example, a scale of 2 with translateX 10 moves the drawing 20 pixels.
        canvas.translate(translateX, translateY)

        //bottom
        paint.style = Paint.Style.FILL
        // The dot width is half a unit more than cellSize, so neighbouring dots overlap slightly.
        paint.strokeWidth = cellSize + 0.5f
        for ((color, points) in colorPointMap) {
            paint.color = color
            paint.shader = null
            canvas.drawPoints(points, paint)
        }

        // The mosaic is painted after the base layer, and forbidden cells are painted last, so
        // later layers cover earlier ones where they overlap.
        for ((color, points) in mosaicPointMap) {
            paint.color = color
            paint.shader = null
            canvas.drawPoints(points, paint)
        }

        // Each forbidden entry holds a single x,y pair, so this loop makes one drawPoints call per
        // cell, all in ROOM_FORBIDDEN.
        for (point in roomForbiddenPointMap) {
            paint.color = ROOM_FORBIDDEN
            canvas.drawPoints(point, paint)
        }


        // Resets the shared paint's shader before the canvas state is restored.
        paint.shader = null
        canvas.restore()
    }

    /**
     * After this, draw paints nothing until calculate runs again on a changed map.
     */
    override fun clear() {
        mColorPointMap.clear()
        mMosaicPointMap.clear()
        mRoomForbiddenPointMap.clear()
    }


    /**
     * 根据房间id获取一个合适的未到达的颜色列表
     */
    private fun getNotArrivedRoomColors(roomId: Int): List<Int> {
        // The room index picks a pair by taking the remainder by six. For example, index 7 gives 7
        // % 6 = 1, so the second pair is used.
        val roomIndex = MapUtil.roomId2Index(roomId)
        return ROOM_COLOR_NOT_ARRIVED[roomIndex % ROOM_COLOR_NOT_ARRIVED.size]
    }

    /**
     * 根据房间id获取一个合适的已到达的颜色
     */
    private fun getArrivedRoomColor(roomId: Int): Int {
        // Uses the same modulo-six cycle as getNotArrivedRoomColors, so a room's solid color
        // matches the first color of its checker pair.
        val roomIndex = MapUtil.roomId2Index(roomId)
        return ROOM_COLOR_ARRIVED[roomIndex % ROOM_COLOR_ARRIVED.size]
    }

}
