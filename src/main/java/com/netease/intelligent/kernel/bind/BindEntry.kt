/*
 * Singleton entry point that turns device-binding requests into Intents for the Wi-Fi binding,
 * Bluetooth binding, Wi-Fi help and network-check screens. Caller arguments are copied into Intent
 * extras under string keys, which are the only link to the target activities. When the caller can
 * receive a result, the screen is launched through BaseEntry's startActivityForResult, and an
 * Equip serialized under "equip" in the result data is unpacked for the callbacks. The help and
 * network-check paths first load the product asynchronously through ProductPresenter and only log
 * a failed load.
 */
package com.netease.intelligent.kernel.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import code.solution.base.BaseApplication
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.util.L
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.bind.ui.BluetoothBindActivity
import com.netease.intelligent.kernel.bind.ui.WifiBindActivity
import com.netease.intelligent.kernel.bind.ui.WifiBindHelpActivity
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.store.entry.Equip

/**
 * desc 设备绑定对外入口
 */
object BindEntry : BaseEntry() {
    /**
     * 配网绑定WiFi设备
     */
    fun configAndBindWifiEquip(
        context: Context,
        productId: Int,
        ssidRex: String?,
        ssidDesc: String?,
        ip: String?,
        port: Int?,
        wifiGuideImg: String?,
        wifiGuidePage: String? = null,
        helpIimageUrl: String?,
        helpButtonTxt: String?,
        helpButtonClickUrl: String?,
        guideImageUrl: String? = null,
        guideDescription: String? = null,
        showInitPageTimeSecond: Long = 0,
        useProductSign: Boolean = false,
        is3irobotics: Boolean = false,
        onlyAsciiAp: Boolean = false,
        wifiConfigModes: ArrayList<String>? = null,
        wifiConfigMode: String? = "",
        confirmButtonText: String? = "",
        skipGuide: Boolean = false,
        fromBle: Boolean = false,
        onSuccess: ((equipId: String?) -> Unit)? = null
    ) {
        // The Intent is built from the application context, not the caller's. Some keys differ
        // from parameter names: wifiGuideImg goes under "wifiGuideImageUrl" and
        // showInitPageTimeSecond under "showInitPageTime". Renaming a key here without changing
        // its reader silently drops that value.
        val intent = Intent(BaseApplication.getContext(), WifiBindActivity::class.java).apply {
            // true here and false in configWifiEquip is the only flag that separates the two
            // launches of the same activity.
            putExtra("isBind", true)
            putExtra("productId", productId)
            putExtra("ssidRex", ssidRex)
            putExtra("ssidDesc", ssidDesc)
            putExtra("ip", ip)
            putExtra("port", port)
            putExtra("guideImageUrl", guideImageUrl)
            putExtra("guideDescription", guideDescription)
            putExtra("showInitPageTime", showInitPageTimeSecond)
            putExtra("useProductSign", useProductSign)
            putExtra("is3irobotics", is3irobotics)
            putExtra("onlyAsciiAp", onlyAsciiAp)

            putExtra("wifiGuideImageUrl", wifiGuideImg)
            putExtra("wifiGuidePageUrl", wifiGuidePage)
            putExtra("helpImageUrl", helpIimageUrl)
            putExtra("helpButtonText", helpButtonTxt)
            putExtra("helpButtonClickUrl", helpButtonClickUrl)
            putExtra("wifiConfigMode", wifiConfigMode)
            // Only this method sends wifiConfigModes and skipGuide; a null list is stored as a
            // null extra.
            putStringArrayListExtra("wifiConfigModes", wifiConfigModes) // 配网模式
            putExtra("confirmButtonText", confirmButtonText)
            putExtra("skipGuide", skipGuide)
            putExtra("fromBle", fromBle)
        }
        // Only a FragmentActivity gets a result callback. Any other Context starts the screen
        // without a result, so onSuccess never runs.
        if (context is FragmentActivity) {
            startActivityForResult(context, intent) { resultCode, data ->
                if (Activity.RESULT_OK == resultCode) {
                    (data?.getSerializableExtra("equip") as? Equip)?.let {
                        // Only the equipment id is passed back; configWifiEquip passes the whole
                        // Equip.
                        onSuccess?.invoke(it.id)
                    }
                }
            }
        } else {
            startActivity(intent)
        }
    }

