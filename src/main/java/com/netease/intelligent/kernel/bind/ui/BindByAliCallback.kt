/*
 * Reduces an Aliyun IoT API reply for a bind request to success or failure. Only a non-null
 * response with code 200 counts as success.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

/**
 * The parameter order is onFailed first, then onSuccess, the reverse of AliLoginCallback.
 */
class BindByAliCallback(private val onFailed: () -> Unit, private val onSuccess: () -> Unit) : IoTCallback {
    override fun onFailure(request: IoTRequest?, e: Exception?) {
        onFailed()
    }

    override fun onResponse(req: IoTRequest?, rsp: IoTResponse?) {
        if (rsp != null && rsp.code == 200) {
            //bind success
            onSuccess()
        } else {
            // A null response or any code other than 200, such as 401, goes here just as a
            // transport failure does.
            onFailed()
        }
    }
}
