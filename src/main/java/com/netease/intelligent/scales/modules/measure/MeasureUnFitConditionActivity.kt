/*
 * Screen offered after a measurement, with two ways out: add a new user for the focused equipment,
 * or edit the current user. On create, getData starts loading the current user into mCurrentUser
 * before init wires the buttons. The add button depends on the "canAddUser" extra that buildIntent
 * writes. Both buttons finish the screen after handing off to UserEntry.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.user.UserEntry
import com.netease.intelligent.scales.util.ScalesManager
import io.reactivex.android.schedulers.AndroidSchedulers

class MeasureUnFitConditionActivity : BaseActivity() {
    private val addNewUser: Button by bindView(R.id.scales_btn_add_user)
    private val modifyUserInfo: Button by bindView(R.id.scales_modify_user)

    /**
     * Read lazily from the launching intent; a missing extra gives false, which sends the add
     * button to the toast branch.
     */
    private val mCanAddUser by lazy { intent.getBooleanExtra("canAddUser", false) }
    private var mCurrentUser: EquipUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure_unfit_condition)
        getData()
        init()
    }

    private fun getData() {
        // The user is stored in doOnNext, so the success handler is empty; on error it is logged
        // and mCurrentUser stays null.
        ScalesManager.getCurrentUser()
                .doOnNext { mCurrentUser = it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, L::exception)
    }

    private fun init() {
        addNewUser.setOnClickListener {
            if (mCanAddUser) {
                // The screen closes only after the focused equipment emits; on error it is logged
                // and the screen stays open.
                ScalesManager.getFocusEquip().subscribe({
                    UserEntry.showUserAdd(it.id)
                    finish()
                }, L::exception)
            } else {
                UIUtils.showToast(getString(R.string.scales_more_5_users))
            }
        }

        modifyUserInfo.setOnClickListener {
            // If the user has not loaded yet, no edit screen opens, but the screen still closes.
            mCurrentUser?.id?.let { UserEntry.showEquipUserEdit(it) }
            finish()
        }
    }

    companion object {
        fun buildIntent(context: Context, canAddUser: Boolean):Intent {
            val intent = Intent(context, MeasureUnFitConditionActivity::class.java)
            // The key must match the one read in mCanAddUser.
            intent.putExtra("canAddUser", canAddUser)
            return intent
        }
    }
}
