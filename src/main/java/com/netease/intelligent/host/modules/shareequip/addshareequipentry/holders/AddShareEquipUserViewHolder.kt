/*
 * Binds one candidate-user row. It reuses the nickname, avatar, second-line text and more button
 * from ShareEquipUserViewHolder and adds an add button. Deregistered accounts are greyed, and
 * their add button and second line are hidden. Tapping add opens ReConfirmAddShareActivity with
 * this equipId and the row's account.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders

import android.view.View
import android.widget.Button
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.addshareequip.ReConfirmAddShareActivity
import com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders.ShareEquipUserMangerItem
import com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders.ShareEquipUserViewHolder

class AddShareEquipUserViewHolder(equipId:String,override val activity: BaseActivity, itemView:View): ShareEquipUserViewHolder(equipId,activity,itemView){
    override var equipId:String = equipId;
    private val  addUserBtn by lazy { itemView.findViewById<Button>(R.id.host_shareequip_usermanager_add_shareequip)}
    override fun updateViewHolder(shareEquipUserMangerItem: ShareEquipUserMangerItem?) {
        // Throws if the item is null or is not an AddShareEquipItem.
        val addShareEquipItem = shareEquipUserMangerItem as AddShareEquipItem
        val userAccount = addShareEquipItem.userAccount
        // A null account, or a deregistered flag that is not true, takes the normal branch.
        if (userAccount?.deregistered != true) {
            nickName.setTextColor(activity.resources.getColor(R.color.txt_1))
            addUserBtn.visibility = View.VISIBLE
            acceptTime.visibility = View.VISIBLE;
        } else {
            nickName.setTextColor(activity.resources.getColor(R.color.line_1))
            addUserBtn.visibility = View.GONE;
            acceptTime.visibility = View.GONE;
        }
        UIUtils.loadImage(userAccount?.avatarUrl(), avatar, R.drawable.img_avatar_default, R.drawable.img_avatar_default)
        nickName.text = userAccount?.nickname;
        // The acceptTime view shows the account's username in this list.
        acceptTime.text = userAccount?.username;
        // The more button is hidden for every row in this list.
        moreBtn.visibility = View.GONE;
        // The listener is replaced on each bind, so after recycling a row it opens the account the
        // row is bound to now.
        addUserBtn.setOnClickListener {
            var activity = nickName.context;
            activity.startActivity(  ReConfirmAddShareActivity.buildIntent(activity,equipId, addShareEquipItem.userAccount))
        }
    }
}
