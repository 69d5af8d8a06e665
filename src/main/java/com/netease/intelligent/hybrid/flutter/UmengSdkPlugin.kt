/*
 * Each plugin instance registers itself on its engine's channel when attached and removes itself
 * when detached. The context lives in the companion object, so every instance shares it, and calls
 * fail until setContext has supplied one.
 */
package com.netease.intelligent.hybrid.flutter

import android.content.Context
import com.umeng.analytics.MobclickAgent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Analytics for the Flutter pages: Dart's "umeng_sdk" channel calls onEvent(event, map?), counted
 * with the container activity set through setContext.
 */
class UmengSdkPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // One channel per attached engine, with this plugin as its handler.
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops Dart calls from reaching a detached plugin.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Read once, so the null check and the analytics call use the same value even if
        // setContext runs in between.
        val ctx = context
        when (call.method) {
            "onEvent" -> {
                val event = call.argument<String>("event")
                // A missing context, or an event that is null or empty, answers error code -2 and
                // counts nothing.
                if (ctx == null || event.isNullOrEmpty()) {
                    result.error("-2", "no context or event", null)
                    return
                }
                val map = call.argument<Map<String, Any>>("map")
                // Without a map a plain event is counted; with a map, its entries are sent along
                // with the event.
                if (map == null) MobclickAgent.onEvent(ctx, event) else MobclickAgent.onEventObject(ctx, event, map)
                // Dart receives null on success.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        private const val CHANNEL = "umeng_sdk"
        /**
         * Static: it holds the last context set until setContext(null) is called.
         */
        private var context: Context? = null

        @JvmStatic
        fun setContext(context: Context?) {
            this.context = context
        }
    }
}
