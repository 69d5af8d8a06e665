/*
 * Turns Android broadcasts that match the given actions or filter into a Flowable of Intents. A
 * BroadcastReceiver pushes each Intent it receives into a PublishProcessor.
 */
package com.netease.intelligent.kernel.bind.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

object RxBroadcastReceiver {

    fun create(context: Context, vararg filterAction: String): Flowable<Intent> {
        val intentFilter = IntentFilter()
        filterAction.forEach {
            intentFilter.addAction(it)
        }
        return create(context, intentFilter)
    }

    fun create(context: Context, intentFilter: IntentFilter): Flowable<Intent> {
        return PublishProcessor.create<Intent>().let {
            val flowable = it as Flowable<Intent>
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent) {
                    it.onNext(intent)
                }
            }
            // share() keeps one upstream subscription for all subscribers, so the receiver is
            // registered at the first subscription and unregistered in doFinally when the last one
            // cancels; Intents sent while no one is subscribed are dropped.
            return@let flowable.doOnSubscribe {
                context.registerReceiver(receiver, intentFilter)
            }.doFinally {
                context.unregisterReceiver(receiver)
            }.share()
        }
    }

}
