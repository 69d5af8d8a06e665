/*
 * Standalone string helpers that share no state: joining, null-aware equality, width and byte
 * counting, phone-number checks, cookie cleanup and capitalising.
 */
package com.netease.intelligent.base.util

import android.text.TextUtils

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

object StringUtils {

    /**
     * List 转 String
     * @method listToString
     */
    fun listToString(list: List<*>, sp: String): String {
        val sb = StringBuilder()
        // An empty list gives ""; [a, b, c] with "," gives "a,b,c".
        list.size.takeIf { it > 0 }?.run {
            (0 until this)
                .forEach { if (it < this - 1) sb.append(list[it]).append(sp) else sb.append(list[it]) }
        }
        return sb.toString()
    }

    // 字符串是否相同
    fun equals(strOne: String?, strTwo: String?): Boolean {
        // Two nulls count as equal; null and a non-null string do not.
        return strOne == null && strTwo == null || strOne != null && strOne == strTwo
    }

    fun stringLength(str: String): Int {
        var valueLength = 0
        // Every char index is visited, so "a中" counts 1 + 2 = 3.
        str.indices.asSequence()
            .map { str.codePointAt(it) }
            .forEach {
                // 区分汉字和英文
                if (it in 0..255) {
                    // 英文
                    valueLength++
                } else {
                    // 中文字符
                    valueLength += 2
                }
            }
        return valueLength
    }

    /**
     * 判断手机号
     * @param complete 是否严格判断 true 11位长度判断 false 1字头判断
     * @return 手机号判断
     */
    fun isMobile(str: String, complete: Boolean): Boolean {
        var isMobile = false
        // The "82" and "852" prefixes skip the pattern; with complete, "13800000000" matches,
        // otherwise "13" matches but "1" does not.
        if (str.startsWith("82") || str.startsWith("852")) {
            isMobile = true
        } else {
            if (notEmpty(str)) {
                val p = Pattern.compile(
                    if (complete)
                        "^1\\d{10}$"
                    else
                        "^1[345678]\\d{0,9}$"
                )
                val m = p.matcher(str)
                isMobile = m.matches()
            }
        }
        return isMobile
    }

    fun notEmpty(s: String?): Boolean = TextUtils.isEmpty(s).not()

    fun fixCookie(cookie: String): String {
        val result = cookie.replace(Regex("\""), "")
        // Removes every double quote, then turns each literal ";$" into " ; ".
        return result.replace(Regex(";\\$"), " ; ")
    }

    fun toUpperFirstCase(text: String): String {
        // Only lowercase ASCII letters are shifted to uppercase
        return run { text.toCharArray().also { if (it[0] in 'a'..'z') it[0] = (it[0] - 32).toChar() }.let(::String) }
    }

    fun stringLengthV2(input: String?, charSet: Charset = StandardCharsets.UTF_16): Int {
        // A null input gives 0; UTF-16 adds a two-byte byte order mark, so "ab" gives 6.
        return input?.toByteArray(charSet)?.size ?: 0
    }
}
