/*
 * Overrides Component's life() and name(), returning fixed strings for the Scales component.
 */
package com.netease.intelligent.components.scales

import com.netease.intelligent.components.Component

/**
 * Scales
 */
class Scales : Component() {
    override fun life(): String = "com.netease.intelligent.scales.api.ScalesLife"

    override fun name(): String = "Scales"
}
