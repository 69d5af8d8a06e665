/*
 * Bridge adapter that serves the settings page of one bound device, given as the equip and product
 * it was built with. handle accepts nitbridge URIs with host setting and dispatches on path.
 * config returns the device's display fields, updateDeviceName renames the device through
 * TuyaManager and then stores the alias locally, and resetFactory resets it through EquipPresenter
 * and then opens home via HostApi. A branch returns false when its product check fails, and
 * results go back through the base class's call with code 0, under the callback query parameter.
 */
package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 设配相关
 */
class SettingAdapter(
    adapterType: AdapterType,
    context: Context,
    webView: JSBridgeWebView?,
    private val equip: Equip,
    private val product: Product
) : BaseBridgeAdapter(adapterType, context, webView) {

    override fun start() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }
        // A local copy lets the null check inside the reset lambda smart-cast.
        val mContext = mContext
        val callback = uri.getQueryParameter("callback")
        // One map per call; a LinkedHashMap keeps keys in insertion order. Rename and reset put
        // only isSuccess in it.
        val backValues: MutableMap<String, Any?> = LinkedHashMap()
        when (uri.path) {
            CONFIG -> {
                // Config is answered only when product.id is 15; otherwise the action is reported
                // as not handled.
                if (product.id != 15) {
                    return false
                }
                // A null bindType counts as not Wi-Fi. Wi-Fi devices get the sharing and reset
                // entries and cellSpaceIndex 3; other devices get both flags false and index 1.
                val isWifiDevice = equip.bindType != null && equip.bindType == 1
                //alias为空 显示 name, 否则显示 alias
                val alias = equip.alias
                // Example: an alias of null or "" sends name, while an alias of "Lamp" sends Lamp.
                if (alias.isNullOrEmpty()) {
                    backValues["deviceName"] = equip.name
                } else {
                    backValues["deviceName"] = equip.alias
                }
                //传产品Id
                backValues["productId"] = product.id.toString()
                //传设配Id
                backValues["equipmentId"] = equip.id
                //传产品名称
                backValues["productName"] = product.name
                //传设配sn码
                backValues["deviceSN"] = equip.sn
                //固件版本是否可用, 默认为false
                backValues["isFirmwareVersionEnabled"] = false
                //固件版本号
                backValues["firmwareVersion"] = ""
                //页面标题
                backValues["pageTitle"] = "设置"
                //是否显示"分享设备"
                backValues["isSharedDeviceEntryEnabled"] = isWifiDevice
                //是否显示"恢复出厂设置"
                backValues["isResetFactoryEnabled"] = isWifiDevice
                //展示主界面第几个cell
                backValues["cellSpaceIndex"] = if (isWifiDevice) "3" else "1"
                //点击恢复出厂设置 弹框中的描述信息
                backValues["resetAlertMessage"] =
                    "该操作将清除设备相关数据。\n" +
                    "恢复完成后，设备将与帐号解绑，并进入等待快捷配网状态。" +
                    "如需继续使用，请重新添加设备"
                call(callback, 0, backValues, flutterResult)
            }

            UPDATE_DEVICE_NAME -> {
                // A missing name becomes an empty string and is still passed to the rename.
                val deviceName = uri.getQueryParameter("name") ?: ""
                if (product.vender != 1) {
                    return false
                }
                // On success the equip's alias is overwritten in place, so a later config call on
                // this adapter reports the new name. The callback is sent right after the local
                // update is subscribed, not from its consumers.
                TuyaManager.renameDevice(equip.sn, deviceName, {
                    //修改成功, 更新equip的alias字段
                    EquipPresenter.get(product.id).updateEquipLocal(equip.apply { alias = deviceName })
                        .subscribe(DeviceNameSuccessConsumer, DeviceNameErrorConsumer)
                    backValues["isSuccess"] = true
                    call(callback, 0, backValues, flutterResult)
                }) { _, _ ->
                    backValues["isSuccess"] = false
                    call(callback, 0, backValues, flutterResult)
                }
            }

            RESET_FACTORY -> {
                if (product.vender != 1) {
                    return false
                }
                // The reset runs on the io scheduler and its result is observed on the main
                // thread, where the callback and the home navigation happen.
                EquipPresenter.get(product.id).resetEquip(equip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            backValues["isSuccess"] = true
                            call(callback, 0, backValues, flutterResult)
                            // Navigation follows the callback and is skipped when there is no
                            // context.
                            if (mContext != null) {
                                Hub.api(HostApi::class).showHome(mContext)
                            }
                        },
                        {
                            backValues["isSuccess"] = false
                            call(callback, 0, backValues, flutterResult)
                        }
                    )
            }

            else -> return false
        }
        return true
    }

    /**
     * The http.proxyHost system property, or "" when it is unset or empty.
     */
    private val defaultHost: String
        get() {
            val host = System.getProperty("http.proxyHost")
            return if (host.isNullOrEmpty()) "" else host
        }

    /**
     * Reads http.proxyPort as an integer; a missing, unparsable or -1 value yields an empty
     * string. For example, "8080" gives 8080 and "abc" gives "".
     */
    private val defaultPort: String
        get() {
            var port = -1
            TextUtils.isEmpty(defaultHost)
            try {
                port = (System.getProperty("http.proxyPort") ?: "-1").toInt()
            } catch (e: NumberFormatException) {
            }
            return if (port == -1) "" else port.toString()
        }

    override fun close() {
    }

    override fun getHost(): String {
        return HOST
    }

    /**
     * HOST must equal the URI host checked in handle; the path constants match uri.path exactly.
     */
    companion object {
        private const val HOST = "setting"
        const val CONFIG = "/config"

        //恢复出厂设置
        const val RESET_FACTORY = "/resetFactory"

        //更新设备名称
        const val UPDATE_DEVICE_NAME = "/updateDeviceName"
    }
}
