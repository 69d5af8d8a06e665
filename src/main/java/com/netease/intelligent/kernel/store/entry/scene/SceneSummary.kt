package com.netease.intelligent.kernel.store.entry.scene

/**
 * Holds one sub-scene's id and status alongside the scene's own id.
 */
data class SceneSummary(
    /**
     * id
     */
    val sceneId: Long,
    /**
     * 标题
     */
    val title: String,
    /**
     * 图片
     */
    val imgUrl: String,
    /**
     * 子场景 on/off/not_ready
     */
    val sceneSubStatus: SceneSubStatus,
    /**
     * 子场景 id
     */
    val sceneSubId: Long,
    /**
     * 场景类型 auto/manual
     */
    val sceneMode: SceneMode
)
