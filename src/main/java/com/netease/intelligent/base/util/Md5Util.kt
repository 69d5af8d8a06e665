/*
 * Computes the MD5 of a file's contents as a hex string. The file is read in 1 KB chunks, so it is
 * never held in memory as a whole. It returns null for a null or missing file or when reading
 * fails.
 */
package com.netease.intelligent.base.util

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

object Md5Util {

    //获取文件md5时
    fun fileMd5(file: File?): String? {
        var digest: MessageDigest? = null
        var `in`: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        if (file == null || !file.exists()) {
            UtilException(14, "PackageInfo is null", null)
            return null
        }
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            len = `in`.read(buffer)
            // read returns -1 at end of file, and each chunk of len bytes, up to 1024, is added to
            // the digest.
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = `in`.read(buffer)
            }
        } catch (e: Exception) {
            UtilException(14, "PackageInfo is null", e)
            L.exception(e)
            return null
        } finally {
            // Runs on both success and failure, and a failed close is only logged, so a digest
            // already computed is still returned.
            if (`in` != null) {
                try {
                    `in`.close()
                } catch (e: Exception) {
                    L.exception(e)
                }

            }
        }
        val d = digest!!.digest()
        // Signum 1 makes the hex positive; padding keeps leading zeros, so it is always 32 characters.
        return String.format("%032x", BigInteger(1, d))
    }

}
