/*
 * Shows a guide bubble whose arrow side, text and text alignment all depend on the GuideType
 * passed in. The constructor inflates the bubble layout and makes the popup wrap its content and
 * take focus. It then positions the arrow and fills the text, so callers only have to show the
 * popup.
 */
package com.netease.intelligent.host.modules.homeV5.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.intelligent.base.util.ConstraintUtil
import com.netease.intelligent.base.util.dp
import com.netease.intelligent.host.R

class GuidePopup(private val context: Context, private val type: GuideType) : PopupWindow(context) {

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.host_pop_guide, null) as ConstraintLayout

        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // With no window background, only the inflated layout's own drawables are visible.
        setBackgroundDrawable(null)
        initTriangle(contentView)
        initContent(contentView)
    }

    /**
     * AddDevice and AutoScene get an up arrow pinned 20dp from the right edge, and ManualScene
     * gets one pinned 20dp from the left. If the layout has no iv_triangle, nothing changes.
     */
    private fun initTriangle(root: ConstraintLayout) {
        root.findViewById<ImageView>(R.id.iv_triangle)?.let { iv ->

            when (type) {
                GuideType.AddDevice,
                GuideType.AutoScene -> {
                    iv.setImageResource(R.drawable.host_right_triangle_up)
                    // Every step is a safe call, so a null from begin() applies no constraint and
                    // the arrow keeps its inflated position.
                    ConstraintUtil(root)
                        .begin()
                        ?.Right_toRightOf(com.netease.intelligent.R.id.iv_triangle, 0)
                        ?.setMarginRight(com.netease.intelligent.R.id.iv_triangle, 20.dp)
                        ?.commit()
                }
                GuideType.ManualScene -> {
                    iv.setImageResource(R.drawable.host_left_triangle_up)
                    ConstraintUtil(root)
                        .begin()
                        ?.Left_toLeftOf(com.netease.intelligent.R.id.iv_triangle, 0)
                        ?.setMarginLeft(com.netease.intelligent.R.id.iv_triangle, 20.dp)
                        ?.commit()
                }
            }
        }
    }

    /**
     * Leaves the layout untouched when tv_guide is absent.
     */
    private fun initContent(root: ConstraintLayout) {
        root.findViewById<TextView>(R.id.tv_guide)?.let {
            it.text = getContent()
            it.gravity = getTextGravity()
        }
    }

    /**
     * This when is an expression, as is the one in getTextGravity, so both must name every
     * GuideType value; a new value will not compile until both handle it.
     */
    private fun getContent(): String {
        return when (type) {
            GuideType.AddDevice -> context.getString(R.string.host_guide_add_device)
            GuideType.ManualScene -> context.getString(R.string.host_guide_manual_scene)
            GuideType.AutoScene -> context.getString(R.string.host_guide_auto_scene)
        }
    }

    private fun getTextGravity(): Int {
        return when (type) {
            // The add-device tip is centred, and both scene tips are start-aligned.
            GuideType.AddDevice -> Gravity.CENTER
            GuideType.ManualScene,
            GuideType.AutoScene -> Gravity.START
        }
    }
}
