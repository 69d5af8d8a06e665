/*
 * Base unchecked exception for Bluetooth errors, keeping its optional message as errorMsg.
 */
package com.netease.intelligent.base.bluetooth.exception

open class BleException(val errorMsg: String? = null) : RuntimeException(errorMsg)
