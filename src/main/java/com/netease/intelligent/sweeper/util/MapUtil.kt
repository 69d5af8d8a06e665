/*
 * Provides map helpers for the sweeper. It builds spot, area and wall models from vertex arrays.
 * It converts between physical coordinates and grid cells using a map's resolution and minimum
 * coordinates. It hit-tests points and rectangles against virtual walls, obstacles and forbidden
 * rooms, maps room grid values to room ids, and renders a cached PNG thumbnail of a downloaded
 * map. The hit tests convert physical coordinates to grid cells and then index the rendering
 * package's two-dimensional grid, with x as the first index and y as the second.
 */
package com.netease.intelligent.sweeper.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapData
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.map.parser.MapDataParser
import com.netease.intelligent.sweeper.modules.map.spirit.MapRobotSpirit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.sqrt

object MapUtil {

    init {
        // Runs once, when MapUtil is first accessed, so the native library is loaded before
        // findRoomSplitLine can be called.
        System.loadLibrary("map-lib")
    }

    fun buildMapSpot(mapHeadId: Int): MapSpot {
        // Only the head id is taken from the caller; every other field is zero.
        return MapSpot(mapHeadId, 0, 0f, 0f, 0f)
    }

    fun buildMapArea(mapHeadId: Int, vararg mapAreaItem: MapAreaItem): MapArea {
        // The item count is taken from the vararg size, so it always matches the copied mutable
        // list.
        return MapArea(mapHeadId, 0, mapAreaItem.size, mapAreaItem.toMutableList())
    }

    /**
     * @param points 禁区区域的顶点列表
     */
    fun buildMapAreaInfo(points: Array<FloatArray>): MapAreaItem {
        // Each inner array is read as [0]=x and [1]=y, so an inner array shorter than two throws;
        // extra entries are ignored.
        val list = ArrayList<MapPoint>(points.size)
        for (i in points) {
            list.add(MapPoint(i[0], i[1]))
        }
        // Each call gets a fresh id from SweeperUtil.buildId, and the point count always equals
        // the list size.
        return MapAreaItem(SweeperUtil.buildId(), 0, list.size, list)
    }

    fun buildMapWall(mapHeadId: Int, vararg mapWallItem: MapAreaItem): MapArea {
        // Has the same shape as buildMapArea; only the parameter naming differs.
        return MapArea(mapHeadId, 0, mapWallItem.size, mapWallItem.toMutableList())
    }

    /**
     * @param points 虚拟墙区域的顶点列表
     */
    fun buildMapWallInfo(points: Array<FloatArray>): MapAreaItem {
        // Converts points the same way as buildMapAreaInfo: index 0 is x, index 1 is y.
        val list = ArrayList<MapPoint>(points.size)
        for (i in points) {
            list.add(MapPoint(i[0], i[1]))
        }
        return MapAreaItem(SweeperUtil.buildId(), 0, list.size, list)
    }

    fun getAreaWallRect(mapWallItem: MapAreaItem): RectF? {
        // Only the first four points are used as rectangle corners, so any extra points are
        // ignored and fewer than four gives null.
        if (mapWallItem.pointList.size < 4) {
            return null
        }
        val subList = mapWallItem.pointList.subList(0, 4)
        var left = subList.minByOrNull { it.x }?.x ?: return null
        var right = subList.maxByOrNull { it.x }?.x ?: return null
        var bottom = subList.minByOrNull { it.y }?.y ?: return null
        var top = subList.maxByOrNull { it.y }?.y ?: return null
        // The smallest y goes into RectF.top and the largest into RectF.bottom, so top <= bottom,
        // which the y range in getDistanceBetweenPointAndRect depends on; e.g.
        // (0,0),(2,0),(2,3),(0,3) gives RectF(0,0,2,3).
        return RectF(left, bottom, right, top)
    }

