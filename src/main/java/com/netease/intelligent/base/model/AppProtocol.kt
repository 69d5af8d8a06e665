/*
 * Parses a raw URI string once at construction and exposes its host, scheme and query parameters.
 * Construction fails with BaseException when the string is not a valid URI. Each accessor fills a
 * private cache field on first use. parseParam builds the query map, which param, getParam,
 * getParamExcept and hasParams all share.
 */
package com.netease.intelligent.base.model

import code.solution.base.BaseException
import com.netease.intelligent.base.util.L
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder

class AppProtocol @Throws(BaseException::class) constructor(val raw: String) {

    /**
     * Declared above init so that its null initializer runs first: Kotlin runs initializers and
     * init blocks in source order, so placing this below init would reset the parsed URI to null.
     */
    private var mUri: URI? = null

    init {
        try {
            // URI.create throws IllegalArgumentException for malformed input, such as a string
            // containing a space, so after a successful construction mUri is non-null.
            mUri = URI.create(raw)
        } catch (e: IllegalArgumentException) {
            throw BaseException(15, e.message, e)
        }
    }

    private var mHost: String? = null
    val host: String?
        get() {
            // Cached on first call. A URI with no host, such as "mailto:x", leaves mHost null, so
            // the lookup repeats on every call.
            if (mHost == null) mUri?.let {
                mHost = it.host
            }
            return mHost
        }

    private var mScheme: String? = null
    val scheme: String?
        get() {
            if (mScheme == null) mUri?.let {
                mScheme = it.scheme
            }
            return mScheme
        }

    private var mParams: Map<String, String>? = null
    val param: Map<String, String>?
        get() {
            readParams()
            return mParams
        }

    /**
     * Builds the map only once. parseParam never returns null, so mParams is set after the first
     * call.
     */
    private fun readParams(): Map<String, String>? {
        if (mParams == null) mParams = parseParam(mUri)
        return mParams
    }

    /**
     * Returns a new HashMap, so callers may change it without touching the cache. Listed keys that
     * are absent from the query have no effect.
     */
    fun getParamExcept(vararg keys: String): Map<String, String> {
        readParams()
        val map = HashMap<String, String>()
        mParams?.forEach {
            if (!keys.contains(it.key))
                map[it.key] = it.value
        }
        return map
    }

    fun getParam(name: String): String? {
        readParams()
        return mParams?.get(name)
    }

    /**
     * True only when the query yields at least one key: "?a" counts, while "?" or no query does
     * not.
     */
    fun hasParams(): Boolean {
        readParams()
        return !(mParams == null || mParams!!.size == 0)
    }

    companion object {

        private fun parseParam(uri: URI?): Map<String, String> {
            if (uri == null)
                return HashMap()

            // rawQuery keeps percent escapes, so values are decoded below. A URI with no '?' gives
            // null here.
            val rawQuery  = uri.rawQuery ?: return HashMap()
            if (rawQuery.isEmpty())
                return HashMap()

            // dropLastWhile removes trailing empty pieces, so "a=1&" becomes ["a=1"].
            val items = rawQuery.split("&").dropLastWhile { it.isEmpty() }
            val map = HashMap<String, String>()
            for (item in items) {
                // A bare key such as "c" or "c=" leaves one element and maps to an empty value.
                // "=" splits into two empty strings, and both are dropped.
                val entry = item.split("=").dropLastWhile { it.isEmpty() }
                // skip empty pairs such as the gap in "a=1&&b=2"
                if (entry.isEmpty())
                    continue

                val value = if (entry.size >= 2) {
                    try {
                        // Turns "%20" and "+" into spaces, so "hello%20w" becomes "hello w".
                        URLDecoder.decode(entry[1], "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        L.exception(e)
                        entry[1]
                    }

                } else
                    ""
                // A repeated key keeps its last value: "a=1&a=2" gives a=2.
                map[entry[0]] = value
            }
            return map
        }

        val CALLBACK = "callback"
    }

    override fun toString(): String {
        return mUri?.toString() ?: ""
    }
}
