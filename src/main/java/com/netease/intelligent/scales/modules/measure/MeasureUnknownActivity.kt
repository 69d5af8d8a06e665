/*
 * Asks whether the person just measured is the scale's current user, and sends the answer back to
 * the calling activity as a result code. On creation it loads the current user and shows their
 * profile name. The three buttons pick that user, open a list of the focused equipment's other
 * users (optionally with an entry for adding one), or ask for a remeasure. Chosen users are
 * returned as a Long "userId" extra, and every exit runs through the private two-argument finish.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.netease.intelligent.scales.modules.user.UserEntry
import com.netease.intelligent.scales.util.ScalesManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class MeasureUnknownActivity : BaseActivity() {
    companion object {
        /**
         * These codes reach the caller through setResult in the private finish overload;
         * RESULT_QUIT is sent only after the leave dialog is confirmed.
         */
        val RESULT_SELECT_USER = 2
        val RESULT_REMEASURE = 3
        val RESULT_QUIT = 4

        fun buildIntent(context: Context, equipUserIds: Array<String>, canAddUser: Boolean): Intent {
            val intent = Intent(context, MeasureUnknownActivity::class.java)
            intent.putExtra("equipUserIds", equipUserIds)
            intent.putExtra("canAddUser", canAddUser)
            return intent
        }
    }

    private val mEquipUserIds by lazy { intent.getStringArrayExtra("equipUserIds") }
    private val mCanAddUser by lazy { intent.getBooleanExtra("canAddUser", false) }

    private val mContentTV by bindView<TextView>(R.id.tv_content)
    private val mIsMeBtn by bindView<Button>(R.id.btn_is_me)
    private val mSelectUserBtn by bindView<Button>(R.id.btn_select_user)
    private val mRetryBtn by bindView<Button>(R.id.btn_retry)

    /**
     * Set by getData before the switch to the main thread; it stays null until loading completes,
     * so "is me" does nothing before then.
     */
    private var mCurrentUser: EquipUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure_unknown)
        init()
        getData()
    }

    /**
     * Overriding finish makes every plain finish() call show this confirmation instead of closing;
     * the private overload calls super.finish() so it does not loop back here.
     */
    override fun finish() {
        FlyDialog.build(this)
            .setMessage(message = "离开本页面，本次测量数据将不再保存")
            .setPositiveButton(text = "确认离开") { finish(RESULT_QUIT, null) }
            .setNegativeButton(text = "取消")
            .show()
    }

    private fun init() {
        mIsMeBtn.setOnClickListener {
            val equipUserId = mCurrentUser?.equipUserId
            if (equipUserId.isNullOrBlank()) {
                return@setOnClickListener
            }
            selectUser(equipUserId)
        }

        mSelectUserBtn.setOnClickListener {
            ScalesManager.getFocusEquip()
                    .flatMap { EquipUserPresenter.getUserList(it.id) }
                    .map { it.sortedBy { it.primaryId } }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val list = ArrayList(it)
                        // The current user is left out because the "is me" button already offers
                        // them.
                        list.removeAll { it.equipUserId == mCurrentUser?.equipUserId }
                        // Users with no linked profile are dropped, so each remaining row has a
                        // profile to take a name from.
                        list.removeAll { it.userProfileRelation.target == null }
                        showSelectUserDialog(list)
                    }, {
                        L.exception(it)
                    })
        }

        mRetryBtn.setOnClickListener {
            finish(RESULT_REMEASURE, null)
        }
    }

    private fun getData() {
        ScalesManager.getCurrentUser()
                .doOnNext { mCurrentUser = it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateUser(it)
                }, {
                    L.exception(it)
                })
    }

    private fun updateUser(equipUser: EquipUser) {
        val userProfile = equipUser.userProfileRelation.target
        val name = userProfile?.name.orEmpty()
        mContentTV.text = "请问你是 $name 吗？"
    }

    internal fun showSelectUserDialog(userList: List<EquipUser>) {
        val names = userList.map { it.userProfileRelation.target?.name }.toMutableList()
        // Stays -1 when adding is not allowed, and the dialog never reports -1, so every click
        // then maps to a user.
        var addUserIndex = -1
        if (mCanAddUser) {
            names.add("添加新用户")
            // The add entry is appended last, so lower indexes match userList directly; e.g. 3
            // users give names of size 4 and addUserIndex 3.
            addUserIndex = names.size - 1
        }
        AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle("选择用户")
                .setItems(names.toTypedArray()) { dialog, which ->
                    if (which == addUserIndex) {
                        addUser()
                    } else {
                        val equipUserId = userList[which].equipUserId
                        if (equipUserId.isNotBlank()) {
                            selectUser(equipUserId)
                        }
                    }
                    dialog.dismiss()
                }
                .show()
    }

    private fun selectUser(equipUserId: String) {
        val intent = Intent()
        // A non-numeric id becomes a null Long.
        intent.putExtra("userId", equipUserId.toLongOrNull())
        finish(RESULT_SELECT_USER, intent)
    }

    private fun addUser() {
        // Opens the add-user screen, then waits for the presenter's first TYPE_ADD_USER event
        // while this activity lives and returns that new user. Events of other types are ignored,
        // and the subscription ends at ON_DESTROY, so no result is sent if the activity is
        // destroyed first.
        ScalesManager.getFocusEquip()
                .doOnNext { UserEntry.showUserAdd(it.id) }
                .flatMap { EquipUserPresenter.flow().toObservable() }
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .filter { it.type == EquipUserPresenter.Event.TYPE_ADD_USER }
                .take(1)
                .map { it.equipUser!! }
                .subscribe({
                    val intent = Intent()
                    intent.putExtra("userId", it.equipUserId.toLongOrNull())
                    finish(RESULT_SELECT_USER, intent)
                }, {
                    it.printStackTrace()
                    showAlertMask("添加用户失败")
                })
    }

    /**
     * Setting the result before super.finish() ensures the caller receives it; going straight to
     * super skips the leave confirmation.
     */
    private fun finish(result: Int, intent: Intent?) {
        setResult(result, intent)
        super.finish()
    }
}
