/*
 * On a rename reply, shows a success mask, stores the new name in the loaded map if there is one,
 * and sets the title view on the UI thread.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.sweeper.R
import io.reactivex.functions.Consumer

class SetMapNameConsumer(private val activity: MapEditActivity, private val mapName: String) :
    Consumer<ResponseWrapper<*>> {

    override fun accept(t: ResponseWrapper<*>) {
        activity.showSuccMask(R.string.sweeper_map_edit_map_rename_success)
        activity.mMemoryMap?.mapName = mapName
        activity.runOnUiThread { activity.mMapNameTV.text = mapName }
    }
}
