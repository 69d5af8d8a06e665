/*
 * Sends the user from an equipment or product id to the right screen: the home page, the user
 * center, an equipment's own home page, Wi-Fi setup or a binding flow. Each id-based entry loads
 * data as an Rx stream from the presenters and, in its subscriber, tries handlers in a fixed
 * order: component-based native pages, web pages, Flutter, the Tuya panel, or the shared Bluetooth
 * and Wi-Fi flows in BindEntry. Native and web equipment homes first pass through the verify
 * component, which is installed in the Hub just before its API is used. When showEquipHome finds
 * no handler, it runs an update check and then shows a "not supported" message.
 */
package com.netease.intelligent.host.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.components.EquipComponentApi
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.components.verify.VerifyComponent
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.ProductComponentManifest
import com.netease.intelligent.host.modules.EquipComponentManager
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.host.modules.update.UpdateCheckResponse
import com.netease.intelligent.host.modules.user.UserCenterActivity
import com.netease.intelligent.host.util.UpdateUtil
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.bind.BindEntry
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.BleConfig
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.presenter.entry.WifiConfig
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object HostEntry : BaseEntry() {
    const val NEED_REFRESH_HOME = "need_refresh_home"

    fun showHome() {
        // The intent is built from the application context, not from an activity, so this call
        // does not depend on which screen is in front.
        val intent = Intent(BaseApplication.getContext(), HomeActivityV5::class.java)
        startActivity(intent)
    }

    fun showUserCenter() {
        startActivity(UserCenterActivity::class.java)
    }

    @SuppressLint("CheckResult")
    fun showEquipHome(equipId: String) {
        // A mutable holder that the stream steps share. Each step stores what it loaded here, so
        // the subscriber can read both the equip and its product even though the stream emits only
        // one value.
        val equipAndProduct = EquipAndProduct()

        // Loads the equip on the io scheduler and then its product by productId, and delivers the
        // result on the main thread. Any error in either load reaches L.exception instead of the
        // success branch.
        EquipPresenter.getEquip(equipId)
                .subscribeOn(Schedulers.io())
                .doOnNext { equipAndProduct.equip = it }
                .map { equipAndProduct.equip!! }
                .flatMap { ProductPresenter.getProductById(equipAndProduct.equip!!.productId) }
                .doOnNext { equipAndProduct.product = it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { _ ->
                    val activity = BaseApplication.getRootActivity() as BaseActivity
                    // Leaves quietly if either load produced nothing, so no dialog or alert
                    // appears.
                    if (equipAndProduct.equip == null || equipAndProduct.product == null) {
                        return@Consumer
                    }
                    val equip = equipAndProduct.equip!!
                    val product = equipAndProduct.product!!
                    // For an available product the handlers are tried in order: viewType 1 with a
                    // wapUrl opens the web page, viewType 0 opens a native component, viewType 3
                    // opens Flutter, and vender 1 opens the Tuya panel. For example, viewType 0
                    // whose productSign has no manifest entry returns false here and falls through
                    // to the Tuya check, then to the update check.
                    if (product.available) {
                        if (product.viewType == 1 && !equip.wapUrl.isNullOrEmpty()) {
                            showWebEquipHome(activity, equip.wapUrl!!, equip.id, equipAndProduct.getShowName(), product.id)
                            return@Consumer
                        }
                        if (product.viewType == 0 && equip.id.isNotEmpty()) {
                            // The verify title is the alias when it is non-empty; otherwise it is
                            // the equip name.
                            if (showNativeEquipHome(activity, product, equip.id, if (equip.alias.isNullOrEmpty()) equip.name else equip.alias)) {
                                return@Consumer
                            }
                        }
                        if (product.viewType == 3) {
                            // showFlutterEquipHome always returns true, so a viewType 3 product
                            // never reaches the Tuya or update steps.
                            if (showFlutterEquipHome(activity, product, equip)) {
                                return@Consumer
                            }
                        }
                        // vender 1: Tuya device
                        if (equipAndProduct.equip?.vender == 1) {
                            showTuyaEquipHome(equipAndProduct)
                            return@Consumer
                        }
                    }
                    // Reached for unavailable products and for any case no handler claimed. Each
                    // callback returns true.
                    UpdateUtil.check(activity, object : UpdateUtil.CheckUpdateListener {
                        override fun hasUpdate(response: UpdateCheckResponse): Boolean {
                            // When an update exists, a dialog offers it, and its positive button
                            // hands the response to UpdateUtil.showConfirm.
                            FlyDialog.build(activity)
                                    .setMessage(R.string.host_equip_not_support)
                                    .setPositiveButton(R.string.host_equip_not_support_positive) {
                                        UpdateUtil.showConfirm(activity, response)
                                    }
                                    .setNegativeButton(R.string.cancel)
                                    .show()
                            return true
                        }

                        override fun noUpdate(): Boolean {
                            // With no update, or when the check fails, the user sees only the same
                            // "not supported" mask.
                            activity.showAlertMask(R.string.host_equip_not_support)
                            return true
                        }

                        override fun onError(): Boolean {
                            activity.showAlertMask(R.string.host_equip_not_support)
                            return true
                        }
                    })
                }, Consumer { throwable -> L.exception(throwable) })
    }

    internal fun showTuyaEquipHome(equipAndProduct: EquipAndProduct) {
        // showEquipHome has already checked both values, but this guard also covers other internal
        // callers.
        if (equipAndProduct.equip != null && equipAndProduct.product != null) {
            TuyaManager.enterTuyaPanel(equipAndProduct.equip!!, equipAndProduct.product!!)
        } else {
            UIUtils.showToast("equip is null")
        }
    }

    /**
     * Returns true as soon as the productSign maps to both a component class and an API class.
     * Opening the home page happens later, inside the verify callback, so true means the flow has
     * started, not that the page is shown.
     */
    internal fun showNativeEquipHome(activity: BaseActivity, product: Product, equipId: String, name: String? = null): Boolean {
        val componentClazz = ProductComponentManifest.getComponent(product.productSign)
        val apiClazz = ProductComponentManifest.getComponentApi(product.productSign)
        var showHome = false
        if (componentClazz != null && apiClazz != null) {
            val extras: MutableMap<String, String?> = mutableMapOf()
            extras["VERIFY_TITLE"] = name
            Hub.install(VerifyComponent::class)
            Hub.api<VerifyApi>().verify(activity, product.id, equipId, extras) {
                // Installs the product component only if the Hub does not have it yet, and only
                // after verification has passed.
                if (!Hub.isInstalled(componentClazz)) {
                    EquipComponentManager.install(componentClazz)
                }
                Hub.api<EquipComponentApi>(apiClazz).showHome(product.id, equipId)
            }
            showHome = true
        }
        return showHome
    }

    internal fun showFlutterEquipHome(activity: BaseActivity, product: Product, equip: Equip): Boolean {
        // The route is a slash followed by the product id; for product id 42 it is "/42".
        activity.startActivity(FlutterEntry.buildEquipmentHomeIntent(equip, product, "/${product.id}"))
        return true
    }

    /**
     * The verify title and the web title both come from productName. A null name becomes an empty
     * web title through orEmpty.
     */
    internal fun showWebEquipHome(context: BaseActivity, url: String, equipId: String, productName: String?, productId: Int) {
        val extras: MutableMap<String, String?> = mutableMapOf()
        extras["VERIFY_TITLE"] = productName
        Hub.install(VerifyComponent::class)
        Hub.api<VerifyApi>().verify(context, productId, equipId, extras) {
            Hub.api<HybridApi>().showWebEquip(context, url, productName.orEmpty(), productId)
        }
    }

    @SuppressLint("CheckResult")
    fun showConfig(context: BaseActivity, productId: Int, onSuccess: ((Equip) -> Unit)? = null) {
        // Nothing happens unless devType is 1 and a decrypted Wi-Fi config exists. The stream has
        // no scheduler switch here.
        ProductPresenter.getProductById(productId).subscribe(Consumer { product ->
            // 【配网】-wifi配网  只在普通wifi设备方式添加wifi配置页
            if (product.devType == 1) {
                val wifiConfig: WifiConfig? = product.decryptedWifiConfig()
                wifiConfig?.run {
                    showCommonWifiConfig(context, product, wifiConfig, onSuccess)
                }
            }
        }, Consumer { throwable -> L.exception(throwable) })
    }

    @SuppressLint("CheckResult")
    fun showBind(context: Context, productId: Int, qrCode: String? = null, ignoreWap: Boolean = false, onSuccess: ((String) -> Unit)? = null) {
        // Binding tries, in order, a registered product component, a decrypted BLE config, a
        // decrypted Wi-Fi config and then the product's wapUrl. The first match returns, so a
        // product with both BLE and Wi-Fi configs uses only Bluetooth.
        ProductPresenter.getProductById(productId).subscribe(Consumer { product ->
            val productComponent= ProductComponentManifest.getComponent(product.productSign)
            val componentApi= ProductComponentManifest.getComponentApi(product.productSign)
            // 【绑定】-组件绑定设备
            if (componentApi != null && productComponent != null) {
                // Unlike showNativeEquipHome, this installs the component without first checking
                // Hub.isInstalled.
                EquipComponentManager.install(productComponent)
                Hub.api<EquipComponentApi>(componentApi).showBind(context, product.id, qrCode, onSuccess)
                return@Consumer
            }
            // 【绑定】- 蓝牙设备绑定 如果服务端有配置蓝牙配网信息使用通用配网流程
            val bleConfig: BleConfig? = product.decryptedBleConfig()
            bleConfig?.run {
                showCommonBluetoothBind(context, product, bleConfig, onSuccess)
                return@Consumer
            }
            // 【绑定】- wifi设备一键配网
            val wifiConfig: WifiConfig? = product.decryptedWifiConfig()
            wifiConfig?.run {
                showCommonWifiConfigAndBind(context, product, wifiConfig, onSuccess)
                return@Consumer
            }
            //【h5设备绑定】-h5绑定设备
            product.wapUrl?.run {
                // When ignoreWap is true and no earlier branch matched, binding ends with nothing
                // shown.
                if (!ignoreWap) {
                    showWebBind(context, product.wapUrl ?: "", product)
                }
            }
        }, Consumer { throwable -> L.exception(throwable) })
    }

    /**
     * Passes the Wi-Fi config's mode together with its first element, or an empty string when mode
     * is null or empty. It also adapts the callback so that a null id reaches the caller as an
     * empty string.
     */
    internal fun showCommonWifiConfigAndBind(context: Context, product: Product, wifiConfig: WifiConfig, onSuccess: ((String) -> Unit)?) {
        BindEntry.configAndBindWifiEquip(
                context,
                product.id,
                wifiConfig.ssidPattern,
                wifiConfig.ssidDesc,
                wifiConfig.host,
                wifiConfig.port,
                wifiConfig.wifiGuideImgAn,
                wifiConfig.wifiGuidePage,
                wifiConfig.helpImg,
                wifiConfig.helpBtnTxt,
                wifiConfig.helpClickUrl,
                null,
                null,
                wifiConfig.showInitStatusTime,
                wifiConfig.useProductSign,
                false,
                false,
                wifiConfig.mode,
                wifiConfig.mode?.firstOrNull() ?: "",
                wifiConfig.confirmButtonText,
                false,
                onSuccess = onSuccess?.let { callback -> { id -> callback(id.orEmpty()) } }
        )
    }

    /**
     * Same parameters as the config-and-bind call, except that mode is null. The callback fires
     * only for a non-null Equip. The context is cast to FragmentActivity because configWifiEquip
     * takes one.
     */
    internal fun showCommonWifiConfig(context: BaseActivity, product: Product, wifiConfig: WifiConfig, onSuccess: ((Equip) -> Unit)? = null) {
        BindEntry.configWifiEquip(
                context as FragmentActivity,
                product.id,
                wifiConfig.ssidPattern,
                wifiConfig.ssidDesc,
                wifiConfig.host,
                wifiConfig.port,
                wifiConfig.wifiGuideImgAn,
                wifiConfig.wifiGuidePage,
                wifiConfig.helpImg,
                wifiConfig.helpBtnTxt,
                wifiConfig.helpClickUrl,
                null,
                null,
                wifiConfig.showInitStatusTime,
                wifiConfig.useProductSign,
                false,
                false,
                null,
                wifiConfig.confirmButtonText,
                false,
                onSuccess?.let { callback -> { equip -> equip?.let(callback) } }
        )
    }

    internal fun showCommonBluetoothBind(context: Context, product: Product, bleConfig: BleConfig, onSuccess: ((String) -> Unit)?) {
        // Uses the BLE config's name pattern, guide URL and display flags. A null id returned by
        // the flow becomes an empty string before it reaches the caller.
        BindEntry.bindBluetoothEquip(
                context,
                product.id,
                bleConfig.namePattern,
                null,
                null,
                bleConfig.guideWebUrl,
                null,
                bleConfig.confirmText,
                bleConfig.usingNameAsDN,
                bleConfig.showDN,
                null,
                onSuccess = onSuccess?.let { callback -> { id -> callback(id.orEmpty()) } }
        )
    }

    internal fun showWebBind(context: Context, url: String, product: Product) {
        // The product's own name becomes the web page title.
        Hub.api<HybridApi>().showWebEquip(context, url, product.name, product.id)
    }

}
