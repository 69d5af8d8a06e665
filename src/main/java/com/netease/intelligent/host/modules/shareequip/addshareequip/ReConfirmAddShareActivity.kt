/*
 * Shows one account for the user to confirm as a share target for a piece of equipment, then sends
 * the share request and opens the result screen. The equipment id travels as an intent extra, but
 * the account is passed through a static companion field that buildIntent sets. buildIntent must
 * therefore be called just before this activity starts. If either value is missing, the screen
 * shows a data-error toast and closes. On submit, the equipment is fetched first, and the share
 * call is chained after it, so the share is only sent if that lookup succeeds.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.google.android.material.imageview.ShapeableImageView
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.shareequip.BaseCloseActivity
import com.netease.intelligent.host.modules.shareequip.home.models.UserAccount
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ReConfirmAddShareActivity : BaseCloseActivity() {

    companion object {
        const val EQUIP_ID = "EQUIP_ID"
        private var userAccount: UserAccount? = null

        fun buildIntent(context: Context, equipId: String, userAccount: UserAccount?): Intent {
            val intent = Intent(context, ReConfirmAddShareActivity::class.java)
            intent.putExtra(EQUIP_ID, equipId)
            // The account is held in a static field rather than in the intent. A later buildIntent
            // call overwrites it, and it is gone if the process is recreated, in which case
            // onCreate finds null and finishes.
            this.userAccount = userAccount
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_shareequip_reconfirm_invite)
        // The account is handed over through the companion and consumed once
        val userAccount = Companion.userAccount
        // Cleared before validation, so an account from an earlier launch cannot leak into a later
        // one, even when this launch fails the check.
        Companion.userAccount = null
        val equipId = intent.getStringExtra(EQUIP_ID)
        if (userAccount == null || equipId.isNullOrEmpty()) {
            UIUtils.showToast(getString(R.string.data_error))
            finish()
            return
        }
        userAccount.let { account ->

            findViewById<ShapeableImageView>(R.id.host_shareequip_invite_user_avatar).apply {
                UIUtils.loadImage(account.avatarUrl(), this, R.drawable.img_avatar_default, R.drawable.img_avatar_default)
            }
            findViewById<TextView>(R.id.host_shareequip_invite_user_name).apply {
                this.text = account.nickname
            }

            findViewById<TextView>(R.id.host_shareequip_invite_user_nickname).apply {
                this.text = resources.getString(R.string.host_shareequip_zhizao_account) + account.username
            }
            findViewById<Button>(R.id.equip_entry_submit).setOnClickListener {
                // A null pid is sent as 0, so the request is still made; for example pid 1000
                // becomes the string "1000" in the request map.
                val id = account.pid?.toLong() ?: 0
                // The fetched equipment is discarded by flatMap and only gates the share call. An
                // error from either request skips to the toast, and the screen stays open so the
                // user can retry.
                EquipPresenter.getEquip(equipId)
                        .subscribeOn(Schedulers.io())
                        .showLoadingMask(this)
                        .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                        .flatMap {
                            RetrofitUtil.createService(Action::class.java)
                                    .addShareAccount(mapOf("id" to equipId, "pid" to "$id"))
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            startActivity(AddShareResultActivity.buildIntent(this@ReConfirmAddShareActivity, response, equipId))
                            // Closing here means pressing back on the result screen does not
                            // return to this confirmation.
                            finish()
                        }, {
                            UIUtils.showToast(getString(R.string.data_error))
                        })
                // Logged on every tap, right after subscribing, so it counts attempts rather than
                // successful shares.
                MobclickAgent.onEvent(this, "shareEquip_invite_confirm")
            }
        }
    }

    private fun mockData(): UserAccount {
        return UserAccount().apply {
            avatar = "https://avatar.example/default.png"
            nickname = "demo_user"
            pid = 1000
            username = "126.com"
        }
    }
}
