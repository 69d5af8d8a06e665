/*
 * Chains a user update after a profile step. The incoming UserProfile is ignored, the EquipUser
 * captured at construction goes to EquipUserPresenter.updateUser, and that call's observable
 * becomes the next stage.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class SetTargetWeightUpdateFunction(private val user: EquipUser) :
    Function<UserProfile, ObservableSource<out EquipUser>> {
    override fun apply(userProfile: UserProfile): ObservableSource<out EquipUser> {
        return EquipUserPresenter.updateUser(user)
    }
}
