/*
 * Consumer that receives MemoryMaps, builds a MapEditActivity intent and starts it from the
 * supplied activity, then runs the optional start listener.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.sweeper.model.MemoryMaps

import io.reactivex.functions.Consumer

class EntryStartActivity(private val mapId: Long, private val activity: BaseActivity, private val canDelete: Boolean, private val onStartListener: (() -> Unit)?) : Consumer<MemoryMaps> {

    @Throws(Exception::class)
    override fun accept(t: MemoryMaps) {
        // True when currentMapId differs from mapId: for example, current 5 with mapId 7 gives
        // true, and 7 with 7 gives false.
        val isCurrentMap = t.currentMapId != mapId
        val intent = MapEditActivity.buildIntent(activity, mapId, t, canDelete, isCurrentMap)
        activity.startActivity(intent)
        if (null != onStartListener) {
            onStartListener.invoke()
        }
    }

}
