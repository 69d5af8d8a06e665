/*
 * Describes one sub-scene template by its id, title, icon, and the color strings used to style it.
 */
package com.netease.intelligent.kernel.store.entry.scene

/**
 * Colors are kept as plain strings, and no format check is done here.
 */
data class SceneSubTmpl(
    /**
     * id
     */
    val sceneSubTmplId: Long,
    /**
     * 标题
     */
    val title: String,
    /**
     * 图标
     */
    val iconUrl: String,
    /**
     * 标题颜色
     */
    val titleCol: String,
    /**
     * 按钮颜色
     */
    val btnCol: String,
    /**
     * 背景色
     */
    val bgCol: String
)
