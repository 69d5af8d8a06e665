/*
 * Flattens a scan result list into a Flowable that emits each ScanResult in list order; an empty
 * list completes at once.
 */
package com.netease.intelligent.kernel.bind.ui

import android.net.wifi.ScanResult
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

object SoftApScanResultsToFlowable : Function<List<ScanResult>, Publisher<out ScanResult>> {
    override fun apply(it: List<ScanResult>): Publisher<out ScanResult> {
        return Flowable.fromIterable(it)
    }
}
