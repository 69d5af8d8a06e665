/*
 * Blank holder for unrecognized view types; it binds nothing.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
