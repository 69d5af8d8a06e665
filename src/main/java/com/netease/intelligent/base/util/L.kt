/*
 * Forwards log calls to Logger through overloads that take either one message or a tag plus
 * varargs. The Throwable overloads turn the stack trace into text first. errorWithFormat skips
 * Logger and writes to android Log under the tag "L".
 */
package com.netease.intelligent.base.util

import android.util.Log

import code.solution.util.Logger

object L {
    private const val TAG = "L"

    fun verbose(content: String) {
        Logger.verbose(content)
    }

    fun verbose(tag: String, vararg contents: Any?) {
        Logger.verbose(tag, *contents)
    }

    fun debug(content: String) {
        Logger.debug(content)
    }

    /**
     * d and e are short aliases for debug and error.
     */
    fun d(content: String) = debug(content)

    fun debug(ex: Throwable) = Logger.debug(Log.getStackTraceString(ex))

    fun debug(tag: String, vararg contents: Any?) {
        Logger.debug(tag, *contents)
    }

    fun info(content: String) {
        Logger.info(content)
    }

    fun info(tag: String, vararg contents: Any?) {
        Logger.info(tag, *contents)
    }

    fun warn(content: String) {
        Logger.warn(content)
    }

    fun warn(tag: String, vararg contents: Any?) {
        Logger.warn(tag, *contents)
    }

    fun error(content: String) {
        Logger.error(content)
    }

    fun error(tag: String, vararg contents: Any?) {
        Logger.error(tag, *contents)
    }

    /** An error as an error line, for callers that hand errors to L.error. */
    fun error(ex: Throwable) = Logger.error(Log.getStackTraceString(ex))

    fun e(ex: Throwable) = error(ex)

    /**
     * Unlike error(ex), this passes the Throwable object itself to Logger rather than its
     * stack-trace text.
     */
    fun exception(ex: Throwable) {
        Logger.exception(ex)
    }

    fun errorWithFormat(s: String, vararg p: Any?) {
        // For example, errorWithFormat("%d items", 3) logs "3 items".
        Log.e(TAG, String.format(s, *p))
    }

}
