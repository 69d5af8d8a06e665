/*
 * Fans push messages out to subscribers: CustomPushCallback feeds processor, flowAll exposes every
 * message, and flowMsgType keeps one type and subtype and decodes its payload with Gson.
 */
package com.netease.intelligent.kernel.push

import com.netease.intelligent.base.util.GsonUtil
import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

object Push {

    /**
     * toSerialized lets onNext be called from several threads; PublishProcessor replays nothing,
     * so subscribers see only later messages.
     */
    val processor: FlowableProcessor<PushGenericMessage> = PublishProcessor.create<PushGenericMessage>().toSerialized()

    fun flowAll(): Flowable<PushGenericMessage> {
        return processor.share()
    }

    fun <T> flowMsgType(type: Int, subType: Int, clazz: Class<T>): Flowable<T> {
         return processor.share()
                 .filter({ p -> p.type == type })
                 .filter({ v -> v.subtype == subType})
                 .flatMap { m ->
                     val v: T? = try { GsonUtil.gson.fromJson(m.payload, clazz) } catch (e: Exception) { null }
                     // A payload that throws or decodes to null is dropped instead of ending the
                     // stream.
                     if (v == null) Flowable.empty<T>() else Flowable.just(v)
                 }
    }
}
