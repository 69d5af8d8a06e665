/*
 * Rx flatMap step that drops the incoming user list and switches the stream to the current user
 * supplied by ScalesManager.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.util.ScalesManager
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object CurrentUserSource : Function<List<EquipUser>, ObservableSource<out EquipUser>> {

    /**
     * The list argument is ignored; its arrival only triggers the lookup.
     */
    override fun apply(it: List<EquipUser>): ObservableSource<out EquipUser> {
        return ScalesManager.getCurrentUser()
    }

}
