/*
 * Shows the equipment of the whole current family rather than of one room, using an EquipAdapter
 * built with true. On refresh it loads the family's equipment through EquipPresenter and wraps
 * each entry as a CardItem marked false. It then sorts the list by family and passes it to the
 * adapter and refreshLiveData on the main thread.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.host.modules.homeV5.adapter.CardItem
import com.netease.intelligent.host.modules.homeV5.adapter.EquipAdapter
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.family.FamilyManager
import io.reactivex.android.schedulers.AndroidSchedulers

class FragmentAllRoom:FragmentRoom() {

    override fun initAdapter() {
        equipAdapter = EquipAdapter(true)
    }

    override fun refresh() {
        // If no current family is set, refresh does nothing.
        FamilyManager.currentFamily.value?.let { curF ->
            EquipPresenter.getByFamilyId(
                curF.id,
                false
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val list =
                        it.map { e -> CardItem(e, false) }.toMutableList()
                    sortEquipList(curF.id,list)
                    // setDiffNewData updates only the rows that differ, and the same sorted list
                    // then goes to refreshLiveData.
                    equipAdapter?.setDiffNewData(list)
                    refreshLiveData(list)
                }, L::exception)
        }
    }
}
