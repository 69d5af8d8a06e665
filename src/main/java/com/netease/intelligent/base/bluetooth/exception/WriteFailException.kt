/*
 * Subtype of BleException that only passes an optional message upward.
 */
package com.netease.intelligent.base.bluetooth.exception

class WriteFailException(errorMsg: String? = null) : BleException(errorMsg)
