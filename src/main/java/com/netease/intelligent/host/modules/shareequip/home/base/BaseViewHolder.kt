/*
 * Base row holder carrying the activity that the adapters assign before each bind; it starts as
 * null.
 */
package com.netease.intelligent.host.modules.shareequip.home.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.framework.base.BaseActivity

open class BaseViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    var contextActivity: BaseActivity? = null

}
