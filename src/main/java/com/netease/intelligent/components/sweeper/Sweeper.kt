/*
 * Overrides Component's life() and name(), returning fixed strings for the Sweeper component.
 */
package com.netease.intelligent.components.sweeper

import com.netease.intelligent.components.Component

/**
 * 扫地机组件入口
 */
class Sweeper : Component() {
    override fun life(): String = "com.netease.intelligent.sweeper.api.SweeperLife"

    override fun name(): String = "Sweeper"
}
