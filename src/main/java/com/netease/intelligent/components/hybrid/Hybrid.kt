/*
 * Component descriptor returning the name Hybrid and a HybridLife class path as its life string.
 */
package com.netease.intelligent.components.hybrid

import com.netease.intelligent.components.Component

class Hybrid : Component() {
    override fun life(): String {
        return "com.netease.intelligent.hybrid.api.HybridLife"
    }

    override fun name(): String {
        return "Hybrid"
    }
}
