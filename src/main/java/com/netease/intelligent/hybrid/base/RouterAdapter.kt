package com.netease.intelligent.hybrid.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.components.host.Host
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.components.sweeper.Sweeper
import com.netease.intelligent.components.sweeper.SweeperApi
import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.components.verify.VerifyComponent
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.HybridEntry
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.bind.model.EquipConfigEvent
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.qiyu.QiyuUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.vender.share.ShareResultEvent
import com.netease.intelligent.kernel.vender.share.ShareUtil
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The productId and equipId given to the constructor belong to the page hosting this adapter. The
 * share branch and the reset-factory branch use them, while the other branches read their ids from
 * the request's query string.
 */
class RouterAdapter(adapterType: AdapterType, context: Context, webView: JSBridgeWebView?, val productId: Int? = null, val equipId: String? = null) : BaseBridgeAdapter(adapterType, context, webView) {

    override fun getHost(): String {
        return HOST_ROUTER
    }

    override fun start() {
        EventBus.getDefault().register(this)
    }

    /**
     * This holds the callback id from the most recent /share request, and shareEvent answers it
     * once a share result is posted.
     */
    private var shareCallBack: String? = null
    /**
     * This holds the callback id from the most recent /collectUserInfo request, and
     * userInfoCompletionEvent answers it once the user profile has been reloaded.
     */
    private var collectUserInfoCallback: String? = null
    /**
     * Returns true when the action is a router request this adapter consumed and false otherwise.
     * The when block tests paths with startsWith in order, so the first matching prefix wins; for
     * example "/shareResult" would be taken by the /share branch. Reply codes used here are 0 for
     * accepted, -2 for a missing or invalid parameter and -3 when no context or activity is
     * available.
     */
    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri?.host == HOST_ROUTER && uri.scheme == "nitbridge" && uri.path != null) {
            val callback = uri.getQueryParameter("callback")
            // Copied into a local so the null checks below smart-cast it for the rest of the
            // branch.
            val context = mContext
            when {
                uri.path!!.startsWith(PATH_HOME) -> {
                    if (context != null) {
                        Hub.api<HostApi>().showHome(context)
                        call(callback, 0, null)
                    } else {
                        call(callback, -3, null)
                    }
                }

                // Shows home first and then the device home on top of it, so backing out of the
                // device page lands on home.
                uri.path!!.startsWith(PATH_EQUIP_HOME) -> {
                    val equipId = uri.getQueryParameter(PARAM_EQUIP_ID)
                    if (equipId != null && context != null) {
                        Hub.api<HostApi>().showHome(context)
                        Hub.api<HostApi>().showEquipHome(context, equipId)
                        call(callback, 0, null)
                    } else {
                        call(callback, -2, null)
                    }
                }

                uri.path!!.startsWith(PATH_EQUIP_EXHAUSTED) or uri.path!!.startsWith(PATH_EQUIP_OTA_FINISH) -> {
                    val equipId = uri.getQueryParameter(PARAM_EQUIP_ID)
                    if (equipId != null && context != null) {
                        Hub.api<HostApi>().showEquipHome(context, equipId)
                        call(callback, 0, null)
                    } else {
                        call(callback, -2, null)
                    }
                }

                uri.path!!.startsWith(PATH_SHARE) -> {
                    // No reply is sent here on success; shareEvent sends 0 after the share flow
                    // posts its result.
                    val activity = baseActivity
                    if (activity != null) {
                        ShareUtil.showShare(activity, uri, productId)
                        shareCallBack = callback
                    } else {
                        call(callback, -3, null)
                    }
                }

                uri.path!!.startsWith(PATH_VERIFY) -> {
                    val equipId = uri.getQueryParameter(PARAM_EQUIP_ID)
                    // Only an empty or missing id is rejected. Once an id is present the reply is
                    // 0 even when there is no activity to show the screen on.
                    if (equipId.isNullOrEmpty()) {
                        call(callback, -2, null)
                    } else {
                        baseActivity?.let {
                            showVerify(it, equipId)
                        }
                        call(callback, 0, null)
                    }
                }

                uri.path!!.startsWith(PATH_SHOWWEB_VIEW) -> {
                    showWebView(uri)
                    call(callback, 0, null)
                }

                uri.path!!.startsWith(PATH_PUSH_SETTING) -> {
                    baseActivity?.let {
                        showPushSetting(it, uri)
                    }
                    call(callback, 0, null)
                }

                uri.path!!.startsWith(PATH_KEFU) -> {
                    baseActivity?.let {
                        showKefu(it, uri)
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(PATH_SHARE_EQUIP) -> {
                    // An index that is not a valid integer, such as "abc", falls back to 0, and so
                    // does a missing one.
                    val index = uri.getQueryParameter("index")?.let {
                        try {
                            Integer.parseInt(it)
                        } catch (e: Exception) {
                            0
                        }
                    } ?: 0
                    baseActivity?.let {
                        showShareEquip(it, index)
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(PATH_OPEN_BROWSER) -> {
                    // If the url parameter is missing, this replies -2 and returns true at once,
                    // since the request was still consumed. The browser is only launched when some
                    // activity resolves the intent, but the reply is 0 either way.
                    val url = Uri.parse(uri.getQueryParameter("url") ?: return true.also { call(callback, -2, null) })
                    val intent = Intent(Intent.ACTION_VIEW, url)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    if (context != null && intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(PATH_EQUIP_BIND) -> {
                    // A productId that is not a number becomes null and is silently skipped; the
                    // reply is still 0.
                    val productId = uri.getQueryParameter(PARAM_PRODUCT_ID)?.toIntOrNull()
                    if (productId != null && context != null) {
                        Hub.api<HostApi>().showHome(context)
                        Hub.api<HostApi>().equipBind(context, productId, true)
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(PATH_EQUIP_CONFIG) -> {
                    val productId = uri.getQueryParameter(PARAM_PRODUCT_ID)?.toIntOrNull()
                    if (productId != null) {
                        baseActivity?.let {
                            Hub.api<HostApi>().equipConfig(it, productId)
                            // Records the product being configured so that equipConfigEvent
                            // finishes this activity only for that product's config result.
                            equipConfigProductId = productId
                        }
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(PATH_SHOW_SHARE_EQUIP_INVITE_USER) -> {
                    val equipId = uri.getQueryParameter(PARAM_EQUIP_ID)
                    if (equipId != null) {
                        baseActivity?.let {
                            showShareEquipInviteUser(it, equipId)
                        }
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(PATH_SHOW_CLEAN_LOG) -> {
                    val equipId = uri.getQueryParameter(PARAM_EQUIP_ID)
                    val logId = uri.getQueryParameter("logId")
                    if (equipId != null && logId != null && context != null) {
                        // Opening the clean log needs the Sweeper component to be installed;
                        // equipId is checked for presence but only logId is passed on.
                        if (Hub.isInstalled<Sweeper>()) {
                            Hub.api<SweeperApi>().showCleanLog(context, logId)
                        }
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(PATH_EDIT_EQUIP_ALIAS) -> {
                    val equipId = uri.getQueryParameter(PARAM_EQUIP_ID)
                    if (equipId != null && context != null) {
                        // The device is loaded on the io thread and turned into the alias-edit
                        // intent there, then started on the main thread. The reply below is sent
                        // before this lookup finishes.
                        EquipPresenter.getEquip(equipId)
                            .subscribeOn(Schedulers.io())
                            .map { EquipAliasEditActivity.bindIntent(context, it) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ context.startActivity(it) }, { L.exception(it) })
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(COLLECT_USER_INFO) -> {
                    // No reply is sent here. The callback is kept for userInfoCompletionEvent, and
                    // only when requiredUserInfo parses as an integer.
                    val requiredUserInfo = uri.getQueryParameter("requiredUserInfo")?.toIntOrNull()
                    val isRequired = uri.getQueryParameter("isRequired")?.toBoolean() ?: false
                    if (requiredUserInfo != null) {
                        collectUserInfoCallback = callback
                        val intent = FlutterEntry.buildUserInfoCollectingIntent(requiredUserInfo, isRequired)
                        context?.startActivity(intent)
                    }
                }
                uri.path!!.startsWith(SHUTDOWN_FLUTTER_PAGE_CONTAINER) -> {
                    // Only closes the page when the hosting context is a Flutter container;
                    // otherwise nothing closes but the reply is still 0.
                    if (context is FlutterContainerActivity) {
                        context.finish()
                    }
                    call(callback, 0, null)

                }
                uri.path!!.startsWith(GENERIC_SETTINGS_PAGE) -> {
                    val equipId = uri.getQueryParameter(PARAM_EQUIP_ID)
                    if (equipId != null) {
                        // The device from the first lookup is captured here so the subscriber,
                        // which only receives the product from flatMap, can build the intent from
                        // both.
                        var equip: Equip? = null
                        EquipPresenter.getEquip(equipId)
                            .subscribeOn(Schedulers.io())
                            .flatMap { equip = it; ProductPresenter.getProductById(it.productId) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ product ->
                                equip?.let {
                                    val intent = FlutterEntry.buildGenericSettingIntent(it, product)
                                    context?.startActivity(intent)
                                }
                            }, { L.exception(it) })
                    }
                    call(callback, 0, null)
                }
                // Uses the constructor's productId and equipId rather than query parameters, and
                // this branch sends no reply of its own. The restore screen opens without a
                // confirm step and runs doRestoreFactory itself.
                uri.path!!.startsWith(RESET_FACTORY) -> {
                    context?.let { ctx ->
                        RestoreFactoryActivity.entryNoConfirm(ctx, object : RestoreFactoryActivity.RestoreFactoryHandler {
                            override fun doRestoreFactory(successCallback: () -> Unit, failCallback: () -> Unit) {
                                // The reset chain runs only when both constructor ids are present.
                                // If the device lookup finds nothing, switchIfEmpty turns that
                                // into an error, so failCallback runs instead of the chain
                                // finishing with no result.
                                if (productId != null && equipId != null) {
                                    EquipPresenter.getEquip(equipId)
                                        .switchIfEmpty(Observable.error(Exception("找不到设备")))
                                        .flatMap { EquipPresenter.get(productId).resetEquip(it) }
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ successCallback.invoke() }, { failCallback.invoke() })
                                }
                            }
                        }, object : RestoreFactoryActivity.RestoreFactoryResultCallback {
                            override fun onResultCallback(isSuccess: Boolean) {
                                // After a successful reset, the current activity is closed and the
                                // bind flow is opened for the same product.
                                if (isSuccess) {
                                    productId?.let {
                                        (context as? Activity)?.finish()
                                        Hub.api<HostApi>().showBind(context, it)
                                    }
                                }
                            }
                        })
                    }
                }
                uri.path!!.startsWith(FAMILY_INVITE) -> {
                    val showInvitation = uri.getQueryParameter("showInvitation")?.toBoolean() ?: false
                    // Inside a Flutter container the request is forwarded into the running Flutter
                    // page rather than opening a new activity. If the page is already on the
                    // family-management route it is told to go to that route's root; otherwise it
                    // pushes the route, and routeData is updated so a repeated invitation goes to
                    // the root instead of pushing again.
                    if (context is FlutterContainerActivity) {
                        if (context.routeData.startsWith("/smart_family_management")) {
                            context.callNativeRequest(mapOf("e" to "GoFamilyManagerRoot", "p" to mapOf("s" to showInvitation)))
                        } else {
                            context.callNativeRequest(mapOf("e" to "PushFamilyManager", "p" to mapOf("s" to showInvitation)))
                            context.routeData = "/smart_family_management"
                        }
                    } else if (context != null) {
                        context.startActivity(FlutterEntry.buildFamilyManagementIntent(showInvitation))
                    }
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(APP_SETTING) -> {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The intent gets a new-task flag because the context may not be an Activity.
                    // The package URI targets this app's own details page in system settings.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // This local uri shadows the request uri for the rest of the branch.
                    val uri = Uri.fromParts("package", context?.packageName, null)
                    intent.data = uri
                    context?.startActivity(intent)
                    call(callback, 0, null)
                }
                uri.path!!.startsWith(RAW_URL) -> {
                    val decodeUrl = uri.getQueryParameter("rawURL") ?: return true
                    handle(decodeUrl, flutterResult)
                }
                else -> return false
            }
            return true
        }
        return false
    }

    @Subscribe
    fun equipConfigEvent(event: EquipConfigEvent) {
        // Finishes the hosting activity only for a successful, guide-free config whose product
        // matches the one recorded by the /equipConfig branch. Until that branch runs, the
        // recorded value is -1.
        if (event.configSuccess && event.withoutGuide && event.equip.productId == equipConfigProductId) {
            activity?.finish()
        }
    }

    @Subscribe
    fun shareEvent(share: ShareResultEvent) {
        // This replies 0 to whatever callback the last /share request stored.
        call(shareCallBack, 0, null)
    }

    @Subscribe
    fun userInfoCompletionEvent(event: UserInfoAdapter.UserInfoCompletionEvent) {
        // Reloads the main user profile and replies with its fields. A load error first replies -3
        // through doOnError and then reaches the error handler. An empty result list sends no
        // reply.
        UserPresenter.getByUserType(UserProfile.USER_TYPE_MAIN)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { call(collectUserInfoCallback, -3, null) }
            .subscribe(
                {
                    it.firstOrNull()?.apply {
                        val map = mutableMapOf<String, Any?>()
                        map["nickname"] = this.name
                        map["avatar"] = this.avatar
                        map["gender"] = this.gender
                        // A birthday is formatted as a date only, for example "1990-05-01".
                        map["birthday"] = this.birthday?.let { SimpleDateFormat("yyyy-MM-dd").format(it) }
                        // Height and weight are divided by 1000, so a stored 175000 is sent as
                        // 175.0.
                        map["height"] = this.height?.let { it / 1000f }
                        map["weight"] = this.weight?.let { it / 1000f }
                        call(collectUserInfoCallback, 0, map)
                    }
                },
                { L.exception(it) }
            )
    }

    override fun close() {
        // Checking registration first avoids unregistering an adapter whose start() never ran, or
        // that close() has already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        private const val HOST_ROUTER = "router"
        private const val PATH_HOME = "/home"
        private const val PATH_EQUIP_HOME = "/equipHome"
        private const val PATH_EQUIP_EXHAUSTED = "/equipExhausted"
        private const val PATH_EQUIP_OTA_FINISH = "/equipOtaFinish"
        private const val PATH_SHARE = "/share"
        private var PATH_SHOWWEB_VIEW = "/showWebView"
        private const val PATH_VERIFY = "/equipVerifyConf"
        private const val PATH_PUSH_SETTING = "/permissionSetting"
        private const val APP_SETTING = "/jumpToAppSetting"
        private const val PATH_KEFU = "/kefu"
        private const val PATH_SHARE_EQUIP = "/equipSharingHome"
        private const val PATH_OPEN_BROWSER = "/openInBrowser"
        private const val PATH_EQUIP_BIND = "/equipBind"
        private const val PATH_EQUIP_CONFIG = "/equipConfig"
        private const val PATH_SHOW_SHARE_EQUIP_INVITE_USER = "/equipShareInviteUser"
        private const val PATH_SHOW_CLEAN_LOG = "/showCleanLog"
        private const val PATH_EDIT_EQUIP_ALIAS = "/editEquipAlias"
        private const val PARAM_EQUIP_ID = "equipId"
        private const val PARAM_PRODUCT_ID = "productId"
        private const val COLLECT_USER_INFO = "/collectUserInfo"
        private const val SHUTDOWN_FLUTTER_PAGE_CONTAINER = "/shutdownFlutterPageContainer"
        private const val GENERIC_SETTINGS_PAGE = "/genericSettingsPage"
        private const val RAW_URL = "/rawURL"
        private const val RESET_FACTORY = "/resetFactory"
        private const val FAMILY_INVITE = "/familyInvitation"

        /**
         * Opens the whole bridge request URI as a web page. Like the helpers below, its 0 return
         * value is not read by handle().
         */
        fun showWebView(uri: Uri): Int {
            HybridEntry.showWebEquip(uri.toString(), null, null)
            return 0
        }

        fun showVerify(activity: BaseActivity, equipId: String): Int {
            // The verify component is installed before its API is requested from Hub.
            Hub.install<VerifyComponent>()
            Hub.api<VerifyApi>().showSetting(activity, equipId) {}
            return 0
        }

        fun showPushSetting(activity: code.solution.base.BaseActivity, uri: Uri): Int {
            PermissionUtil.showNotifySetting(activity)
            return 0
        }

        fun showKefu(activity: Activity, uri: Uri) {
            QiyuUtil.openService(activity)
        }

        fun showShareEquip(activity: code.solution.base.BaseActivity, index: Int) {
            // Host is installed before HostApi is requested from Hub; showShareEquipInviteUser
            // below follows the same order.
            Hub.install<Host>()
            Hub.api<HostApi>().showShareEquip(activity, index)
        }

        fun showShareEquipInviteUser(activity: code.solution.base.BaseActivity, equipId: String) {
            Hub.install<Host>()
            Hub.api<HostApi>().showShareEquipInviteUser(activity, equipId)
        }
    }

    /**
     * Product id from the latest /equipConfig request. It stays -1 until that branch sets it.
     */
    private var equipConfigProductId = -1
}
