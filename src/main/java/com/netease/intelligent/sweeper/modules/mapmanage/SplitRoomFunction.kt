/*
 * Builds point objects from the activity's flat split-line coordinates, then asks the sweeper
 * manager to split the given room of the current map. The reply goes through
 * SplitRoomResponseHandler. The incoming MemoryMaps value is not used.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.model.AreaPoint
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.modules.util.SweeperManager

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class SplitRoomFunction(private val activity: MapEditActivity, private val roomId: Int) : Function<MemoryMaps, ObservableSource<out Any>> {
    override fun apply(it: MemoryMaps): ObservableSource<out Any> {
        val pointList = ArrayList<AreaPoint>()
        // The split point list holds x and y values in alternating order
        var i = 0
        // Consecutive pairs become one point each, so the list is expected to have an even length.
        // For example, [10, 20, 30, 40] gives points ("10.0", "20.0") and ("30.0", "40.0").
        while (i < activity.mRoomSplitPointList.size) {
            val areaPoint = AreaPoint()
            areaPoint.pointX =
                activity.mRoomSplitPointList[i].toFloat().toString()
            areaPoint.pointY =
                activity.mRoomSplitPointList[i + 1].toFloat().toString()
            pointList.add(areaPoint)
            i += 2
        }
        return SweeperManager.get().splitRoom(activity.mMapId, roomId, pointList)
            .flatMap(SplitRoomResponseHandler(activity))
    }

}
