package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.equip.WebUtil
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.bind.model.EquipBindEvent
import com.netease.intelligent.kernel.bind.util.BindEquipCache
import com.netease.intelligent.kernel.login.RememberLastLoginUtil
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.user.UserManager
import com.netease.intelligent.kernel.util.EventUtil
import com.netease.intelligent.kernel.util.OtaUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Bridge adapter for the "business" host. productId may be null; then mEquipPresent is null, and
 * the list, bind, alias, get-equip and sync actions start no work and send no callback, though
 * handle() still returns true.
 */
class BusinessAdapter(
    adapterType: AdapterType,
    context: Context,
    webView: JSBridgeWebView?,
    private val productId: Int?
) :
    BaseBridgeAdapter(adapterType, context, webView), UserBaseAdapter {

    companion object {
        /**
         * Compared with uri.host in handle() and returned by getHost().
         */
        private const val HOST = "business"
        private const val GET_USER_INFO = "/getUserInfo"
        private const val UNREGISTER_ACCOUNT = "/unregisterAccount"
        private const val GET_BOUND_EQUIPS = "/getBoundEquips"

        /**
         * Visible outside this class, unlike the other path constants.
         */
        const val BIND_EQUIP = "/bindEquip"
        private const val UNBIND_EQUIP = "/unbindEquip"

        private const val GET_EQUIP = "/getEquip"
        private const val SET_ALIAS = "/setEquipAlias"

        private const val SEND_PAGE_EVENT = "/sendPageEvent"

        private const val SYNC_EQUIP = "/syncEquipOta"

        private const val GET_EXT_INFO = "/extEquipInfo"
    }

    /**
     * Null until the product query started in start() emits; read with !! when building equipIds
     * in the list, bind and alias branches.
     */
    internal var mProduct: Product? = null

    /**
     * Built on first access from productId, so it stays null for a null productId and is never
     * retried.
     */
    private val mEquipPresent by lazy {
        productId?.let { EquipPresenter.get(it) }
    }

    /**
     * Subscribes without a scheduler. A failure is only logged, so mProduct stays null.
     */
    override fun start() {
        productId?.let {
            ProductPresenter.getProductById(productId)
                .subscribe(
                    { product -> mProduct = product },
                    { L.exception(it) }
                )
        }
    }

    // Handles nitbridge://business/<path> actions and answers through the callback
    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {

        val uri = Uri.parse(action)
        if ("nitbridge" != uri.scheme || HOST != uri.host)
            return false

        val callback = uri.getQueryParameter("callback") ?: ""
        // A URI with no path falls through to the final else and answers -1.
        if (uri.path != null) {
            when (uri.path) {
                GET_USER_INFO -> {
                    // Codes used by this method: 0 for success with the optional map, -1 for an
                    // unknown or missing path, -2 for missing or unusable parameters, -3 for a
                    // failed operation, -6 when GET_EQUIP finds no match.
                    UserManager.ensureMainUser().subscribeOn(Schedulers.io())
                        .handleItemResponse()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // The user is turned into the callback map by createUserCallback
                                // from UserBaseAdapter.
                                val map = createUserCallback(it)
                                call(callback, 0, map, flutterResult)
                            },
                            {
                                call(callback, -3, null, flutterResult)
                            }
                        )

                    return true
                }

                GET_EXT_INFO -> {
                    // LinkedHashMap keeps key order; productId is sent as null when the adapter
                    // was created without one.
                    val result = LinkedHashMap<String, Any?>()
                    result["productId"] = productId
                    call(callback, 0, result, flutterResult)
                    return true
                }

                UNREGISTER_ACCOUNT -> {
                    // Wraps mContext so the kernel logout and RememberLastLoginUtil can take a
                    // CustomContext.
                    val cxt = object : CustomContext {
                        override fun getAppContext(): Context {
                            return mContext!!
                        }
                    }

                    Hub.api(KernelApi::class)
                        .logout(cxt)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // The remembered login is cleared only after logout succeeds; a
                                // failed logout leaves it in place and answers -3.
                                RememberLastLoginUtil.clear(cxt)
                                call(callback, 0, null, flutterResult)
                            },
                            { call(callback, -3, null, flutterResult) }
                        )

                    return true
                }

                GET_BOUND_EQUIPS -> {
                    // Every equipment maps to equipId (derived from the equip and mProduct by
                    // WebUtil), sn and alias. doOnError sends -3 and the subscriber's error
                    // handler only logs, so a failure produces a single callback.
                    mEquipPresent?.run {
                        getEquipList()
                            .subscribeOn(Schedulers.io())
                            .map {
                                val map = HashMap<String, Any?>()
                                map["equips"] = it.map {
                                    val device = HashMap<String, Any?>()
                                    device["equipId"] = WebUtil.getEquipId(it, mProduct!!)
                                    device["sn"] = it.sn
                                    device["alias"] = it.alias
                                    return@map device
                                }
                                map
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { call(callback, -3, null, flutterResult) }
                            .subscribe(
                                { call(callback, 0, it, flutterResult) },
                                { L.exception(it) }
                            )
                    }
                    return true
                }

                BIND_EQUIP -> {
                    // Only the exact value "1" counts; "true", "yes" or a missing parameter all
                    // mean a fresh bind.
                    val continued = (uri.getQueryParameter("continued") ?: "0") == "1"
                    val dialogOks = uri.getQueryParameter("dialogOks")
                    var equip: Equip? = null
                    if (continued) {
                        // A continued bind reuses the Equip stored in BindEquipCache under "id",
                        // marked continued = "1" and carrying dialogOks. equip stays null when
                        // "id" is missing or not cached.
                        equip = uri.getQueryParameter("id")?.let { return@let BindEquipCache.getEquip(it) }
                            ?.also {
                                it.run {
                                    this.continued = "1"
                                    this.dialogOks = dialogOks
                                }
                            }
                    } else {
                        val sn = uri.getQueryParameter("sn")
                        val alias = uri.getQueryParameter("alias")
                        // A fresh bind needs sn, productId and a loaded mProduct. The name and type
                        // are copied from mProduct, and a missing alias becomes "".
                        if (sn != null && productId != null && mProduct != null) {
                            equip = Equip().apply {
                                this.productId = this@BusinessAdapter.productId
                                this.name = mProduct!!.name
                                this.type = mProduct!!.type
                                this.sn = sn
                                this.alias = alias ?: ""
                            }
                        }
                    }

                    // No Equip could be built or found, so the request is answered -2 without
                    // calling the server.
                    if (equip != null) {
                        mEquipPresent?.run {
                            bindEquip(equip)
                                .subscribeOn(Schedulers.io())
                                .map {
                                    val map = HashMap<String, Any?>()
                                    map["equipId"] = WebUtil.getEquipId(it, mProduct!!)
                                    map
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError { call(callback, -3, null, flutterResult) }
                                .subscribe(
                                    {
                                        // The bind event is posted only for continued binds, while
                                        // the cache entry is removed after every successful bind,
                                        // keyed by the id of the Equip object passed to bindEquip.
                                        if (continued) EventBus.getDefault().post(EquipBindEvent(true, equip))
                                        BindEquipCache.removeEquip(equip.id)
                                        call(callback, 0, it, flutterResult)
                                    },
                                    { L.exception(it) }
                                )
                        }
                    } else call(callback, -2, null, flutterResult)
                    return true
                }

                UNBIND_EQUIP -> {
                    val equipId = uri.getQueryParameter("equipId")
                    // toBoolean() is true only for "true" in any letter case, so "1" or "yes" keep
                    // the home-page jump enabled.
                    val disablePop = uri.getQueryParameter("disablePop")?.toBoolean() ?: false
                    if (equipId != null) {
                        // Only equipId is checked here; the alert, confirmation and the callback
                        // all happen in unbindFlutter and showAlertDialog.
                        unbindFlutter(equipId, disablePop, callback, flutterResult)
                    } else call(callback, -2, null, flutterResult)
                    return true
                }

                SET_ALIAS -> {
                    val equipId = uri.getQueryParameter("equipId")
                    val alias = uri.getQueryParameter("alias")
                    // Both equipId and alias must be present. The equipment is matched on the
                    // WebUtil-derived equipId, not on Equip.id as GET_EQUIP does; the first match
                    // gets the new alias and is saved through updateEquip.
                    if (equipId != null && alias != null) {
                        mEquipPresent?.run {
                            getEquipList()
                                .subscribeOn(Schedulers.io())
                                .flatMap { Observable.fromIterable(it) }
                                .filter { WebUtil.getEquipId(it, mProduct!!) == equipId }
                                .firstElement()
                                .toObservable()
                                .doOnNext { it.alias = alias }
                                .flatMap { updateEquip(it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .switchIfEmpty {
                                    // Runs when no equipment matched, so the page gets -3 and the
                                    // stream completes without a success callback.
                                    call(callback, -3, null, flutterResult)
                                    it.onComplete()
                                }
                                .doOnError { call(callback, -3, null, flutterResult) }
                                .subscribe(
                                    { call(callback, 0, null, flutterResult) },
                                    { L.exception(it) }
                                )

                        }
                    } else call(callback, -2, null, flutterResult)
                    return true
                }

                GET_EQUIP -> {
                    val equipId = uri.getQueryParameter("equipId")
                    if (equipId != null) {
                        mEquipPresent?.run {
                            getEquipList()
                                .subscribeOn(Schedulers.io())
                                .flatMap { Observable.fromIterable(it) }
                                .filter { it.id == equipId }
                                .observeOn(AndroidSchedulers.mainThread())
                                .switchIfEmpty {
                                    // Sent when the list holds no matching id. take(1) below then
                                    // limits duplicates to one success answer.
                                    call(callback, -6, null, flutterResult)
                                    it.onComplete()
                                }
                                .take(1)
                                .map {
                                    val equipInfo = HashMap<String, Any?>()
                                    equipInfo["equipId"] = it.id
                                    equipInfo["sn"] = it.sn
                                    equipInfo["alias"] = it.alias
                                    // bindType is included here but not in the GET_BOUND_EQUIPS
                                    // entries.
                                    equipInfo["bindType"] = it.bindType
                                    return@map equipInfo
                                }
                                .subscribe(
                                    { call(callback, 0, it, flutterResult) },
                                    { L.exception(it) }
                                )
                        }
                    } else call(callback, -2, null, flutterResult)
                    return true
                }

                SEND_PAGE_EVENT -> {
                    val id = uri.getQueryParameter("equipId") ?: ""
                    val pid = uri.getQueryParameter("productId")?.toIntOrNull()
                    val eventType = uri.getQueryParameter("eventType")?.toIntOrNull()
                    // All three parameters are required, and productId and eventType must parse as
                    // Int; if any check fails no callback is sent, though the action still counts
                    // as handled.
                    if (pid != null && eventType != null && !TextUtils.isEmpty(id)) {
                        EventUtil.sendEvent(pid, id, eventType)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { call(callback, 0, null, flutterResult) },
                                {
                                    call(callback, -3, null, flutterResult)
                                    L.exception(it)
                                }
                            )
                    }
                    return true
                }

                SYNC_EQUIP -> {
                    // Missing parameters become empty strings; the request is still forwarded to
                    // syncDevice.
                    val version = uri.getQueryParameter("version") ?: ""
                    val type = uri.getQueryParameter("type") ?: ""
                    val sn = uri.getQueryParameter("sn") ?: ""
                    syncDevice(callback, version, type, sn, flutterResult)
                    return true
                }

                else -> {
                    // A path this host does not know still counts as handled, so no other adapter
                    // receives it.
                    call(callback, -1, null, flutterResult)
                    return true
                }
            }
        } else call(callback, -1, null, flutterResult)

        // Reached only from the null-path branch, since every when branch returns on its own.
        return true
    }

    /**
     * Uses the most recent entry of BaseApplication's valid activity list. If it is not a
     * BaseActivity nothing happens and the page receives no callback. Otherwise the dialog texts
     * are loaded under a loading mask and passed to showAlertDialog; a load failure answers -3.
     */
    private fun unbindFlutter(equipId: String, disablePop: Boolean, callback: String, flutterResult: MethodChannel.Result?) {
        val validActivityList = BaseApplication.getValidActivityList()
        val act = validActivityList.lastOrNull()
        if (act is com.netease.intelligent.base.framework.base.BaseActivity) {
            EquipPresenter.getUnbindAlertInfo(equipId)
                .showLoadingMask(act)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showAlertDialog(act, it!!, equipId, disablePop, callback, flutterResult)
                    },
                    {
                        call(callback, -3, null, flutterResult)
                        L.exception(it)
                    }
                )
        }
    }

    /**
     * Only the positive button starts work: fetch the Equip, remember it, unbind it, then reply.
     * The negative button just closes the dialog, so a cancelled unbind sends no callback.
     */
    private fun showAlertDialog(activity: com.netease.intelligent.base.framework.base.BaseActivity, alertItem: FlyAlertItem, equipId: String, disablePop: Boolean, callback: String, flutterResult: MethodChannel.Result?) {
        // Set by doOnNext so the Tuya cleanup step further down can read the unbound equipment's
        // vender, sn and bindType.
        var deletedEquip: Equip? = null
        FlyDialog.build(activity)
            .setTitle(title = alertItem.alertTitle)
            .setMessage(message = alertItem.alertContent)
            .setPositiveButton(text = alertItem.okText) {
                EquipPresenter.getEquip(equipId)
                    .doOnNext { deletedEquip = it }
                    .flatMap { EquipPresenter.unbind(it) }
                    .showLoadingMask(activity)
                    .bindUntilEvent(activity, Lifecycle.Event.ON_DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        // An unbind failure shows an error mask and answers -3; the subscriber's
                        // error handler then only logs.
                        activity.showAlertMask(R.string.kernel_widget_unbind_fail)
                        call(callback, -3, null, flutterResult)
                    }
                    .doOnNext {
                        // The success answer is sent right after the unbind response, before the
                        // Tuya cleanup and the delay.
                        activity.showSuccMask(R.string.kernel_widget_unbind_success)
                        call(callback, 0, null, flutterResult)
                    }
                    .doOnNext() {
                        // Only equipment whose vender is 1 is factory-reset through TuyaManager;
                        // for those, bindType 2 also removes the device from the share.
                        if (deletedEquip != null && deletedEquip!!.vender == 1) {
                            TuyaManager.resetFactory(deletedEquip?.sn)

                            // Shared devices are also removed from the share
                            if (deletedEquip?.bindType == 2) {
                                TuyaManager.removeSharedDevice(deletedEquip?.sn)
                            }
                        }
                    }
                    .observeOn(Schedulers.computation())
                    .flatMap { Observable.timer(1500, TimeUnit.MILLISECONDS) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // Runs after the 1500 ms timer on the computation scheduler;
                            // disablePop = true keeps the user on the current page.
                            if (!disablePop) {
                                Hub.api(HostApi::class).showHome(activity)
                            }
                        },
                        { L.exception(it) }
                    )
            }
            .setNegativeButton(text = alertItem.cancelText)
            .show()
    }

    /**
     * Does nothing, not even a callback, when productId is null. The OtaUtil request is subscribed
     * on the main thread; a failure answers -3 once and is then logged.
     */
    fun syncDevice(callback: String, version: String, type: String, sn: String, flutterResult: MethodChannel.Result?) {
        productId?.let {
            OtaUtil.syncDevice(it, version, type, sn)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnError { call(callback, -3, null, flutterResult) }
                .subscribe(
                    { call(callback, 0, null, flutterResult) },
                    { L.exception(it) }
                )
        }
    }

    override fun close() {
    }

    override fun getHost(): String {
        return HOST
    }
}
