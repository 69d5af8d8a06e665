/*
 * Binds one shared-equipment entry to a grid cell: it loads the image and name, shows either a
 * shared-count label or a not-shared label, sets margins from the position, and opens the
 * user-manager screen on click.
 */
package com.netease.intelligent.host.modules.shareequip.home.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.home.base.BaseViewHolder
import com.netease.intelligent.host.modules.shareequip.sharemanager.ShareEquipUserManagerActivity

class ShareEquipViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Each view is looked up on first use and then kept by the holder.
     */
    private val equipImage by lazy { itemView.findViewById<ImageView>(R.id.host_shareequip_equip_image) }
    private val equipName by lazy { itemView.findViewById<TextView>(R.id.host_shareequip_equip_namme) }
    private val shareNum by lazy { itemView.findViewById<TextView>(R.id.host_shareequip_shared) }
    private val notShare by lazy { itemView.findViewById<TextView>(R.id.host_shareequip_not_shared) }

    fun updateViewHolder(item: ShareEquipItem?) {
        UIUtils.loadImage(item?.shareModel?.imageUrl, equipImage)
        equipName.text = item?.shareModel?.showName()
        // Starts from the not-shared state so a recycled cell never keeps the previous item's
        // label; only a positive count flips it.
        shareNum.visibility = View.GONE
        notShare.visibility = View.VISIBLE
        item?.shareModel?.sharedNum?.let {
            if (it > 0) {
                shareNum.visibility = View.VISIBLE
                notShare.visibility = View.GONE
            }
            // The count text is written even for zero, though it stays hidden then.
            shareNum.text = String.format(equipImage.context.getString(R.string.host_shareequip_share_number), it)
        }
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        // Two-column grid: even positions get the wider outer margin on the left, odd ones on the right
        if (item?.index!! % 2 == 0) {
            // Example: index 4 gets 20dp left and 7dp right, while index 3 gets 7dp left and 20dp
            // right; index must be set before binding.
            layoutParams.rightMargin = UIUtils.dip2px(7)
            layoutParams.leftMargin = UIUtils.dip2px(20)
        } else {
            layoutParams.leftMargin = UIUtils.dip2px(7)
            layoutParams.rightMargin = UIUtils.dip2px(20)
        }
        // Assigning the params back makes the view apply the changed margins.
        itemView.layoutParams = layoutParams

        itemView.setOnClickListener {
            // Clicks do nothing without a host activity, and a missing equipment id shows a
            // data-error toast instead of navigating.
            contextActivity ?: return@setOnClickListener
            item?.shareModel?.id?.let {
                contextActivity!!.startActivity(ShareEquipUserManagerActivity.buildIntent(contextActivity!!, it))
            } ?: UIUtils.showToast(notShare.context.resources.getString(R.string.data_error))
        }
    }
}
