/*
 * Mutable holder for four consumables, each null until set, each tracking a total and a used time
 * that start at zero.
 */
package com.netease.intelligent.sweeper.model

class SweeperConsumableData {
    var mainBrush: ConsumableInfo? = null
    var sideBrush: ConsumableInfo? = null
    var filterNet: ConsumableInfo? = null
    var dishcloth: ConsumableInfo? = null

    class ConsumableInfo {
        var totalTime: Int = 0
        var usedTime: Int = 0
    }
}
