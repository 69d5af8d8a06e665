/*
 * Passes each emitted EquipUser to ScalesManager.setCurrentUser. It is the counterpart of the
 * reset consumer, which passes null.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.util.ScalesManager

import io.reactivex.functions.Consumer

internal object SelectUserSetCurrentUserConsumer : Consumer<EquipUser> {
    override fun accept(user: EquipUser) {
        ScalesManager.setCurrentUser(user)
    }
}
