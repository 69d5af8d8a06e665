/*
 * Converts a raw key-value map into a SweeperProductConfig by delegating to its fromMap factory.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.SweeperProductConfig

import io.reactivex.functions.Function

object ProductConfigMapper : Function<Map<String, Any?>, SweeperProductConfig> {

    override fun apply(it: Map<String, Any?>): SweeperProductConfig {
        return SweeperProductConfig.fromMap(it)
    }

}
