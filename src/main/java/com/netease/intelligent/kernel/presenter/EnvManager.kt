/*
 * Keeps one LiveData of environment readings per family and room pair, fed by the initial fetch in
 * getEnvInfo and by push messages. getEnvInfo posts each fetched entry and then starts the push
 * listener, which replaces any earlier subscription; close stops it. getLd gives observers the
 * same LiveData that posts go to, creating it when missing.
 */
package com.netease.intelligent.kernel.presenter

import androidx.lifecycle.MutableLiveData
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.PushType
import com.netease.intelligent.kernel.store.entry.EnvInfo
import com.netease.intelligent.kernel.store.entry.FamilyEnv
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object EnvManager {
    private var envPushDisposable: Disposable? = null
    /**
     * Keys are "familyId-roomId", for example family 7 and room 3 give "7-3".
     */
    private val ldMap = LinkedHashMap<String, MutableLiveData<EnvInfo>>()

    fun close() {
        envPushDisposable?.dispose()
    }

    fun listenEnvChange() {
        // Disposing first leaves only one push subscription, even though getEnvInfo calls this on
        // every emission.
        envPushDisposable?.dispose()
        envPushDisposable = Push.flowMsgType(PushType.Type_Env.value, PushType.Type_Common.value, EnvInfo::class.java)
            .subscribeOn(Schedulers.newThread())
            .subscribe({ env -> postEnvInfo(env) }, L::exception)
    }

    @Synchronized
    internal fun postEnvInfo(env: EnvInfo) {
        val key = "${env.familyId}-${env.roomId}"
        if (ldMap.containsKey(key)) {
            ldMap[key]?.postValue(env)
        } else {
            val ld = MutableLiveData<EnvInfo>()
            // postValue is needed because pushes arrive on a new background thread, not the main
            // thread.
            ld.postValue(env)
            ldMap[key] = ld
        }
    }

    @Synchronized
    fun getLd(env: EnvInfo): MutableLiveData<EnvInfo> {
        val key = "${env.familyId}-${env.roomId}"
        // Observers that register before any data arrives get the LiveData that later posts will
        // fill.
        ldMap[key]?.let { return it }
        val ld = MutableLiveData<EnvInfo>()
        ldMap[key] = ld
        return ld
    }

    fun getEnvInfo(familyId: Long): Observable<FamilyEnv> {
        return API.ACTION.getEnvInfo(familyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .handleAnyResponse()
            .doOnNext { familyEnv ->
                familyEnv.list?.forEach { familyEnv.familyId.let { id -> it.familyId = id } }
                // The line above stamps this family's id on each entry, so the keys built in
                // postEnvInfo use the right family.
                familyEnv.list?.forEach { envInfo -> postEnvInfo(envInfo) }
            }
            .doOnNext {
                // Runs on the main thread after each FamilyEnv, restarting the push listener each
                // time.
                listenEnvChange()
            }
    }
}