    /**
     * 获取点到虚拟墙区域的最短距离
     * @param point [0]x物理坐标，[1]y物理坐标
     * @param rect 虚拟墙区域
     * @return 点在虚拟墙内时为0，否则为点到虚拟墙的最短距离
     */
    fun getDistanceBetweenPointAndRect(point: FloatArray, rect: RectF): Float {
        val pa = rect.left
        val pb = rect.top
        val pc = rect.right
        val pd = rect.bottom
        val px = point[0]
        val py = point[1]
        // 如果在虚拟墙区域内，直接返回0
        if (px in pa..pc && py in pb..pd) {
            return 0f
        }
        // Clamps the point onto the rectangle's x span, and nearY does the same for y; the
        // distance to that clamped point is the shortest one. For rect (0,0,2,3) and point (5,7),
        // the clamped point is (2,3), giving sqrt(9+16)=5.
        val nearX = when {
            px < pa -> pa
            px > pc -> pc
            else -> px
        }
        val nearY = when {
            py < pb -> pb
            py > pd -> pd
            else -> py
        }
        val x = px - nearX
        val y = py - nearY
        return sqrt(x * x + y * y)
    }

    /**
     * 点是否在虚拟墙内
     */
    fun isInWall(renderingMapPackage: RenderingMapPackage, x: Float, y: Float): Boolean {
        // A package without wall data is never inside a wall.
        val renderingWall = renderingMapPackage.renderingWall ?: return false
        // Walls that are not forbidden rooms are tested against the bounding box of all their
        // points, not the exact polygon; the !! calls cannot fail because empty point lists are
        // skipped first.
        var result = renderingWall.areaItemList
            .filter { !it.isForbiddenRoom }
            .find {
                it.pointList.isNotEmpty()
                        && x in (it.pointList.minByOrNull { p -> p.x }!!.x..it.pointList.maxByOrNull { p -> p.x }!!.x)
                        && y in (it.pointList.minByOrNull { p -> p.y }!!.y..it.pointList.maxByOrNull { p -> p.y }!!.y)
            } != null
        // Only in the Pro configuration, and only when no ordinary wall matched, does the point's
        // grid cell decide it by comparing the cell value with forbidden room ids.
        if (!result && SweeperConfig.isPro()) {
            val mapData = renderingMapPackage.originalPackage.mapData
            val forbiddenRoomIdList = renderingWall.areaItemList.filter { it.isForbiddenRoom }.map { it.id }
            if (mapData != null && forbiddenRoomIdList.isNotEmpty()) {
                val gridPoint = physicsToGrid(floatArrayOf(x, y), mapData)
                val renderingMap = renderingMapPackage.renderingMap
                // The fractional grid coordinate is truncated by toInt, so 0.0 to 0.99 maps to
                // cell 0; negative or too-large coordinates leave result false.
                if (gridPoint[0] >= 0
                    && gridPoint[0].toInt() < renderingMap.size
                    && gridPoint[1] >= 0
                    && gridPoint[1].toInt() < renderingMap[gridPoint[0].toInt()].size) {
                    var mapValue = renderingMap[gridPoint[0].toInt()][gridPoint[1].toInt()].toInt()
                    if (MapData.MapValue.ArrivedRoom.valueRange.contains(mapValue)) {
                        // 已扫房间的映射值减去50后再与房间id比较
                        mapValue -= 50
                    }
                    result = forbiddenRoomIdList.contains(mapValue)
                }
            }
        }
        return result
    }

