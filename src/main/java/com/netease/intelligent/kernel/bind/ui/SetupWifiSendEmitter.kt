/*
 * Sends the Wi-Fi credentials to the device when the ambArray in SetupWifiNetworkFlow subscribes,
 * then emits the equipment SN or an error. When mIs3irobotics is set, it sends a wifi_config JSON
 * through TcpHelper to the activity's mIp and mPort and reads the SN from the reply. Otherwise it
 * calls mSetupApHelper.setupAp and reuses the SN it was given. On success, either path also stores
 * the SN in mEquipSn.
 */
package com.netease.intelligent.kernel.bind.ui

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.GetSnEmptyException
import com.netease.intelligent.kernel.bind.util.SetupNetworkFailException
import com.netease.intelligent.kernel.bind.util.TcpHelper
import com.netease.intelligent.kernel.network.API
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.StringReader

//发送ssid/pwd部分
internal class SetupWifiSendEmitter(private val flow : SetupWifiNetworkFlow, private val equipSn : String) : FlowableOnSubscribe<String> {
    override fun subscribe(it: FlowableEmitter<String>) {
        L.debug("WifiBindActivity", "send ssid/pwd")
        if (flow.activity.mIs3irobotics)
        {
            run {
                val info = JsonObject()
                info.addProperty("ssid", flow.ssid)
                info.addProperty("pwd", flow.password)
                //deviceDomain 设备
                info.addProperty("addr",
                        API.HELPER.get().replace("https://", ""))

                // The request has the shape {method: wifi_config, info: {...}}, and the reply is
                // accepted only if it echoes the same method.
                val json = JsonObject()
                json.addProperty("method", "wifi_config")
                json.add("info", info)
                val ip: String =  flow.activity.mIp
                val port: Int = flow.activity.mPort
                val message: ByteArray =  json.toString().toByteArray()
                //发送TCP/UDP数据信息
                val response =
                        TcpHelper.sendAndReceive(ip, port, message)
                // A null reply from TcpHelper is reported as SetupNetworkFailException(-1), the
                // same code used for a bad method or result.
                if (response == null) {
                    L.debug("WifiBindActivity", "send ssid/pwd fail-TCP通信失败")
                    it.onError(SetupNetworkFailException(-1))
                } else {
                    L.debug(
                            "WifiBindActivity", "send ssid/pwd response:" + String(response)
                    )
                    //配网TCP/UDP通信响应处理  2
                    val reader = JsonReader(StringReader(String(response)))
                    // Lenient mode lets the parser accept replies that are not strict JSON.
                    reader.isLenient = true
                    // 响应体中的devicename当做序列号使用
                    val json = JsonParser().parse(reader).asJsonObject
                    // A missing field or a wrong type throws here, and Flowable.create turns that
                    // into onError. The SN is read only after method and result pass their
                    // checks, so a failure reply without info reaches those checks.
                    val respMethod = json.get("method").asString
                    val respResult = json.get("result").asInt
                    val respInfo by lazy { json.get("info").asJsonObject }
                    val sn by lazy { respInfo.get("devicename").asString }
                    // Each failed check emits exactly one onError and returns, so mEquipSn is not
                    // touched on failure.
                    if (respMethod != "wifi_config") {
                        L.debug("WifiBindActivity", "send ssid/pwd fail-respMethod不等于wifi_config")
                        it.onError(SetupNetworkFailException(-1))
                    } else if (respResult != 0) {
                        L.debug("WifiBindActivity", "send ssid/pwd fail-respResult不等于0")
                        it.onError(SetupNetworkFailException(-1))
                    } else if (sn.isNullOrBlank()) {
                        L.debug("WifiBindActivity", "send ssid/pwd fail-sn is empty")
                        it.onError(GetSnEmptyException("发送ssid/pwd失败，返回设备SN为空"))
                    } else {
                        L.debug("WifiBindActivity", "send ssid/pwd sucess，SN:$sn")
                        // mEquipSn is set before onNext, so anything that reads the activity when
                        // the SN arrives already sees it.
                        flow.activity.mEquipSn = sn
                        // No onComplete follows, so this source emits one SN and stays open.
                        it.onNext(sn)
                    }

                }
            }
        }
        else
        {
            // setupAp returns its outcome directly: null means success, and otherwise errNo and
            // errMsg describe the failure.
            val response = flow.activity.mSetupApHelper.setupAp(
                    flow.activity.mWifiBssid, flow.ssid, flow.password
            )
            if (response == null) {
                L.debug("WifiBindActivity", "send ssid/pwd success")
                // This branch gets no SN from the device, so the SN passed into apply is the one
                // stored and emitted.
                flow.activity.mEquipSn = equipSn
                it.onNext(equipSn)
            } else {
                L.debug("WifiBindActivity", "send ssid/pwd fail " + response.errNo + " -> " + response.errMsg)
                it.onError(SetupNetworkFailException(response.errNo))

            }
        }
    }
}
