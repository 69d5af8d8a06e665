/*
 * Maps each incoming Long tick to the publisher returned by service.remeasure() and ignores the
 * tick's value. A tick-driven stream can therefore request a remeasurement on every tick.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.scales.modules.bluetooth.KrellService
import com.netease.intelligent.scales.modules.bluetooth.packages.KrellTransportNotifyPackage

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * 重新测量
 */
internal class RemeasureTrigger(private val service: KrellService) :
    Function<Long, Publisher<out KrellTransportNotifyPackage>> {

    override fun apply(tick: Long): Publisher<out KrellTransportNotifyPackage> {
        return service.remeasure()
    }
}
