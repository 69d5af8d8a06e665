/*
 * Holds the Wi-Fi setup settings as a Serializable value: SSID pattern, host and port, guide and
 * help content, and modes; only showInitStatusTime and useProductSign have defaults.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class WifiConfig(
        val ssidPattern: String?,
        val ssidDesc: String?,
        val host: String?,
        val port: Int?,
        val showInitStatusTime: Long = 0,
        val useProductSign: Boolean = false,
        val wifiGuideImgAn: String?,
        val wifiGuidePage: String?,
        val helpImg: String?,
        val helpBtnTxt: String?,
        val helpClickUrl: String?,
        val confirmButtonText: String?,
        val mode: ArrayList<String>?
):Serializable
