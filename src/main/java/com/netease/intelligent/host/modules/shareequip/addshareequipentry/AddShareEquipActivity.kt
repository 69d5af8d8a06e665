/*
 * Entry screen for sharing a piece of equipment, opened with the equipment id as an extra. It
 * loads the recent-user list from the server and fills a RecyclerView with one header item
 * followed by one row per recent user. A failed request is treated like an empty list, so the
 * header is still shown. question opens a help dialog about inviting.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequipentry

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.base.widget.DividerItemDecoration
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.shareequip.BaseCloseActivity
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.adapter.AddShareEquipAdapter
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders.AddShareEquipItem
import com.netease.intelligent.host.modules.shareequip.home.models.UserAccount
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddShareEquipActivity : BaseCloseActivity() {
    private val appBar: AppBar by bindView(R.id.app_bar)
    private val recyclerView: RecyclerView by bindView(R.id.host_shareequip_addshare)

    private var equipId: String? = null

    companion object {
        const val EQUIP_ID = "EQUIP_ID"
        fun buildIntent(context: Context, equipId: String?): Intent {
            val intent = Intent(context, AddShareEquipActivity::class.java)
            intent.putExtra(EQUIP_ID, equipId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        equipId = intent.getStringExtra(EQUIP_ID)
        // Checked before the layout is inflated, so a bad launch closes immediately; this check is
        // also what makes equipId!! in handleResponse hold.
        if (equipId.isNullOrEmpty()) {
            UIUtils.showToast(getString(R.string.data_error))
            finish()
            return
        }
        setContentView(R.layout.host_layout_shareequip_addshare)
        appBar.setDivideVisible(false)
        recentUserList()
    }

    fun question(view: View) {
        FlyDialog.build(this)
                .setTitle(R.string.host_shareequip_help_invite_title)
                .setPositiveButton(R.string.i_see)
                .show()
    }

    private fun recentUserList() {
        // Bound to ON_DESTROY, so the callbacks, which touch the views, do not run after the
        // activity is destroyed.
        RetrofitUtil.createService(Action::class.java)
                .recentAddUserList()
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    handleResponse(response.result?.list)
                }, {
                    // An error falls back to a null list, so the header still appears with
                    // hasRecent false instead of leaving the screen blank.
                    handleResponse(null)
                })
    }

    /**
     * Builds a new adapter and attaches it along with the layout manager and divider. This runs
     * once per recentUserList call.
     */
    private fun handleResponse(list: List<UserAccount>?) {
        val adapter = AddShareEquipAdapter(this, equipId!!)
        var item = AddShareEquipItem().apply {
            // The header always sits first, at index 0 with view type 1; hasRecent is false for
            // both a null list and an empty one.
            this.index = 0
            this.viewType = 1
            hasRecent = list != null && list.isNotEmpty()
        }
        adapter.listData.add(item)

        list?.forEachIndexed { index, userAccount ->
            item = AddShareEquipItem().apply {
                viewType = 2
                // Row indexes are offset by one to follow the header; three users get indexes 1, 2
                // and 3.
                this.index = index + 1
                this.userAccount = userAccount
            }
            adapter.listData.add(item)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Sizes are converted from dp to pixels: a divider of 1 with insets of 80 on the left and
        // 15 on the right.
        recyclerView.addItemDecoration(DividerItemDecoration(
                UIUtils.dip2px(1),
                paddingLeft = UIUtils.dip2px(80),
                paddingRight = UIUtils.dip2px(15)
        ))
        // Needed because items were appended straight into listData rather than through the
        // adapter.
        adapter.notifyDataSetChanged()
    }
}
