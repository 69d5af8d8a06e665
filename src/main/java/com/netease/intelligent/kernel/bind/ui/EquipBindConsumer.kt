/*
 * Handles a successfully bound Equip by removing its id from BindEquipCache, then logs the
 * success.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.BindEquipCache
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.functions.Consumer

object EquipBindConsumer : Consumer<Equip> {

    override fun accept(it: Equip?) {
        BindEquipCache.removeEquip(it!!.id)
        L.debug("WifiBindActivity", "bind success")
    }
}
