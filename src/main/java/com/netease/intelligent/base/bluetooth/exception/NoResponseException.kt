package com.netease.intelligent.base.bluetooth.exception

/**
 * ### 无响应异常
 */
class NoResponseException(errorMsg: String? = null) : BleException(errorMsg)
