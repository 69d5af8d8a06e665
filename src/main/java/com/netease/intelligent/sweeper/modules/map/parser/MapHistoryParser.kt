/*
 * Animates a robot's recent movement history over the last rendered map, frame by frame, as a
 * stream of RenderingMapPackage values. parse turns the flat integer history into MapHistoryItem
 * points and puts the robot's currently rendered pose in front of them. It emits a first frame at
 * elapsed time zero. After that it emits a new frame each time the caller reports that rendering
 * has finished. pack chooses how far along the point list the elapsed time reaches, paints every
 * finished segment into a copy of the map, and places the robot part way along the next segment.
 * mIsPacking is shared between parse and pack and tells the stream when the last point has been
 * reached so it can complete.
 */
package com.netease.intelligent.sweeper.modules.map.parser

import android.util.Log
import com.netease.intelligent.sweeper.modules.map.model.MapChangeInfo
import com.netease.intelligent.sweeper.modules.map.model.MapData
import com.netease.intelligent.sweeper.modules.map.model.MapHistoryItem
import com.netease.intelligent.sweeper.modules.map.model.MapRobot
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.util.MapUtil
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MapHistoryParser {

    companion object {
        private const val TAG = "MAP_HISTORY_PARSER"
        private const val HISTORY_SIZE = 3
        private const val UPDATE_HISTORY_DURATION = 800L
    }

    /**
     * Time in milliseconds over which the whole point list is played back; pack divides elapsed
     * time by it.
     */
    private var mUpdateDuration: Long =
        UPDATE_HISTORY_DURATION

    fun setHistoryUpdateDuration(duration: Long) {
        mUpdateDuration = duration
    }

    /**
     * Set to true when a playback starts and set to false by pack once the last point is reached;
     * parse reads it to decide when to complete the stream.
     */
    var mIsPacking = false
    /**
     * Start timestamp used only by the log lines that report elapsed milliseconds.
     */
    var mTimer = 0L

    fun parse(historyData: IntArray,
              lastPackage: RenderingMapPackage?,
              refreshFinishListenerSetter: ((() -> Unit) -> Unit)
    ): Flowable<RenderingMapPackage> {
        // Playback needs a robot to start from and at least one history value; otherwise the
        // returned stream completes without emitting.
        return if (lastPackage?.renderingRobot != null && historyData.isNotEmpty()) {
            //存在历史
            Flowable.just(historyData)
                .doOnNext {
                    Log.d(TAG, "start history parse ===========");
                    Log.d(TAG, "history -> ${it.joinToString()}")
                    mTimer = System.currentTimeMillis()
                }
                .map {
                    translate(it)
                }
                .flatMap {historyItemList ->
                    Flowable.create<RenderingMapPackage>(
                        { emitter ->
                            val startTime = System.currentTimeMillis()
                            mIsPacking = true
                            // 首次收到等同于移动一个点
                            // 添加当前点到历史点的队列中展示
                            val historyItem = lastPackage.renderingRobot!!.run {
                                MapHistoryItem(mapHeadId, poseId, update, poseX, poseY, posePhi)
                            }
                            historyItemList.add(0, historyItem)
                            // 首次packing以0pastTime开始
                            emitter.onNext(pack(historyItemList, lastPackage, 0))

                            //设置播放结束之后的回调
                            refreshFinishListenerSetter {
                                Log.d(TAG, "refresh finish")
                                // After the subscriber cancels, later callbacks emit nothing.
                                if (!emitter.isCancelled) {
                                    mTimer = System.currentTimeMillis()
                                    //播放动画的耗时
                                    val pastTime = System.currentTimeMillis() - startTime
                                    val rmp = pack(historyItemList, lastPackage, pastTime)
                                    emitter.onNext(rmp)
                                    // packing 结束
                                    if (!mIsPacking) {
                                        emitter.onComplete()
                                    }
                                }
                            }
                        }, BackpressureStrategy.BUFFER
                    )
                }
        } else {
            //没历史
            Flowable.empty()
        }
    }

    /**
     * 通过后台的历史数据信息，构建历史展示点的集合
     */
    private fun translate(history: IntArray): ArrayList<MapHistoryItem> {
        // This is only a capacity hint; each item actually uses six ints, so the list ends up
        // smaller than this.
        val historySize = history.size / 2
        val historyItemList = ArrayList<MapHistoryItem>(historySize)
        // The array must hold whole groups of six values: head id, pose id, update flag and three
        // fixed-point values. For example, 12345 at i+3 becomes poseX 1.2345f.
        for (i in history.indices step 6) {
            historyItemList.add(
                MapHistoryItem(
                    mapHeadId = history[i],
                    mapPoseId = history[i+1],
                    update = history[i+2].toByte(),
                    poseX = history[i+3]/10000.0f,
                    poseY = history[i+4]/10000.0f,
                    posePhi =history[i+5]/10000.0f
                )
            )
        }
        Log.d(TAG, "original history info list -> ${historyItemList.joinToString { "(${it.poseX}, ${it.poseY})" }}")
        Log.d(TAG, "end translate, current time is ${System.currentTimeMillis() - mTimer} ms")

        return historyItemList
    }

    /**
     * 根据历史信息更新一个新的地图信息
     */
    internal fun pack(
        historyItemList: List<MapHistoryItem>,
        lastRenderingMapPackage: RenderingMapPackage,
        pastTime: Long
    ): RenderingMapPackage {
        // The grid conversion in appendHistory needs the original map metadata, so a package
        // without it cannot be painted.
        val originData = lastRenderingMapPackage.originalPackage.mapData
            ?: throw IllegalArgumentException("Map Data 为空")
        // 复制一份最新渲染的地图，基于地图渲染历史信息
        val renderingMap =
            lastRenderingMapPackage.renderingMap.map { it.copyOf() }.toTypedArray()

        // Worked example: with mUpdateDuration 800, 4 points and pastTime 300, historyIndex is
        // 300/800*4 = 1.5. That gives nowIndex 1 and ratio 0.5, so segments up to point 1 are
        // drawn in full and half of the segment toward point 2 is drawn.
        val historyIndex = pastTime.toFloat() / mUpdateDuration * historyItemList.size // 显示到第几个点（含小数）
        // Clamping keeps nowIndex valid when the elapsed time runs past the duration. In that case
        // ratio is never used, because the partial-segment branch below requires nowIndex to be
        // below the last index.
        val nowIndex = min(max(0, historyIndex.toInt()), historyItemList.size - 1) // 当前下标
        val ratio = min(historyIndex - nowIndex, 1.0f) // 元素之间的进度比例
        var robotPoseX = historyItemList[nowIndex].poseX // 机器人x坐标
        var robotPoseY = historyItemList[nowIndex].poseY // 机器人y坐标


        // 为地图添加历史信息 0到nowIndex
        for (i in 0 .. nowIndex){
            appendHistory(
                renderingMap,
                historyItemList[i],
                historyItemList.getOrNull(i - 1),
                1.0f,
                originData
            )
        }
        // 处理一段未完成的位移
        if(nowIndex < historyItemList.size - 1 && ratio != 0.0f){
            val updatedRobotPose =
                appendHistory(
                    renderingMap,
                    historyItemList[nowIndex+1],
                    historyItemList.getOrNull(nowIndex),
                    ratio,
                    originData
                )
            robotPoseX = updatedRobotPose[0]
            robotPoseY = updatedRobotPose[1]
        }

        // Reaching the last point ends the playback; parse completes the stream after emitting
        // this frame.
        if(nowIndex >= historyItemList.size -1)
            mIsPacking = false

        // The track is painted into the map cells and the robot moves along it.
        val mapChangeInfo = MapChangeInfo(
            isRenderingMapChange = true,
            isRenderingHistoryChange = true,
            isRenderingRobotChange = true
        )
        // Ids, update flag and heading come from the last fully reached point, while x and y may
        // be the interpolated position along the next segment.
        val currentRobot = MapRobot(
            mapHeadId = historyItemList[nowIndex].mapHeadId,
            poseId = historyItemList[nowIndex].mapPoseId,
            update = historyItemList[nowIndex].update,
            poseX = robotPoseX,
            poseY = robotPoseY,
            posePhi = historyItemList[nowIndex].posePhi
        )

        Log.d(TAG, "end pack, current time is ${System.currentTimeMillis() - mTimer} ms")

        return RenderingMapPackage(
            originalPackage = lastRenderingMapPackage.originalPackage,
            changeInfo = mapChangeInfo,
            renderingMap = renderingMap,
            renderingSizeX = lastRenderingMapPackage.renderingSizeX,
            renderingSizeY = lastRenderingMapPackage.renderingSizeY,
            allowScale = lastRenderingMapPackage.allowScale,
            renderingRobot = currentRobot,
            renderingHistory = lastRenderingMapPackage.renderingHistory,
            renderingCharge = lastRenderingMapPackage.renderingCharge,
            renderingWall = lastRenderingMapPackage.renderingWall,
            renderingArea = lastRenderingMapPackage.renderingArea,
            renderingSpot = lastRenderingMapPackage.renderingSpot,
            renderingRoom = lastRenderingMapPackage.renderingRoom
        )

    }

    // 返回一个robot最终的位置（经过该段等比例计算之后的位置）
    private fun appendHistory(
        renderingMap: Array<Array<Byte>>,
        historyItem: MapHistoryItem,
        lastHistoryItem: MapHistoryItem?,
        ratio: Float,
        mapData: MapData): FloatArray{
        // Only points whose update flag is 1 leave a track. For any other point nothing is painted
        // and its own pose is returned, so the robot jumps straight to it.
        if (historyItem.update == 1.toByte()) {

            val p1 = floatArrayOf(historyItem.poseX, historyItem.poseY)
            if (lastHistoryItem == null) {
                val renderingPoint1 = MapUtil.physicsToGrid(p1, mapData).map { it.toInt() }
                appendHistoryPoint(renderingMap, renderingPoint1[0], renderingPoint1[1])
                return floatArrayOf(historyItem.poseX, historyItem.poseY)
            }
            val p2 = floatArrayOf(lastHistoryItem.poseX, lastHistoryItem.poseY)
            // Exactly equal x values would make the slope below divide by zero, so a vertical move
            // is handled on its own by walking the grid column between the two y positions.
            if (p1[0] == p2[0]) {
                // 垂直直线
                val px1 = floatArrayOf(p1[0], p2[1])
                val py1 = px1[1]
                val py2 = py1 + (p1[1] - py1) * ratio
                val py3 = floatArrayOf(p1[0], py2)
                val renderingPoint1 = MapUtil.physicsToGrid(px1, mapData).map { it.toInt() }
                val renderingPoint2 = MapUtil.physicsToGrid(py3, mapData).map { it.toInt() }
                for (y in if(py1 < py2) renderingPoint1[1]..renderingPoint2[1] else renderingPoint2[1]..renderingPoint1[1]){
                    appendHistoryPoint(renderingMap, renderingPoint1[0], y)
                }
                return floatArrayOf(historyItem.poseX, py2)
            }

            // Slope of the segment from the previous point to this one. The branch on its size
            // picks the axis with the larger change to step over, so consecutive painted cells
            // stay adjacent. For example, from (0,0) to (2,1) with ratio 0.5, k is 0.5, px2 is 1
            // and py2 is 0.5.
            val k = (p1[1] - p2[1]) / (p1[0] - p2[0])
            if (abs(k) < 1) {
                // 使用纵坐标对误差影响更小的公式（接近水平方向）
                val px1 = floatArrayOf(p2[0], p2[1])
                val px2 = p2[0] + (p1[0] - p2[0]) * ratio
                val py2 = px1[1] + (px2 - px1[0]) * k
                val py1 = floatArrayOf(px2,py2)
                val renderingPoint1 = MapUtil.physicsToGrid(px1, mapData).map { it.toInt() }
                val renderingPoint2 = MapUtil.physicsToGrid(py1, mapData).map { it.toInt() }
                // The range always runs from the smaller to the larger grid x, whichever direction
                // the robot moved, and y is taken from the slope relative to the start cell.
                for (x in if(px1[0] < px2) renderingPoint1[0]..renderingPoint2[0] else renderingPoint2[0]..renderingPoint1[0]){
                    val y = ((x - renderingPoint1[0]) * k + renderingPoint1[1]).toInt()
                    Log.d(TAG, "HistoryPoint -> [top] gridX: $x, gridY: $y, k: $k, startPointGrid[1]: ${renderingPoint1[1]}")
                    appendHistoryPoint(renderingMap, x, y)
                }
                return floatArrayOf(px2, py2)
            } else {
                // 使用横坐标对误差影响更小的公式（接近垂直方向）
                val py1 = floatArrayOf(p2[0], p2[1])
                val py2 = p2[1] + (p1[1] - p2[1]) * ratio
                val px2 = (py2 - py1[1]) / k + p2[0]
                val px1 = floatArrayOf(px2, py2)
                val renderingPoint1 = MapUtil.physicsToGrid(py1, mapData).map { it.toInt() }
                val renderingPoint2 = MapUtil.physicsToGrid(px1, mapData).map { it.toInt() }
                // Mirror of the near-horizontal case: the loop steps over grid y and finds x by
                // dividing by the slope, which is nonzero here because its absolute value is at
                // least 1.
                for (y in if(py1[1] < py2) renderingPoint1[1]..renderingPoint2[1] else renderingPoint2[1]..renderingPoint1[1]) {
                    val x = ((y - renderingPoint1[1]) / k + renderingPoint1[0]).toInt()
                    Log.d(TAG, "HistoryPoint -> [bottom] gridX: $x, gridY: $y, k: $k, startPointGrid[1]: ${renderingPoint1[1]}")
                    appendHistoryPoint(renderingMap, x, y)
                }
                return floatArrayOf(px2, py2)
            }
        }
        // Reached only when the update flag is not 1.
        return floatArrayOf(historyItem.poseX, historyItem.poseY)
    }


    // use grid point
    private fun appendHistoryPoint(renderingMap: Array<Array<Byte>>, gridPoseX: Int, gridPoseY: Int) {
        // Marks a square of 2*HISTORY_SIZE+1 cells on each side (7 by 7) around the grid point,
        // skipping cells outside the map edges.
        for (tempGridX in gridPoseX - HISTORY_SIZE .. gridPoseX + HISTORY_SIZE) {
            if (tempGridX < 0 || tempGridX >= renderingMap.size) continue
            val arrayX = renderingMap[tempGridX]
            for (tempGridY in gridPoseY - HISTORY_SIZE .. gridPoseY + HISTORY_SIZE) {
                if (tempGridY < 0 || tempGridY >= arrayX.size) continue
                // Only cells that are not yet arrived change. Arrived cells, walls and other
                // values are left alone, so painting the same cell again in later frames changes
                // nothing.
                if (arrayX[tempGridY] in MapData.MapValue.NotArrived.valueRange) {
                    arrayX[tempGridY] = MapData.MapValue.Arrived.valueRange.first.toByte()
                }else if(arrayX[tempGridY] in MapData.MapValue.NotArrivedRoom.valueRange){
                    // A room cell keeps its room identity: its room index chooses the matching
                    // value inside the ArrivedRoom range, as the range start plus index times the
                    // range step.
                    val roomId = MapUtil.mapValue2RoomId(arrayX[tempGridY])
                    val index = MapUtil.roomId2Index(roomId)
                    arrayX[tempGridY] = (MapData.MapValue.ArrivedRoom.valueRange.first + index * MapData.MapValue.ArrivedRoom.valueRange.step).toByte()
                }
            }
        }
    }
}
