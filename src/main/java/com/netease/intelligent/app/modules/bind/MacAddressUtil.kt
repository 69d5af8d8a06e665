/*
 * Turns a hex id into colon-separated uppercase pairs, for example "a1b2c3" into "A1:B2:C3".
 */
package com.netease.intelligent.app.modules.bind

object MacAddressUtil {
    /**
     * 每两个字符之间插入冒号，并转为大写
     */
    fun id2MacAddress(macAddressId: String): String {
        val sb = StringBuilder()
        // An odd trailing character is dropped ("abc" becomes "AB"), and an empty input returns
        // "".
        for (i in 0 until macAddressId.length - 1 step 2) {
            sb.append(macAddressId[i])
                    .append(macAddressId[i + 1])
                    .append(":")
        }

        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.lastIndex)
        }

        return sb.toString().uppercase()
    }
}
