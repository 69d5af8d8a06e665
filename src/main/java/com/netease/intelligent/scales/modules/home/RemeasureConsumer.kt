package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.scales.modules.bluetooth.packages.KrellTransportNotifyPackage

import io.reactivex.functions.Consumer

/**
 * Takes the notify package and deliberately ignores it.
 */
internal object RemeasureConsumer : Consumer<KrellTransportNotifyPackage> {
    override fun accept(ktnp: KrellTransportNotifyPackage) {
        // Nothing to do with the notify package; only the subscription matters.
    }
}
