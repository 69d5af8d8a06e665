/*
 * Shows one environment reading as a horizontal row: a bordered room label, then a status text.
 * Both labels are filled from the EnvInfo at construction. While the row is attached to a window
 * it observes the LiveData that EnvManager returns for that env, and each change rewrites only the
 * status text. On detach it removes that observer again, and the hosting context must be a
 * LifecycleOwner.
 */
package com.netease.intelligent.host.modules.homeV5.widget

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.netease.intelligent.base.util.dp
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.presenter.EnvManager
import com.netease.intelligent.kernel.store.entry.EnvInfo
import org.jetbrains.anko.textColor

class EnvItem(
    context: Context,
    private val env: EnvInfo,
    needMargin: Boolean = false
) : LinearLayout(context) {

    private val tvRoom: TextView

    /**
     * Starts with env.statusText and is afterwards replaced by each LiveData update; the room
     * label is never refreshed.
     */
    private val tvContent: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        tvRoom = getTvRoom(context, env.roomName)
        addView(tvRoom)

        tvContent = getTvContent(context, env.statusText)
        addView(tvContent)
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {

            // Only the bottom margin varies: 15dp when needMargin is true, otherwise 0.
            setMargins(0, 0, 0, if (needMargin) 15.dp else 0)
        }
    }

    /**
     * Null until the first attach; it keeps the instance so detach removes the same observer that
     * was registered.
     */
    private var observer:Observer<EnvInfo>? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observer = object : Observer<EnvInfo> {
            override fun onChanged(t: EnvInfo) {
                tvContent.text = t.statusText
            }
        }
        // Casting context throws if it is not a LifecycleOwner. Binding to that owner means
        // LiveData delivers updates only while the owner is active.
        EnvManager.getLd(env).observe(context as LifecycleOwner, observer!!)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Does nothing if the row was never attached. Otherwise it removes the observer from the
        // latest attach, so repeated attach and detach cycles leave no extra observers.
        observer?.let {
            EnvManager.getLd(env).removeObserver(it)
        }
    }

    private fun getTvRoom(context: Context, roomName: String): TextView {
        return TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = 10.dp
            }
            text = roomName
            textSize = 12f
            textColor = ContextCompat.getColor(context, R.color.black_400_4F637E)
            includeFontPadding = false
            background = ContextCompat.getDrawable(context, R.drawable.host_home_room_border)
            setPadding(4.dp, 3.dp, 4.dp, 3.dp)
        }
    }

    private fun getTvContent(context: Context, statusText: String): TextView {
        return TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            text = statusText
            textSize = 14f
            textColor = ContextCompat.getColor(context, R.color.black_400_4F637E)
            includeFontPadding = false
        }
    }
}
