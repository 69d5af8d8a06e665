/*
 * Error number and message returned when an AP setup attempt fails.
 */
package com.netease.intelligent.kernel.bind.model

class UdpSetupApFailResponse(
    var errNo: Int,
    var errMsg: String,
)
