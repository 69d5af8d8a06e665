/*
 * Fetches and updates account data through API.ACTION or an image upload. Responses are unwrapped
 * with the handleAnyResponse helpers, and results come back as Flowables that buffer under
 * backpressure.
 */
package com.netease.intelligent.kernel.presenter

import android.net.Uri
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.auth.user.UserInfo
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.util.UploadUtil
import com.netease.intelligent.base.model.NullResponseException
import io.reactivex.BackpressureStrategy.BUFFER
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

object AccountPresenter {

    fun getAccountInfo(): Flowable<UserInfo> {
        val observable = API.ACTION.getAccountInfo()
                .subscribeOn(Schedulers.io())
        return observable.handleAnyResponse()
                .toFlowable(BUFFER)
    }

    /**
     * 上传头像，返回头像地址
     */
    fun updateAccountAvatar(imageUri: Uri): Flowable<String> {
        // The upload endpoint uses the same base URL that RetrofitUtil gives Retrofit.
        val url = API.HELPER.get() + "/ai-app/account/uploadThumb"
        return UploadUtil.upload(imageUri, url, "file")
                .handleAnyResponse()
                .map {
                    // A reply without a url fails the stream with NullResponseException instead of
                    // emitting null.
                    it.url ?: throw NullResponseException()
                }
                .toFlowable(BUFFER)
    }

    fun updateAccountInfo(userInfo: UserInfo): Flowable<UserInfo> {
        val observable = API.ACTION
                .updateAccountInfo(userInfo.nickname, userInfo.sex, userInfo.birthday)
                .subscribeOn(Schedulers.io())
        // The reply's content is dropped, and on success the stream emits the same userInfo that
        // was sent, so callers get back the values they submitted.
        return observable
                .handleAnyResponseWithoutMap()
                .map { userInfo }
                .toFlowable(BUFFER)
    }
}
