/*
 * Holds the scene homepage data: manual scene summaries, plus scene templates meant for automatic
 * scenes only.
 */
package com.netease.intelligent.kernel.store.entry.scene

data class SceneHomepageRsp(
    /**
     * 手动场景列表
     */
    val manualList: List<SceneSummary>,
    /**
     * 可设置的场景模板，仅自动场景
     */
    val autoTmplList: List<SceneTmpl>
)
