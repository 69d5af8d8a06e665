/*
 * Binds the header row. Its views are looked up lazily on first access. updateViewHolder sizes the
 * row from the item's hasRecent flag and points one entry at InputAccountActivity for the current
 * equipId.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.addshareequip.InputAccountActivity

class AddShareEquipHeaderViewHolders(val equipId: String, itemView: View):RecyclerView.ViewHolder(itemView){
    private val wxView:View by lazy { itemView.findViewById<View>(R.id.host_shareequip_addequip_wechat)}
    private val intellegent:View by lazy { itemView.findViewById<View>(R.id.host_shareequip_addequip_nit)  }
    private val title:TextView by lazy { itemView.findViewById<TextView>(R.id.host_shareequip_addequip_recent_title)  }
    private val emptyView:View by lazy { itemView.findViewById<View>(R.id.host_shareequip_addequip_empty) }
    private val rootLayout:View by lazy { itemView.findViewById<View>(R.id.root_layout) }
    fun updateViewHolder(addShareEquipItem: AddShareEquipItem?) {
        var params = rootLayout.layoutParams
        // A null item or a false hasRecent shows the empty view and stretches the root to
        // MATCH_PARENT, so the header fills the list. With recent users the root wraps its content
        // and the rows follow it.
        if (addShareEquipItem!=null && addShareEquipItem.hasRecent==true){
            emptyView.visibility = View.GONE
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }else{
            emptyView.visibility = View.VISIBLE
            params.height=ViewGroup.LayoutParams.MATCH_PARENT
        }
        // The params object is assigned back so the changed height is applied and a new layout is
        // requested.
        rootLayout.layoutParams = params

        // The listener is set again on every bind, and it takes its context from the item view.
        intellegent.setOnClickListener {
            var activity = itemView.context
            activity.startActivity(InputAccountActivity.buildIntent(activity,equipId))
        }
    }
}
