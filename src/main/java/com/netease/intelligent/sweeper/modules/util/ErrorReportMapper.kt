/*
 * Turns an Equip into a Flowable that sends an error report of errorType for that device, for use
 * in Flowable flatMap chains.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action

import io.reactivex.BackpressureStrategy
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

class ErrorReportMapper constructor(private val errorType : String) : Function<Equip, Publisher<out ResponseWrapper<Any>>> {
    override fun apply(it : Equip) : Publisher<out ResponseWrapper<Any>> {
        // The Observable from Action is converted because a Publisher is required here; BUFFER
        // keeps every response instead of dropping any when downstream requests lag.
        return RetrofitUtil.createService(Action::class.java).errorReport(it.id, errorType).toFlowable(
                BackpressureStrategy.BUFFER)
    }
}
