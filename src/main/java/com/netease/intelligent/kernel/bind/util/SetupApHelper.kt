/*
 * Sends JSON UdpModel requests to one device address over UDP and decodes the replies. Every call
 * goes through send, which serializes the request, sends its UTF-8 bytes, and parses the reply's
 * msgContent into the requested class. send returns null when msgContent is empty or when ip or
 * port is null. getSn stores the SN in mSn, so it must run before setupNetworkByAes on the same
 * instance.
 */
package com.netease.intelligent.kernel.bind.util

import android.util.Base64

import com.google.gson.GsonBuilder
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.model.UdpGetSnResponse
import com.netease.intelligent.kernel.bind.model.UdpModel
import com.netease.intelligent.kernel.bind.model.UdpSetupApFailResponse
import com.netease.intelligent.kernel.bind.model.UdpSetupApRequest
import com.netease.intelligent.util.ciphers.Aes
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

class SetupApHelper(private val ip: String?, private val port: Int?) {

    companion object {
        private const val TAG = "UdpHelper"
        private const val VER = 1
    }

    private val mUdpHelper = UdpHelper()

    private val mGson = GsonBuilder().disableHtmlEscaping().create()

    // SN read from the device by getSn(); setupNetworkByAes keys its AES with it and emits it.
    private var mSn: String? = null

    @Throws(IOException::class)
    fun getSn(): UdpGetSnResponse? {
        val request = UdpModel(1, VER, 0, msgContent = null)
        return send(request, UdpGetSnResponse::class.java)?.also { mSn = it.cpuId }
    }

    /**
     * 加密下发Wi-Fi配置：内容以设备SN的MD5为密钥做AES加密，成功后发出设备SN
     */
    fun setupNetworkByAes(password: String?, ssid: String): Flowable<String> = Flowable.fromCallable {
        val sn = mSn ?: throw GetSnEmptyException("未获取设备SN")
        // Example: ssid "ab" encodes to "YWI="; a null password becomes "", which encodes to "".
        val ssidStr = Base64.encodeToString(ssid.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
        val pwdStr = Base64.encodeToString((password ?: "").toByteArray(charset("UTF-8")), Base64.NO_WRAP)
        // The GBK fields are null and Gson omits null fields, so only the UTF-8 pair is encrypted;
        // !! throws if Aes.md5 returns null.
        val content = Aes.aesEncrypt(mGson.toJson(UdpSetupApRequest(ssidStr, pwdStr, null, null)), Aes.md5(sn)!!)
        val fail = send(UdpModel(2, VER, 1, msgContent = content), UdpSetupApFailResponse::class.java)
        // A non-empty reply means the device reported failure, and its errNo becomes the exception
        // code; otherwise the SN is emitted.
        if (fail != null) throw SetupNetworkFailException(fail.errNo)
        sn
    }.subscribeOn(Schedulers.io())

    /**
     * 配置设备Wi-Fi
     */
    @Throws(IOException::class)
    fun setupAp(bssid: String?, ssid: String, password: String?): UdpSetupApFailResponse? {
        val ssidStr = Base64.encodeToString(ssid.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
        val pwdStr = Base64.encodeToString((password ?: "").toByteArray(charset("UTF-8")), Base64.NO_WRAP)

        // Both encodings travel in one request; for ASCII they are equal, while "中" takes three
        // bytes in UTF-8 and two in GBK.
        val ssidStrGBK = Base64.encodeToString(ssid.toByteArray(charset("GBK")), Base64.NO_WRAP)
        val pwdStrGBK = Base64.encodeToString((password ?: "").toByteArray(charset("GBK")), Base64.NO_WRAP)
        val setupApRequest = UdpSetupApRequest(ssidStr, pwdStr, ssidStrGBK, pwdStrGBK)
        val content = mGson.toJson(setupApRequest)
        val request = UdpModel(2, VER, 0, msgContent = content)
        return send(request, UdpSetupApFailResponse::class.java)
    }

    /**
     * Mac地址转换成byte数组
     * 00:00:00:00:00:00
     */
    fun toByteArray(bssid: String?) : ByteArray? {
        if (bssid == null) return null
        // Dropping trailing empty pieces tolerates a final colon; fewer than six groups throws,
        // and extra groups are ignored.
        val array = bssid.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val byteArray = ByteArray(6)
        for (i in 0..5) {
            val b = array[i]
            // Example: "aa" parses to 170, stored as the signed byte -86; non-hex text throws
            // NumberFormatException.
            byteArray[i] = b.toInt(16).toByte()
        }
        return byteArray
    }

    @Throws(IOException::class)
    fun exitSoft() {
        val request = UdpModel(3, VER, 0, msgContent = null)
        send(request, Any::class.java)
    }

    @Throws(IOException::class)
    private fun <T> send(request: UdpModel, responseClass: Class<T>): T? {
        if (ip == null || port == null) return null
        val text = mGson.toJson(request)
        L.debug(TAG, "send -> $text")
        val respData = mUdpHelper.sendAndReceive(ip, port, text.toByteArray(charset("UTF-8")))
        // NUL characters are trimmed from both ends, so zero padding in the receive buffer never
        // reaches the JSON parser.
        val respText = String(respData.data).trim('\u0000')
        L.debug(TAG, "receive -> $respText")
        val responseModel = mGson.fromJson(respText, UdpModel::class.java)
        if (responseModel.msgContent.isNullOrEmpty()) {
            return null
        }
        return mGson.fromJson(responseModel.msgContent, responseClass)
    }

}
