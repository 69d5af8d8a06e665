/*
 * Lists five scene run states, and each constant's value string equals its own name.
 */
package com.netease.intelligent.kernel.store.entry.scene

enum class SceneResultEnum(val value: String) {
    INIT("INIT"),
    RUNNING("RUNNING"),
    SUCCESS("SUCCESS"),
    FAILED("FAILED"),
    FAILED_PART("FAILED_PART")
}
