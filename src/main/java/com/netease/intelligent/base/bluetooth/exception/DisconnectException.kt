package com.netease.intelligent.base.bluetooth.exception

/**
 * ### 连接断开异常
 */
class DisconnectException(errorMsg: String? = null) : BleException(errorMsg)
