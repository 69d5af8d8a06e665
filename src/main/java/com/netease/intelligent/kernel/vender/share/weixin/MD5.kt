package com.netease.intelligent.kernel.vender.share.weixin

import java.security.MessageDigest

object MD5 {
    /** Lower-case hex MD5 of the bytes, two digits a byte. */
    @JvmStatic
    fun getMessageDigest(buffer: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(buffer).joinToString("") { "%02x".format(it) }
}
