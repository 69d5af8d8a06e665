/*
 * Provides AES encryption and decryption in two modes, plus hex and MD5 helpers. The two-argument
 * aesEncrypt/aesDecrypt pair runs AES in ECB mode. Its key is a hex string that toByte turns into
 * bytes, and its ciphertext travels as lowercase hex through toHex; failures surface as
 * RuntimeException. The encrypt/decrypt pair runs AES in CBC mode, using the raw string bytes as
 * key and IV, and exchanges Base64 text; failures are logged and return null. The one-argument
 * overloads feed AES_KEY and AES_SALT into the CBC pair.
 */
package com.netease.intelligent.util.ciphers

import android.text.TextUtils
import android.util.Base64
import com.netease.intelligent.base.util.L
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Aes {
    const val AES_KEY =  "YOUR_AES_KEY"

    const val AES_SALT =  "YOUR_AES_SALT"

    private const val HEX = "0123456789abcdef"

    /**
     * The key is read as hex, so 32 hex characters give a 16-byte key. An empty key throws before
     * any cipher work, and cipher errors are rethrown, so callers get a hex string or an
     * exception.
     */
    fun aesEncrypt (data:String, key:String):String?
    {
        if(TextUtils.isEmpty(key)){
            throwException("The key for encrypt is empty")
        }
        try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(
                    toByte(key),
                    "AES"
                )
            )

            val encrypted = cipher.doFinal(data.toByteArray())
            return Aes.toHex(encrypted)
        }catch (e:Exception){
            throwException("Encrypt fail "+e)
        }
        return null
    }

    /**
     * Reverses the ECB aesEncrypt by parsing data as hex, decrypting it with the hex key and
     * reading the result as UTF-8. Errors, such as bad padding from a wrong key, are rethrown as
     * RuntimeException.
     */
    fun aesDecrypt (data:String, key: String):String?
    {
        var result: String? = null
        if(TextUtils.isEmpty(key)){
            throwException("The key for decrypt is empty")
        }
        try {
            val encrypted = toByte(data)
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(
                    toByte(key),
                    "AES"
                )
            )
            val original: ByteArray = cipher.doFinal(encrypted)
            return String(original, Charset.forName("UTF-8"))

        }catch (e:Exception){
            throwException("Decrypt fail "+e)
        }
        return result
    }

    /**
     * Key and IV are the UTF-8 bytes of the strings. The key must encode to an AES key length (16,
     * 24 or 32 bytes) and the IV to exactly 16 bytes, otherwise init fails and null is returned.
     */
    fun encrypt(key: String, initVector: String, value: String): String? {
        try {
            val iv = IvParameterSpec(initVector.toByteArray())
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            val encrypted = cipher.doFinal(value.toByteArray())
            // Base64.DEFAULT wraps long output and ends it with a line break.
            return Base64.encodeToString(encrypted, Base64.DEFAULT)
        } catch (ex: Throwable) {
            L.exception(ex)
            return null
        }
    }

    fun decrypt(key: String, initVector: String, encrypted: String): String? {
        try {
            val iv = IvParameterSpec(initVector.toByteArray())
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
            val original: ByteArray = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))
            return String(original, StandardCharsets.UTF_8)
        } catch (ex: Throwable) {
            L.exception(ex)
            return null
        }
    }

    /**
     * AES_SALT serves here as the CBC initialization vector.
     */
    fun aesEncrypt (input:String):String? {
        return encrypt(AES_KEY, AES_SALT, input)
    }

    fun aesDecrypt (input:String):String? {
        return decrypt(AES_KEY, AES_SALT, input)
    }

    /**
     * Reads two characters per byte, so "0aff" becomes [0x0a, -1]. A trailing odd character is
     * dropped, and a non-hex pair throws NumberFormatException.
     */
    fun toByte(hexString: String): ByteArray {
        val len = hexString.length / 2
        val result = ByteArray(len)
        for (i in 0 until len) result[i] = Integer.valueOf(
            hexString.substring(2 * i,2 * i + 2), 16
        ).toByte()
        return result
    }

    /**
     * Returns the 32-character lowercase hex of the MD5 of the UTF-8 bytes. Empty input gives "",
     * and if the digest cannot be created the input itself is returned.
     */
    fun md5(data: String): String? {
        if (TextUtils.isEmpty(data)) return ""
        try {
            val bytes = data.toByteArray()
            val digest = MessageDigest.getInstance("MD5")
            digest.update(bytes)
            val md = digest.digest()
            val strDigest = CharArray(md.size * 2)
            var k = 0
            for (i in 0..15) {
                val byte0 = md[i]
                // Masking after the unsigned shift picks the high nibble, so byte -1 gives 'f'
                // twice.
                strDigest[k++] = hexDigits[byte0.toInt() ushr 4 and 0xf]
                strDigest[k++] = hexDigits[byte0.toInt() and 0xf]
            }
            return String(strDigest)
        } catch (e: Exception) {
            return data
        }
    }
    internal var hexDigits = charArrayOf(
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'a',
        'b',
        'c',
        'd',
        'e',
        'f'
    )
    /**
     * Null gives "". Each byte becomes two lowercase hex characters, so [0x0a, -1] gives "0aff",
     * which is the inverse of toByte.
     */
    fun toHex(buf: ByteArray?): String {
        if (buf == null) return ""
        val result = StringBuffer(2 * buf.size)
        for (i in buf.indices) {
            appendHex(result, buf[i])
        }
        return result.toString()
    }

    private fun appendHex(sb: StringBuffer, b: Byte) {
        // The mask drops sign extension: byte -100 (0x9c) shifted right gives -7, and masking that
        // with 0x0f gives 9.
        sb.append(HEX[b.toInt() shr 4 and 0x0f]).append(HEX[b.toInt() and 0x0f])
    }

    private fun throwException(msg: String) {
        throw RuntimeException(msg)
    }
}
