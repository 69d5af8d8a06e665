/*
 * Keeps a list of loading tips and returns a random one. getLoadingTips fetches the list from the
 * Action service on an IO thread and delivers it on the main thread. It keeps the list in memory
 * and saves it as JSON in SharedPreferences under LOADING_INFO_LIST. getLoadingTip uses the memory
 * copy and falls back to the saved copy when memory is null or empty. This fallback covers calls
 * made before the fetch finishes or after onDestroy.
 */
package com.netease.intelligent.sweeper.modules.util

import android.text.TextUtils

import code.solution.base.BaseActivity

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.LoadingInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Random

/**
 * a utils to load and cache loading tips
 * */
object LoadingTipsUtil {
    /**
     * Stays null until a fetch or a restore from preferences sets it, and onDestroy sets it back
     * to null.
     */
    private var mLoadingTips: Array<String>? = null

    fun getLoadingTips(baseActivity: BaseActivity) {
        RetrofitUtil.createService(Action::class.java)
            .getLoadingTips().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .handleAnyResponse {
                true
            }
            .subscribe(
                Consumer { loadingInfo: LoadingInfo ->
                    mLoadingTips = loadingInfo.tips
                    // A null or empty result is still kept in memory but is not saved, so an
                    // earlier saved list survives and getLoadingTip restores it.
                    if (!mLoadingTips.isNullOrEmpty()) {
                        SharedPrefsManager.getInstance(baseActivity)
                            .setString("LOADING_INFO_LIST", GsonUtil.gson.toJson(mLoadingTips))

                    }
                },
                Consumer { throwable: Throwable ->
                    L.exception(throwable)
                })
    }

    fun getLoadingTip(baseActivity: BaseActivity): String? {
        if (mLoadingTips.isNullOrEmpty()) {
            val spString = SharedPrefsManager.getInstance(baseActivity).getString(
                "LOADING_INFO_LIST"
            )
            try {
                // An empty preference value skips parsing. Malformed JSON is only logged, which
                // leaves the tips null and makes the method return null.
                if (!TextUtils.isEmpty(spString)) {
                    mLoadingTips = GsonUtil.gson.fromJson(
                        spString,
                        object : TypeToken<Array<String>>() {}.type
                    )
                }
            } catch (e: Exception) {
                L.exception(e)
            }
        }
        return if (!mLoadingTips.isNullOrEmpty()) {
            val random = Random()
            // nextInt(size) picks an index uniformly from 0 to size - 1, so a list of 3 tips
            // yields index 0, 1 or 2.
            mLoadingTips!![random.nextInt(mLoadingTips!!.size)]
        } else null
    }

    /**
     * Clears only the memory copy; the saved preference stays, and the next getLoadingTip restores
     * from it.
     */
    fun onDestroy() {
        mLoadingTips = null
    }
}
