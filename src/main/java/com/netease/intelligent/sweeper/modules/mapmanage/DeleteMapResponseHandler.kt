/*
 * Consumer for a delete response that, after a delay, sets RESULT_OK, calls notifyMapChange and
 * finishes the activity.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity

import com.netease.intelligent.base.model.ResponseWrapper

import io.reactivex.functions.Consumer

class DeleteMapResponseHandler(private val activity: MapEditActivity) : Consumer<ResponseWrapper<*>> {

    @Throws(Exception::class)
    override fun accept(t: ResponseWrapper<*>) {
        // The runnable is kept in the activity's mDeleteRunnable field rather than posted
        // anonymously.
        activity.mDeleteRunnable = Runnable {
            activity.setResult(Activity.RESULT_OK)
            activity.notifyMapChange()
            activity.finish()
        }
        // Runs 1500 ms later on mCloseIV's queue; the response content itself is not inspected.
        activity.mCloseIV.postDelayed(activity.mDeleteRunnable, 1500)
    }

}
