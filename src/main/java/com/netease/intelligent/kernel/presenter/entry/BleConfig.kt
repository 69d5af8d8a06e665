/*
 * Serializable BLE settings with a required name pattern and guide web URL. The text, flags,
 * service info, MAC and product credentials are optional and default to null or false.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class BleConfig(
    val namePattern: String,
    val guideWebUrl: String,
    val confirmText: String? = null,
    val usingNameAsDN: Boolean? = false,
    val showDN: Boolean? = false,
    val serviceInfo: BleServiceInfo? = null,
    val mac: String? = null,
    val authRand: String? = null,
    val productKey: String? = null,
    val productSecret: String? = null,
) : Serializable
