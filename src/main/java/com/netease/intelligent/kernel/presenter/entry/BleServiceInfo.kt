/*
 * Serializable holder that nests AndroidBleServiceInfo for BleConfig.serviceInfo.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class BleServiceInfo(val Android: AndroidBleServiceInfo) : Serializable
