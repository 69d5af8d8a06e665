/*
 * Starts the OTA check: it reads the manager's focused equip on the io scheduler and hands it to
 * OtaInfoConsumer on the main thread, logging any error.
 */
package com.netease.intelligent.sweeper.modules.util

import android.content.Context

import com.netease.intelligent.base.util.L

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SweeperOtaUtil {
    fun getOtaInfo(context: Context) {
        SweeperManager.get()
                .focusEquip
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OtaInfoConsumer(context), OtaErrorHandler(L))
    }
}
