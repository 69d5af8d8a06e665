/*
 * Supplies an IoTAPIClient by building a new IoTAPIClientFactory on each call and returning its
 * client.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory

object IoTApiClientProvider : () -> IoTAPIClient {
    override fun invoke(): IoTAPIClient {
        return IoTAPIClientFactory().client
    }
}
