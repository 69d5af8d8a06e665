/*
 * Turns each pushed map into a stream that emits that map only after the activity's map controller
 * has loaded its URL. The room selection and split points are cleared first, so earlier choices do
 * not carry over to the new map.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class MapPushFunction(private val activity: MapEditActivity) :
    Function<SweeperPushMap, ObservableSource<out SweeperPushMap>> {
    override fun apply(map: SweeperPushMap): ObservableSource<out SweeperPushMap> {
        // This runs when apply is called, before subscription, so the lists are cleared even if
        // loading later fails.
        activity.mSelectedRoomIdList.clear()
        activity.mRoomSplitPointList.clear()
        // Emits and completes only once loading succeeds; a failed load becomes a MapLoadException
        // error.
        return Observable.create<SweeperPushMap> { emitter ->
            activity.mMapController.setMapUrl(map.mapUrl!!, onSuccess = {
                emitter.onNext(map)
                emitter.onComplete()
            }) {
                emitter.onError(MapEditActivity.MapLoadException())
            }
        }
    }

}
