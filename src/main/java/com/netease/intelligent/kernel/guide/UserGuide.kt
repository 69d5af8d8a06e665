/*
 * Queues step-by-step highlight guides over views and shows each one only once, using a stored
 * boolean flag per key to skip guides already seen. Callers put entries by index into rawGuide,
 * then call show, which copies the non-null entries into validGuide while registering each with a
 * HighLight overlay. As the user advances, the next callback marks the current entry's key as
 * seen, runs its listener and bumps curIndex. The remove callback resets all state so a new round
 * can be queued.
 */
package com.netease.intelligent.kernel.guide

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import code.solution.base.BaseApplication
import code.solution.base.BaseException
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.CollectionUtils
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.widget.highlight.HighLight
import com.netease.intelligent.base.widget.highlight.position.OnBaseCallback
import com.netease.intelligent.base.widget.highlight.shape.BaseLightShape
import com.netease.intelligent.kernel.R
import java.lang.ref.WeakReference

class UserGuide {

    /**
     * Pending guides for the next round; filled by put and cleared when the overlay is removed.
     */
    private val rawGuide = ArrayList<GuideEntity?>()
    /**
     * Entries actually registered with the overlay, in the same order as the addHighLight calls,
     * so curIndex maps the current step to its entry.
     */
    private val validGuide = ArrayList<GuideEntity?>()
    private var curIndex = 0
    /**
     * Held weakly so this object does not keep the overlay alive; set in show and nulled in the
     * remove callback.
     */
    private var highLightRef: WeakReference<HighLight>? = null
    var isShowing = false
        private set

    @Synchronized
    fun put(index: Int, key: String?, focusView: View, listener: ((tipView: View, highLight: HighLight) -> Unit)?, layout: Int, positionCallback: OnBaseCallback, shape: BaseLightShape?) {
        if (validKey(key)) {
            var isGuide = false
            try {
                // A key whose stored flag is already true has been shown before, so no entry is
                // queued; a BaseException while reading is logged and the guide is treated as not
                // yet shown.
                if (key != null && SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).getBooleanFiled(key)) {
                    isGuide = true
                }
            } catch (e: BaseException) {
                L.exception(e)
            }

            if (!isGuide) {
                val guideEntity = GuideEntity()
                guideEntity.key = key
                guideEntity.focusView = focusView
                guideEntity.layout = layout
                guideEntity.positionCallback = positionCallback
                guideEntity.shape = shape
                guideEntity.listener = listener
                // The caller's index is passed on, so the order of put calls need not match the
                // display order.
                CollectionUtils.insert(rawGuide, guideEntity, index)
            }
        }
    }

    @Synchronized
    fun show(context: Context, intercept: Boolean = true, autoRemove: Boolean = true, maskColor: Int = -1000000, dismissListener: DismissListener? = null) : Boolean {
        // Returns false with no side effects when a round is already on screen or nothing was
        // queued.
        if (!isShowing && rawGuide.isNotEmpty()) {
            isShowing = true
            val highLight = HighLight(context)
                    .intercept(intercept)
                    .autoRemove(autoRemove)
                    .enableNext()
                    .setOnNextCallback { hightLightView, targetView, tipView ->
                        val light = highLightRef!!.get()
                        if (light != null) {
                            // curIndex counts the steps advanced so far, so on the first advance
                            // this reads validGuide[0], stores its key as seen and hands the tip
                            // view and overlay to its listener.
                            val entity = validGuide[curIndex]
                            entity?.let {
                                SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).setBoolean(it.key ?: "", true)
                                it.listener?.invoke(tipView, light)
                            }
                        }
                        curIndex++
                    }
                    .setOnRemoveCallback {
                        // Resets every field so the next put and show start a fresh round, then
                        // notifies the caller.
                        isShowing = false
                        highLightRef = null
                        rawGuide.clear()
                        validGuide.clear()
                        curIndex = 0
                        dismissListener?.onDismiss()
                    }
            // -1000000 is the default that marks no color as passed, in which case the module's
            // guide mask color is used.
            if (maskColor != -1000000) {
                highLight.maskColor(maskColor)
            } else {
                highLight.maskColor(ContextCompat.getColor(context, R.color.kernel_bg_guide_mask))
            }
            highLightRef = WeakReference(highLight)
            val target = highLightRef?.get()
            target?.let { light ->
                for (guide in rawGuide) {
                    // Null entries are skipped for both the list and the overlay together, keeping
                    // validGuide indices aligned with the overlay steps.
                    guide?.let {
                        validGuide.add(guide)
                        light.addHighLight(it.focusView, it.layout, it.positionCallback, it.shape)
                    }
                }
                light.show()
            }
            return true
        }
        return false
    }

    private fun validKey(key: String?): Boolean {
        // Allows a key when it is empty or nothing is queued; otherwise it rejects a key already
        // held by a queued entry, so putting "a" twice keeps only the first entry.
        return if (TextUtils.isEmpty(key) || rawGuide.isEmpty()) {
            true
        } else {
            for (guide in rawGuide) {
                if (guide != null && key == guide.key) {
                    return false
                }
            }
            true
        }
    }

    fun hide() {
        Log.d("FloatView", "UserGuide--hide-->")
        // Does nothing when no overlay was shown or the reference has been cleared or collected.
        highLightRef?.get()?.remove()
    }

    private class GuideEntity {
        var key: String? = null
        internal var focusView: View? = null
        var layout: Int = 0
        internal var positionCallback: OnBaseCallback? = null
        var shape: BaseLightShape? = null
        var listener: ((tipView: View, highLight: HighLight) -> Unit)? = null
    }

    /**
     * Invoked from the overlay's remove callback, after this object's state has been reset.
     */
    interface DismissListener {
        fun onDismiss()
    }
}
