/*
 * Shows a drop-down list of up to five scale users under an anchor view and reports what the user
 * picks through OnSelectCallBack. buildPopUpWindow creates the window, and its init binds five
 * fixed slots and the add-user button. renderView then fills the slots from the user list before
 * the popup is shown. Each filled slot carries its list index as a string tag, which onClick
 * parses back to find the user. Every dismissal passes through the overridden dismiss and so fires
 * onDissMiss, whether it comes from a slot, the outer wrapper or a touch outside.
 */
package com.netease.intelligent.scales.modules.home

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatTextView

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.R

class ScaleUserChangeWindow(
        contentView: View,
        width: Int,
        height: Int,
        focusable: Boolean
) : PopupWindow(contentView, width, height, focusable), View.OnClickListener {

    companion object {

        fun buildPopUpWindow(
                context: Context,
                anchorView: View,
                equipUsers: List<EquipUser>,
                selectedIndex: Int?,
                onSelectCallBack: OnSelectCallBack
        ) {
            val contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.scales_user_selected, null, false)
            // A width of -1 equals MATCH_PARENT, so the list fills the available width below the
            // anchor.
            val renderWindow = ScaleUserChangeWindow(contentView, -1, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            // A background is set together with isOutsideTouchable so that a touch outside the
            // popup closes it.
            renderWindow.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
            renderWindow.isOutsideTouchable = true
            renderWindow.isTouchable = true
            // The callback is set before the window is shown because every click and every
            // dismissal reads it.
            renderWindow.mOnSelectCallBack = onSelectCallBack

            renderWindow.renderView(equipUsers, selectedIndex)
            renderWindow.showAsDropDown(anchorView, 0, 0)
        }
    }

    interface OnSelectCallBack {
        fun onSelectUser(equipUser: EquipUser)
        fun onAddNewUser()
        fun onDissMiss()
    }

    private var mOnSelectCallBack: OnSelectCallBack? = null

    private var mUsers: List<EquipUser>? = null
    private val mListViews: MutableList<UserInfoView> = mutableListOf()
    private var mAddUser: View? = null

    /**
     * Slots are cached in order from user1 to user5, so index i of mListViews is the slot for
     * index i of the user list.
     */
    init {
        cacheView(contentView, R.id.user1)
        cacheView(contentView, R.id.user2)
        cacheView(contentView, R.id.user3)
        cacheView(contentView, R.id.user4)
        cacheView(contentView, R.id.user5)
        contentView.findViewById<View>(R.id.scales_change_user_outer_wrapper).setOnClickListener {
            dismiss()
        }
        mAddUser = contentView.findViewById<View>(R.id.scales_change_user_add_user) as View
        mAddUser?.setOnClickListener(this)
    }

    private fun renderView(users: List<EquipUser>, selectedUserIndex: Int?) {
        mUsers = users
        var i = 0
        val size = mListViews.size
        while (i < size) {
            // Slots past the end of the list are hidden, and so is the slot of the currently
            // selected user. For example, three users with selectedIndex 1 show slots 0 and 2 and
            // hide slots 1, 3 and 4. A user whose profile target is null leaves its slot as it
            // was.
            if (i >= mUsers!!.size || (selectedUserIndex != null && selectedUserIndex == i)) {
                mListViews[i].rootView?.visibility = View.GONE
            } else if (users[i].userProfileRelation != null && users[i].userProfileRelation?.target != null) {
                mListViews[i].update(users[i], i)
            }
            i++
        }
        // Adding a user is offered only while there are fewer than five users, which matches the
        // five slots.
        if (mUsers!!.size >= 5) {
            mAddUser?.visibility = View.GONE
        } else {
            mAddUser?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        // Because dismiss runs first, onDissMiss reaches the callback before onSelectUser or
        // onAddNewUser.
        dismiss()
        if (v != null && v.id == R.id.scales_change_user_add_user) {
            mOnSelectCallBack?.onAddNewUser()
        } else {
            val index = v?.tag?.toString()?.toIntOrNull()
            // A slot that update never tagged parses to null, falls back to -1 and is ignored.
            if (index ?: -1 < 0) return
            mOnSelectCallBack?.onSelectUser(mUsers!![index ?: 0])
        }
    }

    override fun dismiss() {
        super.dismiss()
        mOnSelectCallBack?.onDissMiss()
    }

    private fun cacheView(contentView: View, id: Int) {
        mListViews.add(UserInfoView(contentView.findViewById<View>(id).apply {
            setOnClickListener(this@ScaleUserChangeWindow)
        }))
    }

    private class UserInfoView(view: View) {

        var rootView: View? = view

        var mMainUserSign: View? = view.findViewById(R.id.icon)

        var userName: AppCompatTextView? = view.findViewById(R.id.name)

        fun update(equipUser: EquipUser, index: Int) {
            // This tag is the only link from a clicked view back to its user, and onClick reads
            // it.
            rootView?.tag = index.toString()
            rootView?.visibility = View.VISIBLE
            if ((equipUser.userProfileRelation!!.target as UserProfile?)?.userType == UserProfile.USER_TYPE_MAIN) {
                mMainUserSign?.visibility = View.VISIBLE
            } else {
                mMainUserSign?.visibility = View.GONE
            }
            userName?.text = (equipUser.userProfileRelation!!.target as UserProfile?)?.name
        }
    }
}
