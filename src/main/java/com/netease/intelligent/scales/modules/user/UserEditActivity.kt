/*
 * Lets the user edit one scale user's profile (nickname, gender, birthday, height) and delete
 * users who are not the main user. onCreate loads the equipment user named by the intent extra on
 * an IO thread, then fetches its linked UserProfile, and renders it on the main thread into four
 * InfoList items. Saving validates those items, copies their values into the shared mProfile and
 * sends it with UserPresenter.updateUser. mProfile and the item fields are lateinit and are set
 * only in renderUserInfo, so they exist only after the profile has loaded.
 */
package com.netease.intelligent.scales.modules.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.infolist.DateItem
import com.netease.intelligent.base.widget.infolist.EditableItem
import com.netease.intelligent.base.widget.infolist.HeightItem
import com.netease.intelligent.base.widget.infolist.InfoItem
import com.netease.intelligent.base.widget.infolist.InfoList
import com.netease.intelligent.base.widget.infolist.SingleChoiceItem
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.config.UserConfig
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

class UserEditActivity : BaseActivity() {

    /**
     * Read lazily from the extra that buildIntent puts in the intent. onCreate and delete apply !!
     * to it, so the activity has to be started with that extra present.
     */
    private val mEquipUserId by lazy { intent.getStringExtra("equipUserId") }
    /**
     * The logged-in account. For the main user, its nickname, sex and birthday fill any fields the
     * profile leaves empty.
     */
    private val mUserInfo by lazy { Auth.user }

