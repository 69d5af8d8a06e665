/*
 * Handles the token lookup result. A non-null token goes through the owner's login check and then
 * LoginCheckedAction, and that chain's bind callbacks decide success. Every failure here emits
 * SetupNetworkFailException(-1).
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner
import com.aliyun.alink.business.devicecenter.base.DCErrorCode
import com.netease.intelligent.kernel.bind.util.SetupNetworkFailException
import io.reactivex.FlowableEmitter

internal class TokenGetListener(
    val parent: TokenSubscriber,
    val emitter: FlowableEmitter<DeviceInfo>
) : IOnTokenGetListerner {

    override fun onSuccess(result: GetTokenResult?) {
        if (result != null) {
            // A failed login check and a later bind failure both end the stream with the same -1
            // error, so downstream cannot tell them apart.
            parent.parent.parent.parent.checkAliLogin(LoginCheckedAction(this, result), { emitter.onError(SetupNetworkFailException(-1)) })
        } else {
            emitter.onError(SetupNetworkFailException(-1))
        }
    }

    /**
     * The SDK error code is dropped here.
     */
    override fun onFail(errorCode: DCErrorCode?) {
        emitter.onError(SetupNetworkFailException(-1))
    }

}
