/*
 * Describes a scene template with its title, summary and detail images, a description, its scene
 * mode and its sub-scene templates.
 */
package com.netease.intelligent.kernel.store.entry.scene

/**
 * The mode is a SceneMode, so it can only be AUTO or MANUAL, and the sub-template list may be
 * empty.
 */
data class SceneTmpl(
    /**
     * id
     */
    val sceneTmplId: Long,
    /**
     * 标题
     */
    val title: String,
    /**
     * 简要说明图
     */
    val summaryImgUrl: String,
    /**
     * 详情大图
     */
    val detailImgUrl: String,
    /**
     * 详情描述
     */
    val desc: String,
    /**
     * 场景类型 auto/manual
     */
    val sceneMode: SceneMode,
    /**
     * 子场景列表
     */
    val sceneSubTmplList: List<SceneSubTmpl>
)