    fun isInWall(renderingMapPackage: RenderingMapPackage, left: Float, top: Float, right: Float, bottom: Float): Boolean {
        val renderingWall = renderingMapPackage.renderingWall ?: return false
        // The rectangle counts as inside only when it lies wholly within one wall's bounding box:
        // left and right within the x span, and top and bottom within the y span.
        var result = (renderingWall.areaItemList.filter { !it.isForbiddenRoom }.find {
            it.pointList.isNotEmpty()
                    && left >= it.pointList.minByOrNull { p -> p.x }!!.x
                    && bottom <= it.pointList.maxByOrNull { p -> p.y }!!.y
                    && right <= it.pointList.maxByOrNull { p -> p.x }!!.x
                    && top >= it.pointList.minByOrNull { p -> p.y }!!.y
        } != null)
        if (!result && SweeperConfig.isPro()) {
            // 如果扫地机包含禁入房间数据，将禁入房间作为障碍物处理
            val mapData = renderingMapPackage.originalPackage.mapData
            val forbiddenRoomIdList = renderingWall.areaItemList.filter { it.isForbiddenRoom }.map { it.id }
            if (mapData != null && forbiddenRoomIdList.isNotEmpty()) {
                val mapValueMap = renderingMapPackage.renderingMap
                // The x range runs from left to right and the y range from top to bottom, in grid
                // cells; if either range is inverted, the rectangle is not treated as inside.
                val startX = physicsToGridX(left, mapData).toInt()
                val endX = physicsToGridX(right, mapData).toInt()
                val startY = physicsToGridY(top, mapData).toInt()
                val endY = physicsToGridY(bottom, mapData).toInt()
                result = if (startX > endX || startY > endY) {
                    false
                } else {
                    (startX..endX).all { x ->
                        (startY..endY).all { y ->
                            mapValueMap.getOrNull(x)?.getOrNull(y)?.toInt()?.let {
                                forbiddenRoomIdList.contains(it) || MapData.MapValue.Obstacle.valueRange.contains(it)
                            } ?: false
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * 点是否在障碍物上
     */
    fun isInObstacle(renderingMapPackage: RenderingMapPackage, x: Float, y: Float): Boolean {
        // Stays false when the package has no map data or the point falls outside the grid.
        var result = false
        renderingMapPackage.originalPackage.mapData?.let {
            val gridPoint = physicsToGrid(floatArrayOf(x, y), it)
            val mapValueMap = renderingMapPackage.renderingMap
            if (gridPoint[0] >= 0
                && gridPoint[0].toInt() < mapValueMap.size
                && gridPoint[1] >= 0
                && gridPoint[1] < mapValueMap[gridPoint[0].toInt()].size) {
                val mapValue = mapValueMap[gridPoint[0].toInt()][gridPoint[1].toInt()]
                // Only the obstacle value range counts; room and other values return false.
                result = MapData.MapValue.Obstacle.valueRange.contains(mapValue.toInt())
            }
        }

        return result
    }

    /**
     * 判断扫地机是否有碰撞虚拟墙
     */
    fun isRobotIntersectWall(renderingMapPackage: RenderingMapPackage): Boolean {
        // Only the four corners of a square of side ROBOT_SIZE centered on the robot pose are
        // tested, each with the point isInWall; a missing robot returns false.
        renderingMapPackage.renderingRobot?.apply {
            val halfSize = MapRobotSpirit.ROBOT_SIZE / 2
            val x = poseX
            val y = poseY
            for (point in arrayOf(
                    floatArrayOf(x - halfSize, y - halfSize),
                    floatArrayOf(x + halfSize, y - halfSize),
                    floatArrayOf(x + halfSize, y + halfSize),
                    floatArrayOf(x - halfSize, y + halfSize)
            )) {
                if (isInWall(renderingMapPackage, point[0], point[1])) {
                    return true
                }
            }
        } ?: return false
        return false
    }

    /**
     * Native function from map-lib. It takes the grid bytes with their column and row counts, a
     * room id and two integer points, and may return null.
     */
    external fun findRoomSplitLine(mapData: ByteArray,
                                   columns: Int,
                                   rows: Int,
                                   roomId: Int,
                                   startPointX: Int,
                                   startPointY: Int,
                                   endPointX: Int,
                                   endPointY: Int): IntArray?

    fun gridToPhysics(coordinate: FloatArray, mapData: MapData): FloatArray {
        // Grid to physical is cell * resolution + min. With resolution 0.05 and minX -10, grid x
        // 100 gives -5.
        return FloatArray(2).apply {
            this[0] = coordinate[0] * mapData.resolution + mapData.minX
            this[1] = coordinate[1] * mapData.resolution + mapData.minY
        }
    }

    fun gridToPhysicsX(gridX: Float, mapData: MapData): Float {
        return gridX * mapData.resolution + mapData.minX
    }

    fun gridToPhysicsY(gridY: Float, mapData: MapData): Float {
        return gridY * mapData.resolution + mapData.minY
    }

    fun physicsToGrid(coordinate: FloatArray, mapData: MapData): FloatArray {
        return FloatArray(2).apply {
            // Inverse of gridToPhysics: the result is fractional, and callers truncate it to a
            // cell with toInt. With resolution 0.05 and minX -10, physical -5 gives 100. A zero
            // resolution yields infinity or NaN.
            this[0] = (coordinate[0] - mapData.minX) / mapData.resolution
            this[1] = (coordinate[1] - mapData.minY) / mapData.resolution
        }
    }

    fun physicsToGridX(x: Float, mapData: MapData): Float {
        return (x - mapData.minX) / mapData.resolution
    }

    fun physicsToGridY(y: Float, mapData: MapData): Float {
        return (y - mapData.minY) / mapData.resolution
    }

    /**
     * 用于根据地图房间Value来确定房间的id
     * @param value 地图值
     * @return 房间id，不是房间的值返回-1
     */
    fun mapValue2RoomId(value: Byte): Int {
        // Both room ranges map to ids by the value's offset from the start of its range plus 10,
        // so the first value of either range is room 10; a value in neither range gives -1.
        if (MapData.MapValue.NotArrivedRoom.valueRange.contains(value.toInt())) {
            return value.toInt() - MapData.MapValue.NotArrivedRoom.valueRange.first + 10
        } else if (MapData.MapValue.ArrivedRoom.valueRange.contains(value.toInt())) {
            return value.toInt() - MapData.MapValue.ArrivedRoom.valueRange.first + 10
        }
        return -1
    }

    fun roomId2Index(roomId: Int): Int {
        // Undoes the +10 offset used by mapValue2RoomId, so room 12 becomes index 2.
        return roomId - 10
    }

    fun getMapThumb(context: Context, mapId: Long, mapUrl: String): Observable<Uri> {
        // An empty URL completes at once without emitting a Uri.
        if (mapUrl.isEmpty()) {
            return Observable.empty()
        }
        // The view and the ETag are shared across the operators below: the view is created on the
        // main thread, and the ETag is set by the download listener before the second flatMap
        // reads it.
        lateinit var mapView: MapView
        var eTag: String? = null
        return Observable.just(mapUrl)
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext { mapView = MapView(context).apply { setBackgroundColor(Color.TRANSPARENT) } }
            .observeOn(Schedulers.io())
            .flatMap {
                MapDataParser().apply {
                    // Surrounding quotes are stripped from the ETag; if the header is missing,
                    // eTag stays null and the file name ends in "null".
                    setDownloadListener { connection ->
                        eTag = connection.getHeaderField("ETag")?.replace("\"", "")
                    }
                }.parse(mapUrl, null).toObservable()
            }.flatMap {
                val mapDir = FileManager.getCacheDir(context)
                // The cache name is mapId_eTag, so the same map with the same ETag reuses the
                // earlier PNG instead of rendering again.
                val file = File(mapDir.absolutePath + File.separator + mapId + "_" + eTag)
                // Rejects any name whose canonical path leaves the cache directory, such as an
                // ETag containing "../"; the thrown exception reaches the subscriber as an error.
                if (!file.canonicalPath.startsWith(mapDir.canonicalPath + File.separator)) {
                    throw IllegalArgumentException("Invalid map cache file name: ${file.name}")
                }
                // The view is filled and drawn only on a cache miss, and this happens on the io
                // scheduler chosen by observeOn above.
                if (!file.exists()) {
                    mapDir.mkdirs()
                    mapView.setMapRenderingPackage(it)
                    val imageBitmap = mapView.drawThump()
                    // 压缩到硬盘中
                    BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        // Flushing before use closes the buffered stream, so all PNG bytes reach
                        // the file before the Uri is emitted.
                        outputStream.flush()
                    }
                }
                // Emits the file whether it was just written or already cached; the next map turns
                // it into a file Uri.
                Observable.just(file)
            }.map { Uri.fromFile(it) }
    }
}
