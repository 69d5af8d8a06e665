/*
 * Decides, for each status-check error paired with an attempt number, whether to allow another try
 * or to end the chain with an exception. Offline, socket and I/O errors are retried; anything else
 * is rethrown at once.
 */
package com.netease.intelligent.kernel.bind.ui

import android.util.Log

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.EquipNotOnlineExption

import io.reactivex.functions.BiFunction

import java.io.IOException
import java.net.SocketException

object EquipStatusRetryCounter : BiFunction<Throwable, Int, Int> {

    override fun apply(t1: Throwable, t2: Int): Int {
        Log.e("WifiBindActivity", t1.message, t1)
        // With attempt numbers from 1, attempts 1 to 11 return the number, which asks for another
        // try; at attempt 12 a retryable error becomes EquipNotOnlineExption instead.
        if ((t1 is EquipNotOnlineExption || t1 is SocketException || t1 is IOException) && t2 < 12) {
            //尝试12次
            L.debug("WifiBindActivity", "get equipStatus retry， curTimes:$t2")
            return t2
        } else if (t1 is EquipNotOnlineExption || t1 is SocketException || t1 is IOException) {
            L.debug("WifiBindActivity", "get equipStatus fail")
            throw EquipNotOnlineExption("配网失败，设备未上线")
        } else {
            L.debug("WifiBindActivity", "get equipStatus fail")
            throw t1
        }
    }
}
