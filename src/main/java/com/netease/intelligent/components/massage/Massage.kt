/*
 * Component descriptor returning the name Massage and a MassageLife class path as its life string.
 */
package com.netease.intelligent.components.massage

import com.netease.intelligent.components.Component

class Massage : Component() {
    override fun life(): String {
        return "com.netease.intelligent.massage.api.MassageLife"
    }

    override fun name(): String {
        return "Massage"
    }
}
