package com.netease.intelligent.base.bluetooth.util

object HexUtil {

    /** Two hex digits per byte, e.g. [0x0A, 0xFF] gives "0aff" (or "0AFF" when not [lowerCase]). */
    @JvmStatic
    @JvmOverloads
    fun encodeHexStr(data: ByteArray, lowerCase: Boolean = true): String {
        val digits = if (lowerCase) "0123456789abcdef" else "0123456789ABCDEF"
        val sb = StringBuilder(data.size * 2)
        for (b in data) {
            sb.append(digits[(b.toInt() shr 4) and 0x0F]).append(digits[b.toInt() and 0x0F])
        }
        return sb.toString()
    }
}
