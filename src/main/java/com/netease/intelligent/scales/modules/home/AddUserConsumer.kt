/*
 * Opens the add-user screen for an equipment when an Rx stream emits it, passing along the
 * equipment's id.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.scales.modules.user.UserEntry
import io.reactivex.functions.Consumer

object AddUserConsumer : Consumer<Equip> {

    override fun accept(equip: Equip) {
        UserEntry.showUserAdd(equip.id)
    }

}