    /**
     * 配网WiFi设备
     */
    fun configWifiEquip(
        activity: FragmentActivity,
        productId: Int,
        ssidRex: String?,
        ssidDesc: String?,
        ip: String?,
        port: Int?,
        wifiGuideImg: String?,
        wifiGuidePage: String? = null,
        helpIimageUrl: String?,
        helpButtonTxt: String?,
        helpButtonClickUrl: String?,
        guideImageUrl: String? = null,
        guideDescription: String? = null,
        showInitPageTimeSecond: Long = 0,
        useProductSign: Boolean = false,
        is3irobotics: Boolean = false,
        onlyAsciiAp: Boolean = false,
        wifiConfigMode: String? = "",
        confirmButtonText: String? = "",
        fromBle: Boolean = false,
        onSuccess: ((equip: Equip?) -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        val intent = Intent(BaseApplication.getContext(), WifiBindActivity::class.java).apply {
            // Same extras as configAndBindWifiEquip, except "wifiConfigModes" and "skipGuide" are
            // not sent.
            putExtra("isBind", false)
            putExtra("productId", productId)
            putExtra("ssidRex", ssidRex)
            putExtra("ssidDesc", ssidDesc)
            putExtra("ip", ip)
            putExtra("port", port)
            putExtra("guideImageUrl", guideImageUrl)
            putExtra("guideDescription", guideDescription)
            putExtra("showInitPageTime", showInitPageTimeSecond)
            putExtra("useProductSign", useProductSign)
            putExtra("is3irobotics", is3irobotics)
            putExtra("onlyAsciiAp", onlyAsciiAp)
            putExtra("wifiGuideImageUrl", wifiGuideImg)
            putExtra("wifiGuidePageUrl", wifiGuidePage)
            putExtra("helpImageUrl", helpIimageUrl)
            putExtra("helpButtonText", helpButtonTxt)
            putExtra("helpButtonClickUrl", helpButtonClickUrl)
            putExtra("wifiConfigMode", wifiConfigMode)
            putExtra("confirmButtonText", confirmButtonText)
            putExtra("fromBle", fromBle)
        }
        // The FragmentActivity parameter type means this path always waits for a result.
        startActivityForResult(activity, intent) { resultCode, data ->
            if (Activity.RESULT_OK == resultCode) {
                (data?.getSerializableExtra("equip") as? Equip)?.let {
                    // A RESULT_OK with no Equip calls neither onSuccess nor onFail.
                    onSuccess?.invoke(it)
                }
            } else {
                // Any code other than RESULT_OK lands here, including a user cancel.
                onFail?.invoke()
            }
        }
    }

    /**
     * 打开WiFi绑定的帮助页
     */
    fun wifiBindHelp(productId: Int) {
        // getProductById is asynchronous, so the help screen opens only after the product loads.
        ProductPresenter.getProductById(productId)
            .subscribe({
                // If decryptedWifiConfig returns null, no screen opens and nothing is logged.
                it.decryptedWifiConfig()?.let { data ->
                    val intent = Intent(BaseApplication.getContext(), WifiBindHelpActivity::class.java).apply {
                        putExtra("PARAM_IMAGE_URL", data.helpImg)
                        putExtra("PARAM_BUTTON_TEXT", data.helpBtnTxt)
                        putExtra("PARAM_BUTTON_CLICK_URL", data.helpClickUrl)
                    }
                    // The help screen is started without waiting for a result.
                    startActivity(intent)
                }
            }, {
                L.exception(it)
            })
    }

    /**
     * 绑定蓝牙设备
     *
     * @param productId 产品id
     * @param bluetoothNamePattern 蓝牙设备名称，支持正则表达示
     * @param usingNameAsSN 若代码中没找到ID，是否使用搜到的Name做为ID
     * @param showSN 设备配网成功页是否显示SN序列号
     * @param showHelp 是否显示蓝牙配置辅助页面（"添加设备"按钮）
     */
    fun bindBluetoothEquip(
        context: Context,
        productId: Int,
        bluetoothNamePattern: String,
        guideImageUrl: String? = null,
        guideAnimationName: String? = null,
        guideWebUrl: String? = null,
        guideDescription: String? = null,
        guideConfirmText: String? = null,
        usingNameAsSN: Boolean? = false,
        showSN: Boolean? = false,
        showHelp: Boolean? = false,
        is3irobotics: Boolean = false,
        onSuccess: ((equipId: String?) -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        // showHelp is passed before showSN, the reverse of this method's parameter order. These
        // positional arguments must follow buildIntent's own order.
        val intent = BluetoothBindActivity.buildIntent(
            context,
            productId,
            bluetoothNamePattern,
            guideImageUrl,
            guideAnimationName,
            guideWebUrl,
            guideDescription,
            guideConfirmText,
            usingNameAsSN,
            showHelp,
            showSN,
            is3irobotics
        )
        // Unlike configAndBindWifiEquip, this Bluetooth path reports failure through onFail when
        // the result is not RESULT_OK.
        if (context is FragmentActivity) {
            startActivityForResult(context, intent) { resultCode, data ->
                if (Activity.RESULT_OK == resultCode) {
                    (data?.getSerializableExtra("equip") as? Equip)?.let {
                        onSuccess?.invoke(it.id)
                    }
                } else {
                    onFail?.invoke()
                }
            }
        } else {
            // Without a FragmentActivity, neither onSuccess nor onFail is ever called.
            startActivity(intent)
        }
    }

    /**
     * 网络检测
     */
    fun showNetworkCheck(mProductId: Int, deviceSn: String) {
        // The product is fetched so that its name and id can go into the check page URL.
        ProductPresenter.getProductById(mProductId)
            .subscribe({
                // For example, name "Lamp", deviceSn "A1" and id 7 give host +
                // "/html/connect-test/#/?name=Lamp&sn=A1&productId=7". The id comes from the
                // loaded product, not from mProductId.
                Entry.go(
                    "${API.HELPER.getH5Host()}/html/connect-test/#/?name=${it.name}&sn=$deviceSn&productId=${it.id}"
                )
            }, {
                // A failed product load is only logged, and no page opens.
                L.exception(it)
            })
    }
}
