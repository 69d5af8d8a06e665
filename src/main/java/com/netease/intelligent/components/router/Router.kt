/*
 * Overrides Component's life() and name(), returning fixed strings for the Router component.
 */
package com.netease.intelligent.components.router

import com.netease.intelligent.components.Component

/**
 * Router
 */
class Router : Component() {
    override fun life(): String = "com.netease.intelligent.router.api.RouterLife"

    override fun name(): String = "Router"
}
