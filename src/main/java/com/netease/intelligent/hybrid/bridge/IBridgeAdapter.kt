/*
 * Contract for a bridge adapter tied to a host name, with start and close lifecycle calls. handle
 * takes an action string and returns a Boolean, and call sends a result code back.
 */
package com.netease.intelligent.hybrid.bridge

import androidx.annotation.Keep

import io.flutter.plugin.common.MethodChannel

@Keep
interface IBridgeAdapter {
    fun getHost(): String
    fun start()
    fun close()
    fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean
    fun call(function: String?, code: Int, result: Any? = null, flutterResult: MethodChannel.Result? = null)
    fun createCallBackParam(function: String?, code: Int, result: Any?): String
}
