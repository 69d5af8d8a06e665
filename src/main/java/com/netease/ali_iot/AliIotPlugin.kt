/*
 * Connects a Flutter method channel named "ali_iot" to the Aliyun IoT API client, and handles only
 * the "request" method. The call's arguments are built into an HTTPS request that uses iotAuth,
 * and the request is sent at once if a session exists. With no session, an auth-code login with
 * pid runs first. If that login fails, the plugin logs out and tries one more login before it
 * reports an error. Responses reach Dart as a string, and send failures arrive as errors with code
 * "-1". onAttachedToEngine must run before calls arrive, and onDetachedFromEngine removes the
 * handler.
 */
package com.netease.ali_iot

import androidx.annotation.NonNull

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** AliIotPlugin */
class AliIotPlugin : FlutterPlugin, MethodCallHandler {

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel

    /**
     * Built from the factory on the first send only, then reused for every later request.
     */
    private val ioTAPIClient: IoTAPIClient by lazy {
        val factory = IoTAPIClientFactory()
        factory.client
    }

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ali_iot")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == "request") {
            val arguments = call.arguments as HashMap<String, Any>
            // Each value goes through toString(), so a missing key becomes the string "null"
            // instead of raising an error.
            val pid = arguments["pid"].toString()
            val url = arguments["url"].toString()
            val version = arguments["version"].toString()
            // Expected to be JSON object text, which strToMap turns into the request parameter
            // map.
            val params = arguments["params"].toString()
            val request = IoTRequestBuilder()
                    .setScheme(Scheme.HTTPS)       // HTTPS
                    .setPath(url)
                    .setApiVersion(version)
                    .setParams(strToMap(params))   //请求参数
                    .setAuthType("iotAuth")        //请求鉴权类型 iotAuth为Iot平台鉴权
                    .build()
            // The request is built before the login check, so both branches send the same object.
            if (LoginBusiness.isLogin()) {
                sendAliRequest(request, result)
            } else {
                // needRetry true allows one logout and relogin round after a failed login.
                login(pid, result, true) {
                    sendAliRequest(request, result)
                }
            }

        } else {
            result.notImplemented()
        }
    }

    /**
     * With needRetry true a failure goes to logout, which logs in again with false. With false the
     * failure code and message go to Dart. So a single call makes at most two login attempts.
     */
    private fun login(pid: String, result: Result, needRetry: Boolean, onSuccess: () -> Unit) {
        LoginBusiness.authCodeLogin(pid, object : ILoginCallback {
            override fun onLoginSuccess() {
                onSuccess()
            }

            override fun onLoginFailed(code: Int, message: String?) {
                if (needRetry) {
                    logout(pid, result, onSuccess)
                } else {
                    result.error(code.toString(), message, null)
                }
            }

        })
    }

    /**
     * Both logout outcomes lead to the second login, so a failed logout does not end the call.
     */
    private fun logout(pid: String, result: Result, onSuccess: () -> Unit) {
        LoginBusiness.logout(object : ILogoutCallback {
            override fun onLogoutSuccess() {
                login(pid, result, false, onSuccess)
            }

            override fun onLogoutFailed(code: Int, message: String?) {
                login(pid, result, false, onSuccess)
            }
        })
    }

    /**
     * Invalid JSON yields an empty map. Objects in arrays become maps and other elements stay as
     * they are. Example: {"a":1,"b":[{"c":2}],"d":[3]} becomes a=1, b=[{c=2}], d=[3].
     */
    private fun strToMap(jsonStr: String): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        try {
            val jsonObject = JSONObject(jsonStr)
            for (k in jsonObject.keys()) {
                // Nested objects at the top level are not converted: {"a":{"b":1}} stores a as a
                // JSONObject, not as a map.
                val value = jsonObject.get(k)
                if (value is JSONArray) {
                    val e = mutableListOf<Any?>()
                    for (index in 0 until value.length()) {
                        val item = value.get(index)
                        e.add(if (item is JSONObject) strToMap(item.toString()) else item)
                    }
                    map[k] = e
                } else {
                    map[k] = value
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    private fun sendAliRequest(request: IoTRequest, result: Result) {
        ioTAPIClient.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest?, ex: Exception?) {
                // The exception is passed as the error details along with its message.
                result.error("-1", ex?.message, ex)
            }

            override fun onResponse(ioTRequest: IoTRequest?, rsp: IoTResponse?) {
                if (rsp != null) {
                    // The raw bytes are decoded as UTF-8 and returned as one string, without JSON
                    // parsing.
                    result.success(String(rsp.rawData))
                } else {
                    val exception = Exception("IoTResponse is Null")
                    result.error("-1", exception.message, exception)
                }
            }
        })
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // After this, calls on the channel no longer reach the plugin until the next attach sets a
        // new channel.
        channel.setMethodCallHandler(null)
    }
}
