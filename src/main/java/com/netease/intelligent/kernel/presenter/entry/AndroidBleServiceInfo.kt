/*
 * Holds the Android read and write identifiers for a BLE service.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class AndroidBleServiceInfo(val read: String, val write: String) : Serializable
