/*
 * When invoked, it runs the unbind from the presenter chosen by productId on a new thread, under a
 * loading mask. The stream is bound to the room's lifecycle until ON_DESTROY. Results come back on
 * the main thread, where the parent home refreshes and the mask clears. For vender 1, the Tuya
 * cleanup runs afterwards.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import android.app.Activity
import androidx.lifecycle.Lifecycle
import code.solution.widget.dialog.FlyAlertItem
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.host.R
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Unbinds the equip after confirmation and refreshes the home screen.
 */
internal class UnbindConfirmAction(
    private val room: FragmentRoom,
    private val equip: Equip,
    private val baseActivity: BaseActivity,
    private val alert: FlyAlertItem
) : (Activity) -> Unit {
    override operator fun invoke(activity: Activity) {
        // doOnError shows the failure alert, and the subscribe error lambda then logs the same
        // error. Nothing in the success block runs on failure.
        Observable.just(equip).subscribeOn(Schedulers.newThread())
            .showLoadingMask(baseActivity)
            .bindUntilEvent(room.life, Lifecycle.Event.ON_DESTROY)
            .flatMap { EquipPresenter.get(it.productId).unbind(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { baseActivity.showAlertMask(room.getString(R.string.host_unbind_fail)) }
            .subscribe({
                // The parent may be null or another type. Only a FragmentHome parent gets
                // callRefresh.
                val fragment = room.parentFragment
                var home: FragmentHome? = null
                if (fragment is FragmentHome) home = fragment
                home?.callRefresh()
                baseActivity.hideLoadingMask()
                // The loading mask is always hidden on success, but alertCode -19 skips the
                // success message.
                if (alert.alertCode != -19) {
                    baseActivity.showSuccMask(room.getString(R.string.host_unbind_success))
                }
                // Tuya cleanup runs only after a successful unbind. A bindType of 2 also removes
                // the shared device.
                if (equip.vender == 1) {
                    TuyaManager.resetFactory(equip.sn)
                    if (equip.bindType == 2) {
                        TuyaManager.removeSharedDevice(equip.sn)
                    }
                }
            }, { L.exception(it) })
    }
}
