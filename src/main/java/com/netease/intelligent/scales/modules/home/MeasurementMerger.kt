/*
 * Rx zip combiner that folds the three BIA measurement response packets into one transport object.
 * Each packet's measurement, when present, is merged into the result in the order one, two, three,
 * and any packet whose measurement is null is skipped.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseOne
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseThree
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseTwo
import com.netease.intelligent.scales.util.merge
import io.reactivex.functions.Function3

object MeasurementMerger : Function3<BIAMeasurementResponseOne, BIAMeasurementResponseTwo, BIAMeasurementResponseThree, BIAMeasurementTransportObject> {

    override fun apply(
        p1: BIAMeasurementResponseOne,
        p2: BIAMeasurementResponseTwo,
        p3: BIAMeasurementResponseThree
    ): BIAMeasurementTransportObject {
        // A new object is created on each call, so separate zipped emissions do not share a
        // result.
        val one = BIAMeasurementTransportObject()
        p1.measurement?.also {
            one.merge(it)
        }
        p2.measurement?.also {
            one.merge(it)
        }
        p3.measurement?.also {
            one.merge(it)
        }
        return one
    }

}
