/*
 * Converts the request to a map, calls the Action service's appver endpoint and delivers results
 * on the Android main thread, so subscribers can update views directly.
 */
package com.netease.intelligent.host.modules.update

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.kernel.network.API
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object UpdateService {

    fun check(request: UpdateCheckRequest): Observable<ResponseWrapper<UpdateCheckResponse>> {
        return API.createService(Action::class.java)
            .appver(request.toMap())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
