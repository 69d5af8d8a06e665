/*
 * MapController keeps the most recent rendering package and passes UI operations through to an
 * attached MapView. Map data comes either from a URL parsed by MapDataParser or from a history
 * track array parsed by MapHistoryParser. Each parse gets the previous package, stores its result
 * and hands it to the view before switching to the main thread. Both parse paths share one
 * disposable, so starting either one cancels whichever is still running. setupWithView must come
 * first: without a view, the parse methods return early and getMode throws.
 */
package com.netease.intelligent.sweeper.modules.map

import com.netease.intelligent.base.util.L
import com.netease.intelligent.sweeper.modules.map.model.FORBIDDEN_ROOM
import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.MapRoom
import com.netease.intelligent.sweeper.modules.map.model.MapRoomItem
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.map.parser.MapDataParser
import com.netease.intelligent.sweeper.modules.map.parser.MapHistoryParser
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.util.MapUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MapController {

    private var mMapView: MapView? = null
    /**
     * This is the single subscription slot shared by setMapUrl and setHistory, so a newer request
     * of either kind disposes the older one.
     */
    private var mRenderingMapDisposable: Disposable? = null
    /**
     * This holds the latest package from either parser. It is fed back into the next parse as
     * previous state and is the source for every query method; it is null before the first result
     * and after clear().
     */
    private var mLastRenderingMapPackage: RenderingMapPackage? = null
    private val mMapDataParser by lazy { MapDataParser() }
    private val mMapHistoryParser by lazy { MapHistoryParser() }
    /**
     * This is a deep-ish snapshot taken by saveWall and consumed once by recoverWall.
     */
    private var mCacheMapWall: MapArea? = null

    /**
     * The history parser is created here at construction, and the product config's
     * trackAnimDuration is handed to it on the io scheduler; a config error is only logged.
     */
    init {
        SweeperManager.get().getProductConfig()
            .subscribeOn(Schedulers.io())
            .subscribe({ productConfig ->
                mMapHistoryParser.setHistoryUpdateDuration(productConfig.trackAnimDuration)
            }, { L.exception(it) })
    }

    /**
     * 清空地图
     */
    fun clear() {
        // With the package dropped, the next parse receives null as its previous package, and all
        // queries return false or null until new data arrives.
        mLastRenderingMapPackage = null
        mMapView?.clear()
    }

    /**
     * 设置地图控制器作用到View
     */
    fun setupWithView(mapView: MapView) {
        this.mMapView = mapView
    }

    /**
     * 设置地图
     */
    fun setMapUrl(
        url: String,
        isForce: Boolean = false,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        L.debug("set map -> $url")
        // With no view attached, nothing is parsed and neither onSuccess nor onFail is called.
        mMapView ?: return

        // The running parse is cancelled first, so a slower earlier result cannot overwrite a
        // newer map.
        mRenderingMapDisposable?.dispose()
        mRenderingMapDisposable = mMapDataParser.parse(url, mLastRenderingMapPackage)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // doOnNext sits before observeOn, so the package is stored and pushed to the view
                // before any thread switch, not on the main thread.
                mLastRenderingMapPackage = it
                mMapView?.setMapRenderingPackage(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // This runs on the main thread once for each package the parse emits, so a stream
                // that emits several times calls onSuccess several times.
                onSuccess?.invoke()
            }, {
                L.exception(it)
                onFail?.invoke()
            })
    }

    /**
     * 设置历史轨迹
     */
    fun setHistory(history: IntArray) {
        L.debug("set history -> ${history.joinToString()}")
        val mapView = mMapView ?: return

        mRenderingMapDisposable?.dispose()
        // The view's refresh-finish setter is passed as a function reference, letting the history
        // parser register its own listener on the view.
        mRenderingMapDisposable = mMapHistoryParser.parse(
            history,
            mLastRenderingMapPackage,
            mapView::setRefreshFinishListener)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                mLastRenderingMapPackage = it
                mMapView?.setMapRenderingPackage(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                L.exception(it)
            })
    }

    /**
     * 设置模式
     */
    fun setMode(mode: MapMode) {
        mMapView?.setMode(mode)
    }

    /**
     * 获取模式
     */
    fun getMode(): MapMode = mMapView!!.getMode()

    /**
     * 获取 Spot
     */
    val spot: MapSpot?
        get() = mLastRenderingMapPackage?.renderingSpot

    /**
     * 设置 Spot
     */
    fun setSpotListener(listener: (operation: MapOperation, spot: MapSpot) -> Unit) {
        mMapView?.setSpotListener(listener)
    }

    /**
     * 获取 Area
     */
    val area: MapArea?
        get() = mLastRenderingMapPackage?.renderingArea

    /**
     * 新增 Area
     */
    fun addArea() {
        mMapView?.addArea()
    }

    /**
     * 设置 Area
     */
    fun setAreaListener(listener: (operation: MapOperation, area: MapAreaItem, areaList: MapArea) -> Unit) {
        mMapView?.setAreaListener(listener)
    }

    /**
     * 获取 Wall
     */
    val wall: MapArea?
        get() = mLastRenderingMapPackage?.renderingWall

    /**
     * 新增 Wall
     */
    fun addWall() {
        mMapView?.addWall()
    }

    /**
     * 设置 Wall
     */
    fun setWallListener(listener: (operation: MapOperation, wall: MapAreaItem, wallList: MapArea) -> Unit) {
        mMapView?.setWallListener(listener)
    }

    /**
     * 获取 Room
     */
    fun getRoom(): MapRoom? {
        return mLastRenderingMapPackage?.renderingRoom
    }

    /**
     * 获取本次保存的选中的要清理的 RoomList
     */
    fun getCleaningRoomIdList(): List<Int>? {
        // Only the first roomCount entries of roomIdList are meaningful. For example, an 8-slot
        // array with roomCount 3 yields the first three ids as Ints. A roomCount larger than the
        // array makes copyOfRange throw.
        val selectedRoom = mLastRenderingMapPackage?.originalPackage?.selectedRoom ?: return null
        return selectedRoom.roomIdList
            .copyOfRange(0, selectedRoom.roomCount.toInt())
            .map { it.toInt() }
    }

    /**
     * 获取 选中状态下的 Select RoomList
     */
    val selectedRoomIdList: List<Int>?
        get() = mMapView?.getSelectedRoomIdList()

    fun selectRoom(roomIds: IntArray?) {
        mMapView?.selectRoom(roomIds)
    }

    fun clearSplitLine() {
        mMapView?.clearSplitLine()
    }

    /**
     * 设置 RoomList 选择监听
     */
    fun setRoomSelectListener(listener: (MapOperation, MapRoomItem, List<Int>, Boolean) -> Unit) {
        mMapView?.setRoomSelectListener(listener)
    }

    /**
     * 分割房间监听
     */
    fun setRoomSplitListener(listener: (MapOperation, MapRoomItem, FloatArray?) -> Unit) {
        mMapView?.setRoomSplitListener(listener)
    }

    /**
     * 缓存墙体
     */
    fun saveWall() {
        // The item list and each item's pointList are copied, so later edits to the live wall
        // lists do not reach the cache; the point objects themselves are shared. With no wall, the
        // cache becomes null.
        mCacheMapWall = wall?.let { wall ->
            wall.copy(areaItemList = wall.areaItemList
                .map { it.copy(pointList = it.pointList.toMutableList()) }
                .toMutableList())
        }
    }

    /**
     * 恢复墙体
     */
    fun recoverWall() {
        // The cache is applied once and then cleared, even when no view is attached, so a second
        // call does nothing.
        mCacheMapWall?.let {
            mMapView?.setWall(it)
            mCacheMapWall = null
        }
    }

    /**
     * 设置是否可缩放
     */
    fun setAllowScale(isAllow: Boolean) {
        mMapView?.setAllowScale(isAllow)
    }

    /**
     * 重置 View， 缩放到初始状态
     */
    fun reset() {
        mMapView?.reset()
    }

    /**
     * 判断是否在墙内
     */
    fun isInWall(spot: MapSpot): Boolean {
        // Without a package, the spot is reported as not in a wall.
        return mLastRenderingMapPackage?.let { MapUtil.isInWall(it, spot.poseX, spot.poseY) } ?: false
    }

    /**
     * 判断机器人是否已在墙内
     */
    fun isRobotInWall(): Boolean {
        return mLastRenderingMapPackage?.let { MapUtil.isRobotIntersectWall(it) } ?: false
    }

    /**
     * 判断是否在墙内
     */
    fun isInWall(areaItem: MapAreaItem): Boolean {
        // The area item is reduced to a rect by MapUtil; a null rect or a missing package both
        // give false.
        val res = mLastRenderingMapPackage?.let { renderingMapPackage ->
            MapUtil.getAreaWallRect(areaItem)
                ?.let {
                    MapUtil.isInWall(renderingMapPackage, it.left, it.top, it.right, it.bottom)
                }
        } ?: false
        return res
    }

    /**
     * 判断是否与障碍物相交
     */
    fun isInObstacle(spot: MapSpot): Boolean {
        return mLastRenderingMapPackage?.let { MapUtil.isInObstacle(it, spot.poseX, spot.poseY) } ?: false
    }

    /**
     * 判断 area 中是否含有充电座
     */
    fun isChargerInArea(area: MapAreaItem): Boolean {
        // A FORBIDDEN_ROOM item counts as containing the charger when its id equals the charger's
        // room id; no coordinates are compared.
        return mLastRenderingMapPackage?.let { renderingMapPackage ->
            area.id == renderingMapPackage.renderingCharge?.chargerRoomId
        } ?: false
    }

    /**
     * 获取wall与充电座的距离
     * @param wall 需要转换成物理坐标
     */
    fun getDistanceFromCharge(wall: MapAreaItem): Float? {
        // With no charger in the original package, there is no distance, and isWallLegal then
        // skips the charger check.
        val charge = mLastRenderingMapPackage?.originalPackage?.charge ?: return null
        // charge点为物理坐标
        val chargePoint = floatArrayOf(charge.poseX, charge.poseY)
        // The distance is measured from the charger point to the nearest part of the wall's rect,
        // so a charger inside the rect presumably gives the smallest distance.
        MapUtil.getAreaWallRect(wall)?.let {
            return MapUtil.getDistanceBetweenPointAndRect(chargePoint, it)
        }
        return null
    }

    /**
     * 判断房间是否在墙内
     * @param roomId 房间id
     */
    fun isInWall(roomId: Int): Boolean {
        // Each missing piece (package, grid data, room chain, or the room itself) makes the answer
        // false rather than an error.
        val renderingMapPackage = mLastRenderingMapPackage ?: return false
        val mapData = renderingMapPackage.originalPackage?.mapData ?: return false
        val chainList = renderingMapPackage.originalPackage?.roomChain ?: return false
        val room = chainList.chainItemList?.find {
            it.roomId == roomId
        } ?: return false
        val pointList = room.chainPointList
        if (pointList.isEmpty()) return false
        // The room's bounding box is taken in grid cells, with coordinates truncated to Int. For
        // example, points (10.7, 4) and (20.2, 9) give x 10..20 and y 4..9; the corners are then
        // converted to physical coordinates.
        val xMin = pointList.minOf { it.x.toInt() }
        val xMax = pointList.maxOf { it.x.toInt() }
        val yMin = pointList.minOf { it.y.toInt() }
        val yMax = pointList.maxOf { it.y.toInt() }
        val topLeft = MapUtil.gridToPhysics(floatArrayOf(xMin.toFloat(), yMin.toFloat()), mapData)
        val bottomRight = MapUtil.gridToPhysics(floatArrayOf(xMax.toFloat(), yMax.toFloat()), mapData)
        // top is the smaller y, as MapUtil.isInWall reads it.
        return MapUtil.isInWall(
            renderingMapPackage,
            topLeft[0],
            topLeft[1],
            bottomRight[0],
            bottomRight[1]
        )
    }

    /**
     * 判断wall是否合法
     */
    fun isWallLegal(
        area: MapArea?,
        toCloseToCharger: (() -> Unit)? = null,
        toCloseToSweeper: (() -> Unit)? = null
    ): Boolean {
        // A null area or null list counts as legal. all stops at the first illegal item, so at
        // most one callback fires per call.
        return area?.areaItemList?.all {
            isWallLegal(it, toCloseToCharger, toCloseToSweeper)
        } ?: true
    }

    /**
     * 判断wall是否合法
     */
    fun isWallLegal(
        areaItem: MapAreaItem,
        toCloseToCharger: (() -> Unit)? = null,
        toCloseToSweeper: (() -> Unit)? = null
    ): Boolean {
        // This check does not depend on the item, so while the robot intersects any wall, every
        // item fails and reports toCloseToSweeper before any charger check runs.
        val robotInWall = isRobotInWall()
        if (robotInWall) {
            toCloseToSweeper?.invoke()
            return false
        }
        // FORBIDDEN_ROOM items are judged by whether the charger's room id equals the item id; all
        // others by distance to the charger.
        if (areaItem.type != FORBIDDEN_ROOM) {
            // Distance is in physical units, and exactly 0.5 is already rejected; a map without
            // a charger has no distance to keep.
            val distance = getDistanceFromCharge(areaItem)
            if (distance != null && distance <= 0.5f) {
                toCloseToCharger?.invoke()
                return false
            }
        } else {
            if (isChargerInArea(areaItem)) {
                toCloseToCharger?.invoke()
                return false
            }
        }
        return true
    }

    /**
     * 判断两个房间是否临接
     */
    fun isRoomAdjacent(firstRoomId: Int, secondRoomId: Int): Boolean {
        // The adjacency matrix is indexed by position in roomItemList, not by room id. For
        // example, ids listed as [3, 7] make rooms 3 and 7 map to matrix[0][1].
        val renderingMapPackage = mLastRenderingMapPackage ?: return false
        val roomMatrix = renderingMapPackage.originalPackage?.roomMatrix ?: return false
        val roomList = renderingMapPackage.originalPackage?.room ?: return false
        val index1 = roomList.roomItemList.indexOfFirst { it.roomId == firstRoomId }
        val index2 = roomList.roomItemList.indexOfFirst { it.roomId == secondRoomId }
        // An id missing from the room list gives -1 from indexOfFirst and is treated as not
        // adjacent.
        if (index1 < 0 || index2 < 0) return false
        return roomMatrix.matrix[index1][index2] > 0
    }

    /**
     * 判断地图是否为空
     */
    fun isEmptyMap(): Boolean {
        // Having no package at all counts as not empty, because only an explicit true from the
        // package passes.
        return mLastRenderingMapPackage?.isEmpty == true
    }

}
