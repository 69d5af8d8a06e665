package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import android.util.Log
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.util.ciphers.Aes
import io.flutter.plugin.common.MethodChannel

class CommonCryptoAdapter(adapterType: AdapterType, context: Context, webView: JSBridgeWebView?) :
    BaseBridgeAdapter(adapterType, context, webView) {

    companion object {
        const val HOST = "CommonCrypto"

        const val AES_ENTRIPT = "/aesEncrypt"
        const val AES_DESTRIPT = "/aesDecrypt"

        const val AES_KEY = "YOUR_AES_KEY"
        const val AES_SALT = "YOUR_AES_SALT"

        private const val TAG = "CommonCryptoAdapter"
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }
        // A missing callback becomes an empty string, which is still passed to call.
        val callback = uri.getQueryParameter("callback") ?: ""
        val input = uri.getQueryParameter("input") ?: ""
        // A missing or empty input gets -2 before the path is checked, so an unknown path without
        // input also gets -2.
        if (input.isEmpty()) {
            call(callback, -2, null, flutterResult)
            return true
        }
        // Aes may return null here; that null is still sent with code 0, as output mapped to null.
        val output: Any? = when (uri.path) {
            AES_ENTRIPT -> aesEncrypt(input)
            AES_DESTRIPT -> aesDecrypt(input)
            else -> {
                call(callback, -2, null, flutterResult)
                return true
            }
        }
        // Only exceptions thrown by call are caught and logged here; an exception from Aes in the
        // when above leaves handle uncaught.
        try {
            call(callback, 0, mapOf("output" to output), flutterResult)
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
        return true
    }

    override fun start() {
    }

    override fun getHost(): String {
        return HOST
    }


    fun aesEncrypt(input: String): String? {
        return Aes.aesEncrypt(input)
    }


    fun aesDecrypt(input: String): String? {
        return Aes.aesDecrypt(input)
    }

    override fun close() {
    }
}
