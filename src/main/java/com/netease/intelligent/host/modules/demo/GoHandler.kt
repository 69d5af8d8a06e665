/*
 * Passes the received string to Entry.go unchanged each time it is invoked.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.hub.Entry

internal object GoHandler : Function1<String, Unit> {
    override fun invoke(value: String) {
        Entry.go(value)
    }
}
