package com.netease.intelligent.kernel.store.scene

import com.netease.intelligent.kernel.push.ProductGenericPushSubType
import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.PushType
import com.netease.intelligent.kernel.store.entry.scene.SceneResultEnum
import com.netease.intelligent.kernel.store.entry.scene.SceneResultPush
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap

/**
 * The last known run state of each manual scene (by sceneSubId), from starts and result pushes.
 */
object SceneManager {
    private val statusMap = ConcurrentHashMap<Long, SceneResultEnum>()

    /** Result pushes, each stored as its scene's state before it is emitted. */
    fun listen(): Flowable<SceneResultPush> =
        Push.flowMsgType(PushType.Type_Common.value, ProductGenericPushSubType.Scene_Result.value, SceneResultPush::class.java)
            .doOnNext { setStatus(it.sceneSubId, it.sceneResult) }

    fun getStatus(sceneSubId: Long): SceneResultEnum = statusMap[sceneSubId] ?: SceneResultEnum.INIT

    fun setStatus(sceneSubId: Long, status: SceneResultEnum) {
        statusMap[sceneSubId] = status
    }
}
