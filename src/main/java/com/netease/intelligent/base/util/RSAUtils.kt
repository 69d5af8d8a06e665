/*
 * Checks an RSA signature over a byte array against a public key embedded as PEM text, using
 * SHA1withRSA. The signature arrives as Base64 text bytes and is decoded before checking. Any
 * exception on the way is printed and reported as false, so callers see only valid or not valid.
 */
package com.netease.intelligent.base.util

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object RSAUtils {

    fun verify(content: ByteArray?, sign: ByteArray): Boolean {
        try {
            val kf = KeyFactory.getInstance("RSA")
            // The regex strips the BEGIN and END marker lines, and the Base64 decoder is left with
            // the key body and its line breaks.
            val keySpec = X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY.replace(Regex("-----[A-Z ]+-----"), ""), Base64.DEFAULT))
            val pubKey = kf.generatePublic(keySpec)
            val signature = Signature.getInstance("SHA1withRSA")
            signature.initVerify(pubKey)
            // A null content throws here and ends in the catch below, giving false.
            signature.update(content)
            // Malformed Base64 in sign throws and is also caught, giving false rather than an
            // error.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * PEM-formatted X.509 public key text, with markers that verify removes before decoding.
     */
    const val RSA_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\n" +
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA7PY3+PU6oodLNIwWiHkA\n" +
            "aa5cjOQooXnRN/fOReUM/NnNz+FpUkStrbvW5zFkGMUzfL6RdDcLMlJ4robAvD4W\n" +
            "GLss2N7v+WfDlB0aTTlyCX9tv3ls56NpHnVAh4uUXBH1mn7fbNsIDCOvPiYLp9z7\n" +
            "pt02NYIfoTICXwxpihHkiTU0DD0b/yLmqawbqDzYB1b1BolwOQ8bFgHp+ZgL9KiY\n" +
            "m7mTRvxOdq0SfU4/E4aH8R34ynm14+8pJehwVSyixzWKL/2qY6biLC45mLNw/zBT\n" +
            "j377qyAnc/wW+R0PV0sv4sgAagDVwq91fYrc29KsSiINYvihBGEqRSoRVyfhYNWI\n" +
            "1Yrvc91fJzkuAFHYGVnMlzRkvmgf14zMJcrtP+1hGElnl/EYnrDitpHnVC1Ze3UM\n" +
            "6oqebJYsxxPGBQeUYGE/2HaZ9yDW2KWl4DVcVb4afsuADU6hu0FyvUQIEw8OeFdA\n" +
            "KPd0w9c8gbqqJpjtfubM/BVe0ejmRhIEOpJ1YjBTo+sTeAQwOUsDKYuoszTAehcc\n" +
            "8cpbw3SogyBvjdwK0dxpHMbWU2l5pqk7mcgx/tcY8Yjne55vweizTD/h7Sosuh6R\n" +
            "WY8cqNfFo39G7p1EHbsUooIoDdAdCVBI+b8LuvxZmYyHoTpkn3WK6RgBO3SX/TA6\n" +
            "x4sSmS1Q0jb3WAkzx1TEQzkCAwEAAQ==\n" +
            "-----END PUBLIC KEY-----"
}