    private lateinit var mProfile: UserProfile
    private lateinit var mNickNameItem: EditableItem
    private lateinit var mGenderItem: SingleChoiceItem
    private lateinit var mBirthDay: DateItem
    private lateinit var mHeight: HeightItem
    /**
     * Pairs each gender code with its display label; SingleChoiceItem uses these pairs as its
     * choices. It is filled in onCreate because getString needs the activity's resources.
     */
    private val mGenderMap = ArrayList<Pair<Int, String>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scales_activity_user_edit)
        window.setBackgroundDrawableResource(R.color.fill_4)
        mGenderMap.apply {
            add(UserProfile.GENDER_GIRL to getString(R.string.female))
            add(UserProfile.GENDER_BOY to getString(R.string.male))
        }
        // handleItemResponse unwraps the equipment user, then flatMap loads the profile by its
        // userProfileId. An error in either step reaches onError.
        val request = EquipUserManager.get(mEquipUserId!!).subscribeOn(Schedulers.io())
        request.handleItemResponse()
            .flatMap {
                UserPresenter.getUser(it.userProfileId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MyObserver<UserProfile>(this) {
                override fun onNext(t: UserProfile) {
                    renderUserInfo(t)
                }

                override fun onError(e: Throwable) {
                    handleError(e)
                    // Closes the screen on error because the items are never created without a
                    // profile.
                    finish()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.netease.intelligent.kernel.R.menu.save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item may be null; the safe call then gives null, which never equals menu_save.
        if (item?.itemId == com.netease.intelligent.kernel.R.id.menu_save) {
            save()
        }
        return super.onOptionsItemSelected(item)
    }
    private fun renderUserInfo(profile: UserProfile) {
        mProfile = profile
        // Nickname precedence is the profile name, then the account nickname (main user only),
        // otherwise an empty string.
        val nickname = if (profile.name.isNotEmpty()) {
            profile.name
        } else if (profile.userType == UserProfile.USER_TYPE_MAIN && mUserInfo.nickname.isNotEmpty()) {
            //本人
            mUserInfo.nickname
        } else {
            ""
        }
        mNickNameItem = EditableItem(getString(R.string.kernel_user_edit_nickname), nickname).apply {
            setLengthLimit(1, 20)
        }

        // Same precedence for gender; a negative account sex counts as unset, so the item starts
        // with no choice.
        val gender = if (profile.gender != null) {
            profile.gender
        } else if (profile.userType == UserProfile.USER_TYPE_MAIN && mUserInfo.sex >= 0) {
            //本人
            mUserInfo.sex
        } else {
            null
        }

        mGenderItem = SingleChoiceItem(getString(R.string.kernel_user_edit_gender), gender, mGenderMap)

        // Same precedence for birthday; a negative account birthday counts as unset.
        val birthday = if (profile.birthday != null) {
            profile.birthday
        } else if (profile.userType == UserProfile.USER_TYPE_MAIN && mUserInfo.birthday >= 0) {
            //本人
            mUserInfo.birthday
        } else {
            null
        }

        // Allowed birthday range derived from the configured age limits
        val birthDayMin = Calendar.getInstance().apply {
            // Going back USER_AGE_MAX years and then forward one day makes the earliest selectable
            // date the day after today's date that many years ago.
            add(Calendar.YEAR, -ScalesConfig.USER_AGE_MAX)
            add(Calendar.DAY_OF_MONTH, 1)
        }
        val birthDayMax = Calendar.getInstance().apply {
            // The latest selectable birthday is today's date USER_AGE_MIN years ago, so the
            // youngest user is USER_AGE_MIN years old.
            add(Calendar.YEAR, -ScalesConfig.USER_AGE_MIN)
        }

        mBirthDay = DateItem(
            getString(R.string.kernel_user_add_birth_name),
            birthday, birthDayMin, birthDayMax
        )

        // A stored -1 is treated like null, so the height item starts empty rather than showing
        // -1.
        val height = if (profile.height != null && profile.height != -1) {
            profile.height
        } else {
            null
        }
        val weight = if (profile.weight != null && profile.weight != -1) {
            profile.weight
        } else {
            null
        }

        mHeight = HeightItem(
            getString(R.string.kernel_user_add_height_name),
            height,
            UserConfig.USER_HEIGHT_MIN,
            UserConfig.USER_HEIGHT_MAX

        )
        val infoList = findViewById<InfoList>(R.id.info_list)
        infoList.createItems(
            arrayListOf<InfoItem<*>>(
                mNickNameItem,
                mGenderItem,
                mBirthDay,
                mHeight
            )
        )

        // The main user has no delete button; the other users get one that first asks for
        // confirmation.
        if (mProfile.userType == UserProfile.USER_TYPE_MAIN) {
            findViewById<TextView>(R.id.delete).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.delete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.delete).setOnClickListener {
                delete(false)
            }
        }
    }

    /**
     * Works in two stages: false shows the confirm dialog, and its positive button calls back with
     * true to do the removal.
     */
    private fun delete(confirmed: Boolean) {
        if (!confirmed) {
            FlyDialog.build(this)
                .setTitle(R.string.delete_confirm)
                .setPositiveButton(R.string.ok) {
                    delete(true)
                }
                .setNegativeButton(R.string.cancel)
                .show()
        } else {
            showLoadingMask("删除中")
            // doOnError hides the mask and shows a toast, and the subscribe error handler logs the
            // exception. On success, handleDeleteOk closes the screen.
            EquipUserPresenter.remove(mEquipUserId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { handleError(it) }
                .subscribe({ handleDeleteOk() }, L::exception)
        }
    }

    private fun handleDeleteOk() {
        hideLoadingMask()
        showSuccMask(R.string.kernel_user_del_succ)
        finish()
    }

    private fun save() {
        // mProfile is changed only after validation passes, but before the request. A failed
        // update therefore leaves the edited values in mProfile.
        if (checkInput()) {
            showLoadingMask("保存中")
            with(mProfile) {
                // Falls back to an empty string, although checkInput has already rejected a blank
                // nickname.
                name = mNickNameItem.value ?: ""
                gender = mGenderItem.value
                birthday = mBirthDay.value
                height = mHeight.value
            }
            UserPresenter.updateUser(mProfile)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    hideLoadingMask()
                    handleError(it)
                }
                .subscribe({
                    hideLoadingMask()
                    // The main user with an equipment id gets a dialog whose single button closes
                    // the screen. Every other user gets a success mask and the screen closes at
                    // once.
                    if (mProfile.userType == UserProfile.USER_TYPE_MAIN && mEquipUserId != null) {
                        //本人用户资料已更新，提示是否同步到设备
                        FlyDialog.build(this)
                            .setTitle(R.string.kernel_user_add_succ)
                            .setMessage(R.string.kernel_user_add_succ_sync)
                            .setPositiveButton(R.string.kernel_user_add_succ_sync_ok) {
                                finish()
                            }
                            .show()
                    } else {
                        showSuccMask(R.string.kernel_user_add_succ)
                        finish()
                    }


                }, L::exception)
        }
    }

    private fun checkInput(): Boolean {
        // Checks run in display order, and the first failure shows its toast and returns false.
        // This means only one problem is reported per save.
        if (mNickNameItem.value.isNullOrBlank()) {
            UIUtils.showToast(getString(R.string.kernel_user_add_nickname_alert))
            return false
        } else if (StringUtils.stringLength(mNickNameItem.value.toString()) > 20) {
            UIUtils.showToast(getString(R.string.kernel_user_add_nickname_too_long))
            return false
        } else if (mGenderItem.value == null) {
            UIUtils.showToast(getString(R.string.kernel_user_add_sex_alert))
            return false
        } else if (mBirthDay.value == null) {
            UIUtils.showToast(getString(R.string.kernel_user_add_birth_alert))
            return false
        } else if ((mBirthDay.value ?: 0L) >= System.currentTimeMillis()) {
            UIUtils.showToast(getString(R.string.kernel_user_add_birth_alert_max))
            return false
        } else if (mHeight.value == null) {
            UIUtils.showToast(getString(R.string.kernel_user_add_height_alert))
            return false
        }
        return true
    }

    /**
     * Logs the error, clears any loading mask and shows the exception's message. If the message is
     * null, the network_error text is shown instead.
     */
    private fun handleError(e: Throwable) {
        L.exception(e)
        hideLoadingMask()
        UIUtils.showToast(e.message ?: getString(R.string.network_error))
    }

    companion object {
        /**
         * Builds the intent that carries the "equipUserId" extra, which mEquipUserId reads.
         */
        fun buildIntent(context: Context, equipUserId: String): Intent {
            return Intent(context, UserEditActivity::class.java).apply {
                putExtra("equipUserId", equipUserId)
            }
        }
    }
}
