/*
 * Checks a MemoryMaps value against the map the activity is editing inside a flatMap step. If the
 * map is still listed, the value passes on unchanged; if not, a dialog is shown and the activity
 * is finished.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MemoryMaps

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class CheckSweeperStatusMapper(private val activity: MapEditActivity) : Function<MemoryMaps, ObservableSource<out MemoryMaps>> {

    @Throws(Exception::class)
    override fun apply(t: MemoryMaps): ObservableSource<out MemoryMaps> {
        // The edited map is gone from the device: tell the user and close the screen
        if (t.mapList?.none { it.mapId == activity.mMapId } != false) {
            // This stream emits no item; it only completes once the user taps the button, so no
            // later step receives a value.
            return Observable.create { pe ->
                FlyDialog.build(activity)
                    .setTitle(R.string.sweeper_map_edit_event_map_delete)
                    .setPositiveButton(R.string.i_see) {
                        activity.finish()
                        pe.onComplete()
                    }
                    .show()
            }
        }
        return Observable.just(t)
    }

}
