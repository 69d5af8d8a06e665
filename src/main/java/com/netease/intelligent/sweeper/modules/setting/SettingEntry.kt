/*
 * Gathers the navigation calls for the sweeper's settings and map screens. Most calls build an
 * intent and start an activity. About and offline screens use Flutter intents keyed by the
 * configured product id. Log, consumable and instruction pages first fetch the product config off
 * the main thread, then open a web page through the hybrid component.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.content.Context
import android.graphics.Color

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.SweeperProductConfig
import com.netease.intelligent.sweeper.modules.mapmanage.HistoryMapListActivity
import com.netease.intelligent.sweeper.modules.mapmanage.MapEditActivity
import com.netease.intelligent.sweeper.modules.mapmanage.MemoryMapListActivity
import com.netease.intelligent.sweeper.modules.mapmanage.MemoryMapReplaceActivity
import com.netease.intelligent.sweeper.modules.util.SweeperManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlin.reflect.KProperty1

object SettingEntry : BaseEntry() {

    fun showSetting(context: Context) {
        startActivity(SettingActivity.buildIntent(context))
    }

    fun showRobot(context: Context) {
        startActivity(SettingRobotActivity.buildIntent(context))
    }

    fun showSchedule(context: Context) {
        startActivity(SettingScheduleActivity.buildIntent(context))
    }

    /**
     * Uses the caller's context directly rather than the inherited startActivity, and the map list
     * intent is built without a context.
     */
    fun showMapManage(context: Context) {
        context.startActivity(MemoryMapListActivity.buildIntent())
    }

    fun showHistoryMap(context: Context) {
        context.startActivity(HistoryMapListActivity.buildIntent(context))
    }

    fun showReplaceMap(context: Context, historyMapId: Long) {
        context.startActivity(MemoryMapReplaceActivity.buildIntent(historyMapId))
    }

    /**
     * By default deletion is allowed and there is no start callback; all four values go unchanged
     * to MapEditActivity.entry.
     */
    fun showEditMap(activity: BaseActivity,
                    mapId: Long,
                    canDelete: Boolean = true,
                    onStartListener: (() -> Unit)? = null) {
        MapEditActivity.entry(activity, mapId, canDelete, onStartListener)
    }

    fun showLog(context: Context) {
        // Passes the property reference, not its value, so the URL is read only after the config
        // has arrived.
        showEquipWeb(context, SweeperProductConfig::historyUrl)
    }

    fun showLogDetail(context: Context, logId: String) {
        startActivity(SettingLogDetailActivity.buildIntent(context, logId))
    }

    fun showConsumable(context: Context) {
        showEquipWeb(context, SweeperProductConfig::consumableUrl)
    }

    fun showInstruction(context: Context) {
        // Loads the config on an IO thread and opens the page on the main thread; any error is
        // only logged.
        SweeperManager.get().getProductConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Installs the hybrid component on first use so the api lookup on the next line
                // has something to call.
                if (!Hub.isInstalled(Hybrid::class)) Hub.install(Hybrid::class)
                Hub.api(HybridApi::class).showWeb(context, it.instructionUrl)
            }, {
                L.exception(it)
            })
    }

    fun showAbout() {
        // Takes no context; the product id is read from SweeperConfig at call time.
        startActivity(FlutterEntry.buildSweeperAboutIntent(SweeperConfig.productId))
    }

    fun showOffline(title: String) {
        startActivity(FlutterEntry.buildSweeperOfflineIntent(SweeperConfig.productId, title))
    }

    /**
     * Zips the focused equip with the product config into one URL: base/log becomes
     * base/log?equipId=7 for equip 7, and base/log?a=1 becomes base/log?a=1&equipId=7. If either
     * source emits nothing, no page opens.
     */
    private fun showEquipWeb(context: Context, getter: KProperty1<SweeperProductConfig, String>) {
        Observable.zip(SweeperManager.get().focusEquip.toObservable(),
                SweeperManager.get().getProductConfig(),
                BiFunction<Equip, SweeperProductConfig, String> { equip, config ->
                    // Append the focused equip id as a query parameter
                    getter(config).let { if (it.contains("?")) "$it&equipId=${equip.id}" else "$it?equipId=${equip.id}" }
                })
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // Runs before the hop to the main thread, so the component is installed by the
                // time the subscriber asks for its api.
                if (!Hub.isInstalled(Hybrid::class)) {
                    Hub.install(Hybrid::class)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Hub.api(HybridApi::class)
                    .showWeb(context, it, Color.parseColor("#303AB2"))
            }, {
                // Errors from either zipped source end up here and are logged, and no page is
                // shown.
                L.exception(it)
            })
    }

}
