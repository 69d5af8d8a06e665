/*
 * Shows the weight from a failed measurement and offers three ways out: add a new user, measure
 * again, or pick an existing user of the focused scale. Each way out ends in the private
 * finish(result, intent), which sets a result code and closes the screen. The public finish() is
 * overridden to ask for confirmation first, and leaving from that dialog returns RESULT_QUIT.
 * Results for adding or picking a user carry a "userId" extra taken from the user's equipUserId.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.modules.user.UserEntry
import com.netease.intelligent.scales.util.ScalesManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 测量失败界面
 */
class MeasureFailActivity : BaseActivity() {


    /**
     * Result codes handed back through setResult, one per way the screen can close.
     */
    companion object {
        val RESULT_ADD_USER = 2
        val RESULT_REMEASURE = 3
        val RESULT_SELECT_USER = 4
        val RESULT_QUIT = 5

        /**
         * The "weight" and "canAddUser" keys written here are the ones read lazily by mWeight and
         * mCanAddUser.
         */
        fun buildIntent(context: Context, weight: Int, canAddUser:Boolean) = Intent(context, MeasureFailActivity::class.java).also {
            it.putExtra("weight", weight)
            it.putExtra("canAddUser", canAddUser)
        }
    }

    private val mValueTV by bindView<TextView>(R.id.tv_value)
    private val mValueUnitTV by bindView<TextView>(R.id.tv_value_unit)
    private val mAddBtn by bindView<Button>(R.id.btn_add)
    private val mRetryBtn by bindView<Button>(R.id.btn_retry)
    private val mSelectUserBtn by bindView<Button>(R.id.btn_select_user)

    private var mCurrentUser: EquipUser? = null
    /**
     * Falls back to 0 when the extra is absent; lazy so the intent is read only once the activity
     * exists.
     */
    private val mWeight: Int by lazy {
        intent.getIntExtra("weight", 0)
    }

    private val mWeightUnit = WeightUnit.Kg

    private val mCanAddUser: Boolean by lazy {
        intent.getBooleanExtra("canAddUser", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure_fail)
        init()
        getData()
    }

    /**
     * Calling finish() here does not close the screen; only the dialog's positive button does,
     * through the private overload that calls super.finish(), so there is no recursion back into
     * this dialog.
     */
    override fun finish() {
        FlyDialog.build(this)
            .setMessage(message = "离开本页面，本次测量数据将不再保存")
            .setPositiveButton(text = "确认离开") {
                finish(RESULT_QUIT, null)
            }
            .setNegativeButton(text = "取消")
            .show()
    }

    private fun init() {
        // The stored weight is divided by 1000 and shown with one decimal, e.g. 65432 shows as
        // "65.4".
        mValueTV.text = "%.1f".format(mWeight/1000f)
        mValueUnitTV.text = mWeightUnit.toString()
        mAddBtn.visibility = if (!mCanAddUser) View.GONE else View.VISIBLE

        mAddBtn.setOnClickListener {
            addUser()
        }

        mRetryBtn.setOnClickListener {
            finish(RESULT_REMEASURE, null)
        }

        mSelectUserBtn.setOnClickListener {
            // Loads the focused scale's users, sorts them by primaryId, drops those without a
            // linked profile, then shows the picker on the main thread.
            ScalesManager.getFocusEquip().flatMap { equip ->
                EquipUserPresenter.getUserList(equip.id)
            }.map { list ->
                list.sortedBy { it.primaryId }
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    list.toMutableList().also { userList ->
                        userList.removeAll { it.userProfileRelation.getTarget() == null }
                    }.let { userList ->
                        showSelectUserDialog(userList)
                    }
                }, {
                    L.exception(it)
                })
        }
    }

    private fun getData() {
        ScalesManager.getFocusEquip().flatMap { equipBean ->
            EquipUserPresenter.getUserList(equipBean.id)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                it.printStackTrace()
            })

        // Keeps the latest current user in mCurrentUser.
        ScalesManager.getCurrentUser().subscribe({ user ->
            mCurrentUser = user
        }, {
            L.exception(it)
        })
    }

    private fun addUser() {
        // Opens the add-user screen as a side effect, then waits for the presenter's first
        // TYPE_ADD_USER event; take(1) makes sure the activity finishes only once, and the
        // ON_DESTROY binding stops the wait if the screen goes away first.
        ScalesManager.getFocusEquip().doOnNext { equip ->
            UserEntry.showUserAdd(equip.id)
        }.flatMap {
            EquipUserPresenter.flow().toObservable()
        }.bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .filter { it.type == EquipUserPresenter.Event.TYPE_ADD_USER }
            .take(1)
            .map { it.equipUser!! }
            .subscribe({ user ->
                val intent = Intent().apply {
                    putExtra("userId", user.equipUserId.toLongOrNull())
                }
                finish(RESULT_ADD_USER, intent)
            }, {
                it.printStackTrace()
                // Any failure in the chain shows an alert and leaves the activity open.
                showAlertMask("添加用户失败")
            })
    }

    /**
     * Only users whose profile has a non-empty name are listed, and each name and its user are
     * added together, so a row index in showList matches the same index in showUsers.
     */
    fun showSelectUserDialog( userList: List<EquipUser>) {
        val showList = arrayListOf<String>()
        // users in the same order as the shown names
        val showUsers = arrayListOf<EquipUser>()
        userList.forEach { user ->
            user.userProfileRelation?.target?.also { member ->
                member.name?.takeIf { it.isNotEmpty() }?.apply {
                    showList.add(this)
                    showUsers.add(user)
                }
            }
        }

        // The add-user row, when allowed, is always last; e.g. 3 named users give addUserIndex 3,
        // while -1 means no such row.
        var addUserIndex = -1
        if (mCanAddUser) {
            showList.add("添加新用户")
            addUserIndex = showList.lastIndex
        }
        AlertDialog.Builder(this, R.style.DialogTheme).setTitle("选择用户")
            .setItems(showList.toTypedArray()) { d, i ->
                if (i == addUserIndex) {
                    addUser()
                } else {
                    showUsers[i].equipUserId.also {
                        // A blank id only dismisses the dialog and leaves the activity open.
                        if (it.isBlank()) {
                            return@also
                        }
                        selectUser(it)
                    }
                }
                d.dismiss()
            }.show()
    }

    private fun selectUser(equipUserId: String) {
        val intent = Intent().apply {
            putExtra("userId", equipUserId.toLongOrNull())
        }
        finish(RESULT_SELECT_USER, intent)
    }

    /**
     * This overload skips the confirmation dialog and closes right away with the given code and
     * data.
     */
    private fun finish(result: Int, intent: Intent?) {
        setResult(result, intent)
        super.finish()
    }
}
