/*
 * Shows a dialog saying the scale is not ready, switching its text and animation between a "needs
 * sync" state and a "syncing" state. The constructor inflates the layout, subscribes to
 * ScalesManager's event flow, then queries readiness once. Both paths update the views on the main
 * thread. They close the dialog once the scale is ready or a sync succeeds, and closing disposes
 * the event subscription.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.L
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.util.ScalesManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class EquipNotReadyDialog(context: Context) : BaseDialog(context, R.style.DialogTheme) {

    /**
     * These views are resolved on first access, so they must not be read before setContentView
     * runs in init.
     */
    private val titleTV: TextView by lazy { findViewById(R.id.tv_title) as TextView }
    private val descTV: TextView by lazy { findViewById(R.id.tv_desc) as TextView }
    private val imageIV: ImageView by lazy { findViewById(R.id.iv_image) as ImageView }

    /**
     * Held so that dismiss can stop the event subscription.
     */
    private var equipFlow: Disposable? = null

    init {
        setContentView(R.layout.dialog_equip_no_ready)

        // Subscribing before the readiness query means events that arrive while the query is
        // pending are still handled.
        listenEquip()
        getData()
    }

    /**
     * The flow is disposed even when the framework dismiss throws, because that exception is only
     * logged.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Throwable) {
            L.exception(e)
        }

        equipFlow?.dispose()
    }

    private fun listenEquip() {
        equipFlow = ScalesManager.flow()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.type) {
                        // Connect shows the syncing state and disconnect goes back to needs-sync.
                        // Other event types are ignored.
                        ScalesManager.Event.TYPE_CONNECT -> {
                            updateSyncing()
                        }
                        ScalesManager.Event.TYPE_DISCONNECT -> {
                            updateNeedSync()
                        }
                        ScalesManager.Event.TYPE_SYNC_SUCCESS -> {
                            // Calling dismiss here also disposes this subscription from inside its
                            // own callback.
                            dismiss()
                        }
                        else -> {
                            Unit
                        }
                    }
                }, {
                    L.exception(it)
                })
    }

    private fun getData() {
        ScalesManager.isReady()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When the scale is not ready, the live connection picks the state:
                    // disconnected asks the user to wake the scale, connected shows syncing.
                    if (!it) {
                        if (!ScalesManager.isConnected()) {
                            updateNeedSync()
                        } else {
                            updateSyncing()
                        }
                    } else {
                        dismiss()
                    }
                }, { it.printStackTrace() })
    }

    private fun updateNeedSync() {
        try {
            titleTV.text = "测量数据需要同步"
            descTV.text = "请踩一下体脂秤点亮屏幕"

            // Each call builds a fresh animation drawable and starts it. Any failure is logged,
            // and the views keep their previous state.
            val ani = context.resources.getDrawable(R.drawable.animation_foot_above) as AnimationDrawable
            imageIV.setImageDrawable(ani)
            ani.start()
        } catch (e: Throwable) {
            L.exception(e)
        }
    }

    private fun updateSyncing() {
        try {
            titleTV.text = "数据同步中"
            descTV.text = "请耐心等待..."

            val ani = context.resources.getDrawable(R.drawable.animation_equip_sync) as AnimationDrawable
            imageIV.setImageDrawable(ani)
            ani.start()
        } catch (e: Throwable) {
            L.exception(e)
        }
    }
}
