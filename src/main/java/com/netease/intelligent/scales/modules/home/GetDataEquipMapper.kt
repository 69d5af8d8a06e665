/*
 * Rx flatMap step that records the emitted equipment in a shared reference and then loads the user
 * list for that equipment.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class GetDataEquipMapper(private val focusEquip: Ref.ObjectRef<Equip?>) :
    Function<Equip, ObservableSource<out List<EquipUser>>> {
    override fun apply(equip: Equip): ObservableSource<out List<EquipUser>> {
        // This is stored before the load starts, so later steps holding the same reference can
        // read the equipment.
        focusEquip.element = equip
        return EquipUserPresenter.getUserList(equip.id)
    }
}
