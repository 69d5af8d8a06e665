/*
 * Component descriptor returning the name Host and a HostLife class path as its life string.
 */
package com.netease.intelligent.components.host

import com.netease.intelligent.components.Component

class Host : Component() {
    override fun life(): String {
        return "com.netease.intelligent.host.api.HostLife"
    }

    override fun name(): String {
        return "Host"
    }
}
