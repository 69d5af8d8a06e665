/*
 * Success callback that emits 0 to the given emitter and then completes it, so subscribers see one
 * item followed by completion.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity

import io.reactivex.ObservableEmitter

class DeleteMapSuccessCallback(private val emitter: ObservableEmitter<Int>) : (Activity) -> Unit {

    override fun invoke(it: Activity) {
        emitter.onNext(0)
        emitter.onComplete()
    }

}
