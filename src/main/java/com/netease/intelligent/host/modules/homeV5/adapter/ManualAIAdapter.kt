/*
 * Renders manual scene cards with a title, a background image and either a settings label or a run
 * button, depending on whether the scene is ready. A full bind draws the whole row, while a bind
 * carrying PAYLOAD_SCENE_STATUS redraws only the button. The button shows a per-scene result kept
 * in SceneManager. After showing that result, the adapter resets it to INIT, so the adapter both
 * reads and changes that shared state.
 */
package com.netease.intelligent.host.modules.homeV5.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.store.entry.scene.SceneResultEnum
import com.netease.intelligent.kernel.store.entry.scene.SceneSubStatus
import com.netease.intelligent.kernel.store.entry.scene.SceneSummary
import com.netease.intelligent.kernel.store.scene.SceneManager
import com.melvevia.widget.button.RunStateButton

class ManualAIAdapter : BaseQuickAdapter<SceneSummary, BaseViewHolder>(R.layout.host_ai_manual_item) {

    override fun convert(holder: BaseViewHolder, item: SceneSummary) {
        holder.setText(R.id.tv_title, item.title)
        UIUtils.loadImage(item.imgUrl, holder.getView<ImageView>(R.id.iv_bg))
        // The settings label and the run button in renderBtnStatus use the same isReady test with
        // opposite outcomes, so at most one of them is visible.
        holder.setVisible(R.id.tv_setting,!isReady(item))
        renderBtnStatus(holder, item)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: SceneSummary,
        payloads: List<Any>
    ) {
        // Payloads other than PAYLOAD_SCENE_STATUS are ignored. A repeated payload runs
        // renderBtnStatus again, which then finds the status already reset to INIT and leaves the
        // button as it is.
        payloads.forEach {
            when (it) {
                PAYLOAD_SCENE_STATUS -> {
                    renderBtnStatus(holder, item)
                }
            }
        }
    }

    private fun renderBtnStatus(holder: BaseViewHolder, item: SceneSummary) {
        val runStateButton = holder.getView<RunStateButton>(R.id.btn_run)
        runStateButton.visibility=if (isReady(item)) View.VISIBLE else View.GONE
        // Both result branches reset the stored status to INIT, so each stored result is read by
        // only one render. INIT and RUNNING leave the button as it is.
        val status = SceneManager.getStatus(item.sceneSubId)
        when(status) {
            SceneResultEnum.SUCCESS -> {
                runStateButton.success()
                SceneManager.setStatus(item.sceneSubId, SceneResultEnum.INIT)
            }
            SceneResultEnum.FAILED, SceneResultEnum.FAILED_PART -> {
                runStateButton.fail()
                SceneManager.setStatus(item.sceneSubId, SceneResultEnum.INIT)
            }
            else -> {}
        }
    }

    /**
     * Every status except NOT_READY counts as ready.
     */
    private fun isReady(item: SceneSummary) = item.sceneSubStatus != SceneSubStatus.NOT_READY
}

// Payload that only redraws the run button state
const val PAYLOAD_SCENE_STATUS =0
