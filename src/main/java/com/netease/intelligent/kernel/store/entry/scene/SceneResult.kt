/*
 * Holds only a log id, and as a data class it is compared by that value.
 */
package com.netease.intelligent.kernel.store.entry.scene

data class SceneResult(
    val logId: Long
)
