package com.netease.intelligent.base.util

class DeviceQRCodeParser {
    var productSign: String? = null
    var info: String? = null

    fun isMatch(data: String): Boolean {
        return ("^[0-9a-zA-Z]+://[0-9a-fA-F]{12}$".toRegex().matches(data))
    }

    fun parse(data: String) {
        // Call isMatch first; without "://" in the input, array[1] throws.
        val array = data.split("://")
        productSign = array[0]
        info = array[1]
    }
}
