/*
 * An Rx flatMap step that ignores its input and switches to the scan-result publisher that
 * outer.activity.connectSoftApOfEquip returns.
 */
package com.netease.intelligent.kernel.bind.ui

import android.net.wifi.ScanResult
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class ConfigAndBindTuyaFlatMap(private val outer: ConfigAndBindTuyaAction) : Function<Any, Publisher<out ScanResult>> {
    override fun apply(it: Any): Publisher<out ScanResult> = outer.activity.connectSoftApOfEquip()
}
