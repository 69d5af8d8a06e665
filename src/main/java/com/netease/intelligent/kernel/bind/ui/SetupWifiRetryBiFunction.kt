/*
 * Decides each retry of the SN or TCP step. It logs the error, then returns the attempt count for
 * timeouts and socket or IO errors, and rethrows anything else.
 */
package com.netease.intelligent.kernel.bind.ui

import android.util.Log
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.GetSnTimeoutException
import io.reactivex.functions.BiFunction
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

//重试方法：retryWhen中串联zip，用range与Throwable同时发射，里面判断异常和异常发射次数，不满足条件执行异常，满足条件执行，异常次数
internal object SetupWifiRetryBiFunction : BiFunction<Throwable, Int, Int> {
    override fun apply(throwable: Throwable, retryCount: Int): Int {
        Log.e("WifiBindActivity", throwable.message, throwable)
        //timeout、network error进行重试，第5次仍失败则抛出超时异常，其余异常直接抛出

        val isNetworkIssue = throwable is TimeoutException || throwable is SocketException || throwable is IOException
                || throwable is ConnectException || throwable is SocketTimeoutException
        // retryCount comes from range(1, 5) in SetupWifiRetryHandler, so attempts 1 to 4 are
        // retried and a fifth network error becomes GetSnTimeoutException.
        return if (isNetworkIssue && retryCount < 5) {
            L.debug("WifiBindActivity", "get sn/try tcp connect, retry")
            retryCount
        } else if (isNetworkIssue) {
            L.debug("WifiBindActivity", "get sn/try tcp connect, fail")
            throw GetSnTimeoutException("配网失败，无法获取设备SN，UPD/TCP通信超时失败")
        } else {
            // Any other error is rethrown unchanged, which ends retryWhen and fails the stream.
            throw throwable
        }
    }
}
