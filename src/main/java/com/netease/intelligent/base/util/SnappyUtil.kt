/*
 * Turns text into Base64 of its Snappy-compressed UTF-8 bytes and back again. Null or blank input
 * is returned unchanged in both directions, and an IOException from Snappy yields null.
 */
package com.netease.intelligent.base.util

import android.util.Base64
import com.jiechic.library.android.snappy.Snappy
import java.io.IOException
import java.io.UnsupportedEncodingException

/**
 * 文本压缩工具，采用 snappy 压缩文本数据。
 */
object SnappyUtil {

    fun compress(src: String?): String? {
        // Whitespace-only strings pass through as they are, so uncompress also hands them back
        // untouched.
        if (src.isNullOrBlank()) {
            return src
        }

        try {
            val srcByte = src!!.toByteArray(Charsets.UTF_8)
            val zipByte = compress(srcByte)

            // DEFAULT inserts line breaks in long output, and uncompress decodes with the same
            // flag.
            return Base64.encodeToString(zipByte, Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    fun uncompress(zipSrc: String?): String? {
        if (zipSrc.isNullOrBlank()) {
            return zipSrc
        }

        try {
            val zipByte = Base64.decode(zipSrc, Base64.DEFAULT)
            val unzipByte = uncompress(zipByte)
            // Decodes the decompressed bytes with UTF-8, the charset that compress encoded with.
            return unzipByte?.let { String(it, Charsets.UTF_8) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    @Throws(IOException::class)
    private fun compress(srcBytes: ByteArray): ByteArray {
        return Snappy.compress(srcBytes)
    }

    @Throws(IOException::class)
    private fun uncompress(bytes: ByteArray): ByteArray {
        return Snappy.uncompress(bytes)
    }

}
