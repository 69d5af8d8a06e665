/*
 * Rx filter predicate that lets through only merged measurements whose userId equals 0L.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import io.reactivex.functions.Predicate

object ZeroUserIdPredicate : Predicate<BIAMeasurementTransportObject> {

    override fun test(it: BIAMeasurementTransportObject): Boolean {
        // Any nonzero userId, negative values included, makes this return false.
        return it.userId == 0L
    }

}
