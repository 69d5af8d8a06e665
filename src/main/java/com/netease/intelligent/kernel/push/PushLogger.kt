/*
 * Forwards log calls from the push library's Logger interface to the app's debug log, using this
 * class's simple name as the tag.
 */
package com.netease.intelligent.kernel.push

import com.netease.intelligent.base.util.L
import com.yy.httpproxy.util.Logger

class PushLogger : Logger {
    companion object {
        private val TAG = PushLogger::class.java.simpleName
    }
    override fun log(
        level: Int,
        message: String?,
        throwable: Throwable?
    ) {
        L.debug(TAG, String.format("level: %s, message: %s", level, message))
    }
}
