/*
 * Lists three sub-scene states, and each constant's value string equals its own name.
 */
package com.netease.intelligent.kernel.store.entry.scene

enum class SceneSubStatus(val value: String) {
    ON("ON"),
    OFF("OFF"),
    NOT_READY("NOT_READY")
}
