/*
 * Converts signed bytes to their unsigned values, so -1 becomes 255, and parses hex text into
 * bytes.
 */
package com.netease.intelligent.base.util

object ByteUtil {

    fun byte2UnsignedInt(data: Byte): Int {
        return data.toInt() and 0xff
    }

    fun byte2UnsignedLong(data: Byte): Long {
        return data.toLong() and 0xffL
    }

    fun hexStringToBytes(hexString: String): ByteArray {
        if (hexString.isBlank()) {
            return byteArrayOf()
        }
        val hex = if (hexString.startsWith("0x", ignoreCase = true)) {
            hexString.replaceFirst("0x", "", ignoreCase = true)
        } else hexString
        // Each pair of digits fills one byte, so an odd final digit is dropped; "1Aff" gives 26
        // and -1, and any bad pair returns an empty array.
        val result = ByteArray(hex.length / 2)
        repeat(hex.length / 2) {
            val str = hex.substring(2 * it, 2 * it + 2)
            try {
                result[it] = Integer.parseInt(str, 16).toByte()
            } catch (e: NumberFormatException) {
                return byteArrayOf()
            }
        }
        return result
    }
}
