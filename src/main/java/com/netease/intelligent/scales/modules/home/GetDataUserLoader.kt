/*
 * Rx flatMap step that makes sure the focused equipment ends up with a non-empty user list. A
 * non-empty list passes straight through. An empty list instead ensures a main user, attaches that
 * user to the equipment, makes the result the current user and emits it as a one-element list.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.kernel.store.user.UserManager
import com.netease.intelligent.scales.util.ScalesManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class GetDataUserLoader(private val focusEquip: Ref.ObjectRef<Equip?>) :
    Function<List<EquipUser>, ObservableSource<out List<EquipUser>>> {

    override fun apply(userList: List<EquipUser>): ObservableSource<out List<EquipUser>> {
        return if (userList.isNotEmpty()) {
            Observable.just(userList)
        } else {
            UserManager.ensureMainUser()
                .handleItemResponse()
                .flatMap {
                    // This reads the equipment stored in the shared reference, which must be set
                    // before this step runs or the !! throws.
                    EquipUserManager.add(focusEquip.element!!.id, it)
                }
                .handleItemResponse()
                .doOnNext {
                    ScalesManager.setCurrentUser(it)
                }
                .map {
                    // This wraps the single attached user so that both branches emit the same list
                    // type.
                    listOf(it)
                }
        }
    }

}
