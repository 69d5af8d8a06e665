/*
 * Lists the two scene types, and each constant's value string equals its own name.
 */
package com.netease.intelligent.kernel.store.entry.scene

enum class SceneMode(val value: String) {
    AUTO("AUTO"),
    MANUAL("MANUAL")
}
