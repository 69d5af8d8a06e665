/*
 * Drops down a family switcher that lists every family except the current one, whose name is shown
 * in the header. Picking a family switches FamilyManager to it, and the manager entry opens the
 * Flutter family-management screen; both close the popup, as does tapping the header. While the
 * popup is open, the alpha of the whole activity window is lowered, so the context must be an
 * Activity.
 */
package com.netease.intelligent.host.modules.homeV5.widget

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.widget.recyclerView.MaxHeightRecyclerView
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.homeV5.adapter.HomeListAdapter
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.store.entry.Family
import com.netease.intelligent.kernel.store.family.FamilyManager

class HomePopup(private val context: Context) : PopupWindow(context) {

    init {
        // A copy, so removing the current family below leaves FamilyManager's list unchanged; with
        // no family info it starts empty.
        val tempFamilyList: MutableList<Family> = ArrayList()
        val familyList = FamilyManager.familyInfo.value?.familyList ?: ArrayList()
        tempFamilyList.addAll(familyList)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.host_popup_home_list, null)
        contentView.findViewById<FrameLayout>(R.id.fl_manager).clickWithDebounce {
            contentView.context.startActivity(FlutterEntry.buildFamilyManagementIntent())
            dismiss()
        }
        contentView.findViewById<ConstraintLayout>(R.id.cl_selected).clickWithDebounce {
            dismiss()
        }
        val curFamily = FamilyManager.currentFamily.value
        curFamily?.let {
            contentView.findViewById<TextView>(R.id.tv).text = curFamily.name
            // Removes every entry with a matching id, so the current family is never offered. With
            // no current family, the header keeps its inflated text and all families are listed.
            tempFamilyList.removeAll { item ->
                item.id == curFamily.id
            }
        }

        val adapter = HomeListAdapter(tempFamilyList)
        // The lambda's adapter parameter shadows the local one, and the item at position is cast
        // to Family.
        adapter.setOnItemClickListener { adapter, view, position ->
            FamilyManager.switchCurrentFamily(adapter.data[position] as Family)
            dismiss()
        }
        contentView.findViewById<MaxHeightRecyclerView>(R.id.rv).adapter = adapter

        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.host_home_pop_bg))

        setOnDismissListener {
            // Fades the window alpha from 0.5 back to 1 over 500 ms, reaching about 0.75 halfway.
            val mAnimator =
                ValueAnimator.ofFloat(0.5f, 1f)
                    .setDuration(500)
            mAnimator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                setBackgroundAlpha(value)
            }
            mAnimator.start()
        }

        // Sets the window alpha to 0.2 as soon as the popup is constructed, before it is shown.
        setBackgroundAlpha(0.2f)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // Starts at 1, not the 0.2 set in init, so the window jumps to full alpha and then fades
        // to 0.5.
        val mAnimator =
            ValueAnimator.ofFloat(1f, 0.5f)
                .setDuration(500)
        mAnimator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            setBackgroundAlpha(value)
        }
        mAnimator.start()
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = (context as Activity).window.attributes
        // Writing the attributes back is what makes the window apply the new alpha.
        lp.alpha = bgAlpha
        (context as Activity).window.attributes = lp
    }
}
