/*
 * flatMap step that loads a map URL into the activity's mMapController and emits that URL once
 * loading succeeds.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class MapUrlToObservable(private val activity: MapEditActivity) : Function<String, ObservableSource<out String>> {

    @Throws(Exception::class)
    override fun apply(t: String): ObservableSource<out String> {
        return Observable.create { pe ->
            activity.mMapController.setMapUrl(t, false, {
                pe.onNext(t)
                pe.onComplete()
            }, {
                // Whatever caused the failure is not carried over; downstream sees only a new
                // MapLoadException.
                pe.onError(MapEditActivity.MapLoadException())
            })
        }
    }

}
