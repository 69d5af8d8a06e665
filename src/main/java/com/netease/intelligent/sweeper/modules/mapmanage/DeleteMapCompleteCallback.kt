/*
 * Callback that takes an Activity and completes the given emitter without emitting any value.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity

import io.reactivex.ObservableEmitter

class DeleteMapCompleteCallback(private val emitter: ObservableEmitter<Int>) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        emitter.onComplete()
    }

}
