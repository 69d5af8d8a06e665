/*
 * Carries one pushed scene outcome: the log, sub-scene and family ids, a time, the result state,
 * and an optional alert to show.
 */
package com.netease.intelligent.kernel.store.entry.scene

import code.solution.widget.dialog.FlyAlertItem

data class SceneResultPush(
    val logId: Long,
    val sceneSubId: Long,
    val familyId: Long,
    val time: Long,
    val sceneResult: SceneResultEnum,
    // 不为空时，提示弹窗
    val alertInfo: FlyAlertItem?
)
