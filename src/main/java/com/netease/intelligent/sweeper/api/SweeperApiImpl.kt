/*
 * Forwards SweeperApi calls to SweeperEntry and SettingEntry, and builds About-page data in
 * getSweeperInfo. For the focused equipment it zips the product name, serial number, firmware
 * version and localized page title into one String array, in that order. An error from any version
 * source becomes a blank string, so it falls through to the next source instead of failing the
 * whole result.
 */
package com.netease.intelligent.sweeper.api

import android.content.Context
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.sweeper.SweeperApi
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.Observable

class SweeperApiImpl : SweeperApi {
    override fun showHome(productId: Int, equipId: String) {
        SweeperEntry.showHome(productId, equipId)
    }

    override fun showBind(
        context: Context,
        productId: Int,
        qrCode: String?,
        onSuccess: ((equipID: String) -> Unit)?
    ) {
        SweeperEntry.showBind(context, productId, onSuccess)
    }

    override fun showCleanLog(context: Context, logId: String) {
        SettingEntry.showLogDetail(context, logId)
    }

    override fun getSweeperInfo(activity: BaseActivity): Observable<Array<String>> {
        // Each equipment emitted by focusEquip is turned into its own info array through flatMap.
        val equipObs = SweeperManager.get().focusEquip
            .toObservable()
            .flatMap { equip ->
                val productName = ProductPresenter.getProductById(equip.productId).map { it.name }
                // A null serial number becomes an empty string, because zip's combiner takes
                // non-null Strings.
                val equipSn = Observable.just(equip).map { it.sn.orEmpty() }
                // First non-blank firmware version: device settings, firmware info, then the cached value
                val version = Observable.concat(
                    SweeperManager.get().getSweeperSetting().handleAnyResponse { true }
                        .map { res -> res.firmwareVersion }
                        .onErrorReturn { "" },
                    SweeperManager.get().getFirmwareInfo().handleAnyResponse { true }
                        .map { res -> res.firmwareVersion }
                        .onErrorReturn { "" },
                    Observable.just(SharedPrefsManager.getInstance(activity as CustomContext))
                        .map { it.getString(String.format("LAST_FIRMWARE_VERSION_%s", equip.id)) }
                        .onErrorReturn { "" }
                ).filter { !it.isBlank() }
                    .take(1L)
                    .defaultIfEmpty("")
                val pageTitle = Observable.just(
                    activity.resources.getString(R.string.sweeper_setting_about)
                )
                // zip emits once each of the four streams has produced a value. For the version,
                // take(1) ends concat at the first non-blank value, so if the settings call
                // returns "1.2" the later sources are never subscribed; if all three are blank,
                // defaultIfEmpty yields an empty string.
                return@flatMap Observable.zip(
                    productName,
                    equipSn,
                    version,
                    pageTitle
                ) { t1: String, t2: String, t3: String, t4: String ->
                    arrayOf(t1, t2, t3, t4)
                }
            }
        return equipObs
    }
}
