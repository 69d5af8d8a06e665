/*
 * Opens the sweeper home screen and starts binding or reconnect flows for a product. showHome
 * writes the shared SweeperConfig product id and focuses an equipment in SweeperManager, then
 * launches HomeActivity. showBind and showReconnect both fetch the product through
 * ProductPresenter, decrypt its Bluetooth and Wi-Fi configs, and hand them to a BindEntry flow:
 * the Bluetooth flow when both configs exist, a Wi-Fi flow when only Wi-Fi exists. Errors from the
 * lookup or the setup are logged through L, and showReconnect also reports them to onFail.
 */
package com.netease.intelligent.sweeper.api

import android.content.Context
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.BindEntry
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.modules.home.HomeActivity
import com.netease.intelligent.sweeper.modules.util.SweeperManager

object SweeperEntry : BaseEntry() {

    /**
     * Event values a caller can pass to showHome, defaulting to None.
     */
    enum class Event {
        None,
        Exhausted,
        OtaSuccess,
        OtaFail
    }

    fun showHome(
        productId: Int,
        equipId: String,
        event: Event = Event.None
    ) {
        // Both shared-state writes happen before startActivity, so the product id and focused
        // equipment are already set when the home screen is launched.
        SweeperConfig.productId = productId
        SweeperManager.get().focusEquipById(equipId)
        startActivity(HomeActivity.buildIntent())
    }

    fun showBind(context: Context, productId: Int, onSuccess: ((String) -> Unit)?) {
        ProductPresenter
            .getProductById(productId)
            .subscribe({ productInfo ->
                try {
                    // Either config may come back null, and decryption may throw; a throw skips
                    // both flows and is caught below.
                    val bleConfig = productInfo.decryptedBleConfig()
                    val wifiConfig = productInfo.decryptedWifiConfig()
                    // Example: both configs present goes to the Bluetooth flow, which still takes
                    // wifiGuidePage from the Wi-Fi config; only Wi-Fi goes to
                    // configAndBindWifiEquip; Bluetooth only, or neither, starts no flow and
                    // onSuccess is never called.
                    if (bleConfig != null && wifiConfig != null) {
                        // 如果既有蓝牙配网，又有WiFi配网
                        BindEntry.bindBluetoothEquip(
                            context,
                            productInfo.id,
                            bleConfig.namePattern,
                            null,
                            null,
                            wifiConfig.wifiGuidePage,
                            null,
                            bleConfig.confirmText,
                            bleConfig.usingNameAsDN,
                            bleConfig.showDN,
                            true,
                            true,
                            { onSuccess?.invoke(it.orEmpty()) }
                        )
                    } else if (wifiConfig != null) {
                        // 如果只有WiFi配网
                        BindEntry.configAndBindWifiEquip(
                            context,
                            productId,
                            wifiConfig.ssidPattern,
                            wifiConfig.ssidDesc,
                            wifiConfig.host,
                            wifiConfig.port,
                            wifiConfig.wifiGuideImgAn,
                            wifiConfig.wifiGuidePage,
                            wifiConfig.helpImg,
                            wifiConfig.helpBtnTxt,
                            wifiConfig.helpClickUrl,
                            "sweeper_bind_guide",
                            context.getString(R.string.sweeper_bind_guide_desc),
                            wifiConfig.showInitStatusTime,
                            wifiConfig.useProductSign,
                            confirmButtonText = wifiConfig.confirmButtonText,
                            onSuccess = { onSuccess?.invoke(it.orEmpty()) }
                        )
                    }
                } catch (t: Throwable) {
                    // Only logged: the caller's onSuccess is not called and it gets no other
                    // signal.
                    L.exception(t)
                }
            }, {
                // Failures of the product lookup itself arrive here and are only logged.
                L.exception(it)
            })
    }

    /**
     * Uses the same config choice as showBind, but the Wi-Fi branch calls configWifiEquip instead
     * of configAndBindWifiEquip. Each path that cannot start a flow ends in onFail.
     */
    fun showReconnect(
        activity: BaseActivity,
        productId: Int,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        ProductPresenter
            .getProductById(productId)
            .subscribe({ productInfo ->
                try {
                    val bleConfig = productInfo.decryptedBleConfig()
                    val wifiConfig = productInfo.decryptedWifiConfig()
                    // Both flows get onFail as their last callback, so failures inside a started
                    // flow also reach the caller.
                    if (bleConfig != null && wifiConfig != null) {
                        // 如果既有蓝牙配网，又有WiFi配网
                        BindEntry.bindBluetoothEquip(
                            activity,
                            productInfo.id,
                            bleConfig.namePattern,
                            null,
                            null,
                            wifiConfig.wifiGuidePage,
                            null,
                            bleConfig.confirmText,
                            bleConfig.usingNameAsDN,
                            bleConfig.showDN,
                            true,
                            true,
                            { onSuccess?.invoke() },
                            { onFail?.invoke() }
                        )
                    } else if (wifiConfig != null) {
                        // 如果只有WiFi配网
                        BindEntry.configWifiEquip(
                            activity,
                            productId,
                            wifiConfig.ssidPattern,
                            wifiConfig.ssidDesc,
                            wifiConfig.host,
                            wifiConfig.port,
                            wifiConfig.wifiGuideImgAn,
                            wifiConfig.wifiGuidePage,
                            wifiConfig.helpImg,
                            wifiConfig.helpBtnTxt,
                            wifiConfig.helpClickUrl,
                            "sweeper_bind_guide",
                            activity.getString(R.string.sweeper_bind_guide_desc),
                            wifiConfig.showInitStatusTime,
                            wifiConfig.useProductSign,
                            onSuccess = { onSuccess?.invoke() }
                        ) { onFail?.invoke() }
                    } else {
                        // Reached when there is no Wi-Fi config, including a product that has only
                        // a Bluetooth config.
                        onFail?.invoke()
                    }
                } catch (t: Throwable) {
                    // Exceptions, lookup errors and a missing Wi-Fi config are reported to onFail.
                    L.exception(t)
                    onFail?.invoke()
                }
            }, {
                L.exception(it)
                // A failed product lookup is reported the same way as a failure inside the try
                // block.
                onFail?.invoke()
            })
    }
}
