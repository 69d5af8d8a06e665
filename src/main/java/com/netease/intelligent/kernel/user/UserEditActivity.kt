/*
 * Shows and edits one user profile. onCreate loads the profile by id through UserPresenter on an
 * io thread. renderUserInfo then fills an InfoList with nickname, gender, birthday, height and
 * weight items, using the logged-in account's data as a fallback for the main user. The save menu
 * action copies the item values back into the held profile, checks only the properties passed in
 * through the intent, and sends the profile to UserPresenter.updateUser. Avatar changes run
 * through a source dialog, a permission request whose request code comes back to
 * requestPermissionSuccessBack, the camera or gallery, a crop step, and an upload whose returned
 * URL is stored on the profile.
 */
package com.netease.intelligent.kernel.user

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.NullResponseException
import com.netease.intelligent.base.util.ImageUtils
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.doOnNetworkError
import com.netease.intelligent.base.widget.CircleImageView
import com.netease.intelligent.base.widget.infolist.DateItem
import com.netease.intelligent.base.widget.infolist.EditableItem
import com.netease.intelligent.base.widget.infolist.HeightItem
import com.netease.intelligent.base.widget.infolist.InfoList
import com.netease.intelligent.base.widget.infolist.SingleChoiceItem
import com.netease.intelligent.base.widget.infolist.WeightItem
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.components.kernel.KernelUserApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.auth.user.UserInfo
import com.netease.intelligent.kernel.config.UserConfig
import com.netease.intelligent.kernel.login.RememberLastLoginUtil
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.util.UploadUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar

class UserEditActivity : BaseActivity() {

    /**
     * The five item fields are built in renderUserInfo and are the only source of the values
     * save() and checkInput read.
     */
    private lateinit var mNickNameItem: EditableItem
    private lateinit var mBirthDay: DateItem
    private lateinit var mHeight: HeightItem
    private lateinit var mWeight: WeightItem
    private lateinit var mGenderItem: SingleChoiceItem

    /**
     * Holds the profile as loaded. save() and the avatar upload change it in place and send the
     * whole object to updateUser, so fields this page does not show are sent back as they were.
     */
    private lateinit var mProfile: UserProfile

    companion object {
        /**
         * Request codes handed to requestPermissionIfNotExist. They come back as callBackParams in
         * requestPermissionSuccessBack, which uses them to choose between the camera and the
         * gallery.
         */
        const val PICTURE = 2048
        const val ALBUM_BROWSE = 4096

        /**
         * Properties are stored by their toString text and read back with valueOf in
         * mUserPropertyList, so they only round-trip while toString returns the enum constant
         * name. Passing no properties gives an empty list, and checkInput then requires nothing.
         */
        fun buildIntent(
            context: Context,
            userProfileId: String,
            vararg userProperties: KernelUserApi.UserProperty
        ): Intent {
            val intent = Intent(context, UserEditActivity::class.java)
            intent.putExtra("userProfileId", userProfileId)
            intent.putStringArrayListExtra(
                "userProperties",
                userProperties.map { it.toString() } as ArrayList<String>
            )
            return intent
        }
    }

    /**
     * Read lazily on first use, which is the getUser call in onCreate. The key must match the one
     * written in buildIntent.
     */
    private val mUserProfileId: String by lazy {
        intent.getStringExtra("userProfileId")
    }
    /**
     * Decides which fields checkInput requires. A property missing from this list is saved even
     * when its item is empty.
     */
    private val mUserPropertyList: List<KernelUserApi.UserProperty> by lazy {
        intent.getStringArrayListExtra("userProperties").map {
            KernelUserApi.UserProperty.valueOf(it)
        }
    }

    /**
     * Account data from Auth. It is used only as a fallback when the loaded profile is the main
     * user and the profile's own field is empty or unset.
     */
    private val mUserInfo: UserInfo by lazy {
        Auth.user
    }

    /**
     * Options for SingleChoiceItem as (stored value, label) pairs. onCreate adds female first,
     * then male.
     */
    private val mGenderMap = ArrayList<Pair<Int, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kernel_activity_user_edit)


        val avatar = findViewById<ConstraintLayout>(R.id.constraintLayout)
        avatar.setOnClickListener {
            avatarFrom()
        }

        mGenderMap.add(Pair(UserProfile.GENDER_GIRL, getString(R.string.female)))
        mGenderMap.add(Pair(UserProfile.GENDER_BOY, getString(R.string.male)))

        // The result is delivered on the main thread so renderUserInfo can touch views. A failure
        // goes to handleError, which logs it, hides the mask and shows a toast.
        UserPresenter.getUser(mUserProfileId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MyObserver<UserProfile>(this) {
                override fun onNext(userProfile: UserProfile) {
                    renderUserInfo(userProfile)
                }

                override fun onError(e: Throwable) {
                    handleError(e)
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Save is ignored until the profile has loaded, because save() writes into mProfile.
            R.id.menu_save -> if (::mProfile.isInitialized) save()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun renderUserInfo(userProfile: UserProfile) {
        // mProfile and the item fields are lateinit and are set only here, once getUser emits.
        // save() is skipped until then. The avatar upload reads mProfile, so it throws if it runs
        // before the profile has loaded.
        mProfile = userProfile

        // Avatar priority is the profile's own avatar URL first, then the account thumbnail for
        // the main user, and otherwise the bundled default image.
        if (userProfile.avatar.isNotBlank()) {
            UIUtils.loadImage(userProfile.avatar, findViewById(R.id.avatar))
        } else if (userProfile.userType == UserProfile.USER_TYPE_MAIN && mUserInfo.thumbnails.isNotBlank()) {
            UIUtils.loadImage(mUserInfo.thumbnails, findViewById(R.id.avatar))
        } else {
            findViewById<CircleImageView>(R.id.avatar).setImageResource(R.drawable.img_avatar_default)
        }


        // Uses the same fallback order as the avatar. For example, a main-user profile with an
        // empty name and an account nickname of "Ann" shows "Ann", while a non-main profile with
        // an empty name shows an empty field.
        val nickname = if (userProfile.name.isNotEmpty()) {
            userProfile.name
        } else if (userProfile.userType == UserProfile.USER_TYPE_MAIN && mUserInfo.nickname.isNotEmpty()) {
            mUserInfo.nickname
        } else {
            ""
        }
        mNickNameItem = EditableItem(getString(R.string.kernel_user_edit_nickname), nickname)
        mNickNameItem.setLengthLimit(1, 30)
        // A negative value counts as unset in both sources, and null leaves the choice unselected.
        // For example, a main profile with gender -1 and account sex 1 resolves to 1.
        val gender =
            if (userProfile.gender != null && userProfile.gender!! >= 0) userProfile.gender else if (userProfile.userType == UserProfile.USER_TYPE_MAIN && mUserInfo.sex >= 0) mUserInfo.sex else null
        mGenderItem = SingleChoiceItem(
            getString(R.string.kernel_user_edit_gender),
            gender,
            mGenderMap
        )
        // A non-null profile birthday always wins. The account birthday is used only for the main
        // user and only when it is zero or more.
        val birthday = if (userProfile.birthday != null) {
            userProfile.birthday
        } else if (userProfile.userType == UserProfile.USER_TYPE_MAIN && mUserInfo.birthday >= 0) {
            mUserInfo.birthday
        } else {
            null
        }
        // 1990-1-1 00:00:00 的时间戳
        val realBirthday = if (birthday == null || birthday == 0L) 631123200000 else birthday
        // endCal is January 1 of UserConfig.USER_BIRTHDAY_MAX, keeping the current time of day.
        // maxCal is today minus USER_AGE_MIN years; with a minimum age of 3, a date in 2024 gives
        // a date in 2021. DateItem decides how each bound is applied.
        val endCal = Calendar.getInstance()
        endCal[Calendar.YEAR] = UserConfig.USER_BIRTHDAY_MAX
        endCal[Calendar.DAY_OF_YEAR] = 1
        val maxCal = Calendar.getInstance()
        maxCal.add(Calendar.YEAR, -UserConfig.USER_AGE_MIN)
        mBirthDay = DateItem(
            getString(R.string.kernel_user_add_birth_name),
            realBirthday,
            endCal,
            maxCal
        )
        // Both null and -1 mean unset for height and weight. Either one gives a null item value,
        // which checkInput flags when the field is required.
        val height =
            if ((userProfile.height != null) && (userProfile.height != -1)) userProfile.height else null
        mHeight = HeightItem(
            getString(R.string.kernel_user_add_height_name), height,
            UserConfig.USER_HEIGHT_MIN, UserConfig.USER_HEIGHT_MAX
        )
        val weight =
            if ((userProfile.weight != null) && (userProfile.weight != -1)) userProfile.weight else null
        mWeight = WeightItem(getString(R.string.kernel_user_weight), weight)

        // The order of this list sets the on-screen order of the items.
        findViewById<InfoList>(R.id.info_list).createItems(
            arrayListOf(
                mNickNameItem,
                mGenderItem,
                mBirthDay,
                mHeight,
                mWeight
            )
        )

        // The main profile cannot be deleted from this page. Other profiles get a delete button
        // that first asks for confirmation.
        if (mProfile.userType == UserProfile.USER_TYPE_MAIN) {
            findViewById<TextView>(R.id.delete).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.delete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.delete).setOnClickListener {
                delete(false)
            }
        }

        findViewById<TextView>(R.id.deregister).setOnClickListener {
            // After confirmation the deregister request runs on an io thread. On success it shows
            // a success mask and then logs out through the KernelApi hub. The loading mask is
            // hidden in doFinally whether logout succeeds or fails, and the remembered login is
            // cleared only when logout succeeds.
            FlyDialog.build(this).setTitle(R.string.kernel_deregister_title)
                .setMessage(R.string.kernel_deregister_content)
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.kernel_deregister_ok_text) {
                    API.ACTION.userDeRegister()
                        .subscribeOn(Schedulers.io())
                        .handleAnyResponse { true }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            showSuccMask(resources.getString(R.string.kernel_deregister_success))
                            showLoadingMask()
                            Hub.api(KernelApi::class).logout(this)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally {
                                    hideLoadingMask()
                                }
                                .subscribe({
                                    RememberLastLoginUtil.clear(this)
                                }, { e ->
                                    handleError(e)
                                })
                        }, {
                            // A failed deregister is logged and shown as a fail mask, and no
                            // logout is attempted.
                            L.exception(it)
                            showFailMask(resources.getString(R.string.kernel_deregister_fail))
                        })
                }.show()
        }
    }

    /**
     * The delete button calls this with false. The dialog's OK button then calls it again with
     * confirm set to true.
     */
    private fun delete(confirm: Boolean) {
        if (!confirm) {
            FlyDialog.build(this).setTitle(R.string.delete_confirm)
                .setPositiveButton(R.string.ok) {
                    delete(true)
                }
                .setNegativeButton(R.string.cancel)
                .show()
        }
    }

    private fun save() {
        // Nothing is written into mProfile unless every required field passes, so a failed check
        // leaves the profile untouched.
        if (checkInput()) {
            showLoadingMask("保存中")
            // A null nickname becomes an empty string. The other values, including nulls, are
            // copied as they are.
            mProfile.name = mNickNameItem.value ?: ""
            mProfile.gender = mGenderItem.value
            mProfile.birthday = mBirthDay.value
            mProfile.height = mHeight.value
            mProfile.weight = mWeight.value
            // The result is observed on the main thread. On error, doOnError hides the mask and
            // shows a toast before the error lambda logs it. On success the page shows a success
            // mask and closes.
            UserPresenter.updateUser(mProfile).observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    hideLoadingMask()
                    handleError(it)
                }
                .subscribe({
                    hideLoadingMask()
                    showSuccMask(R.string.kernel_user_add_succ)
                    finish()
                }, {
                    L.exception(it)
                })
        }
    }

    private fun checkInput(): Boolean {
        // Only the properties named in the intent are checked, in the order name, gender,
        // birthday, height, weight. The first failure shows its toast and stops the check.
        if (mUserPropertyList.contains(KernelUserApi.UserProperty.Name)) {
            if (mNickNameItem.value.isNullOrBlank()) {
                UIUtils.showToast(getString(R.string.kernel_user_add_nickname_alert))
                return false
            }
            if (StringUtils.stringLength(mNickNameItem.value.toString()) > 20) {
                UIUtils.showToast(getString(R.string.kernel_user_add_nickname_too_long))
                return false
            }
        }
        if (mUserPropertyList.contains(KernelUserApi.UserProperty.Gender)) {
            if (mGenderItem.value == null) {
                UIUtils.showToast(getString(R.string.kernel_user_add_sex_alert))
                return false
            }
        }
        if (mUserPropertyList.contains(KernelUserApi.UserProperty.Birthday)) {
            if (mBirthDay.value == null) {
                UIUtils.showToast(getString(R.string.kernel_user_add_birth_alert))
                return false
            }
            val user_birth = mBirthDay.value
            // A birthday at or after the current instant is rejected. The fallback to 0 never
            // applies here, because a null birthday was already refused just above.
            if ((user_birth ?: 0L) >= System.currentTimeMillis()) {
                UIUtils.showToast(getString(R.string.kernel_user_add_birth_alert_max))
                return false
            }
        }
        if (mUserPropertyList.contains(KernelUserApi.UserProperty.Height)) {
            if (mHeight.value == null) {
                UIUtils.showToast(getString(R.string.kernel_user_add_height_alert))
                return false
            }
        }
        if (mUserPropertyList.contains(KernelUserApi.UserProperty.Weight)) {
            if (mWeight.value == null) {
                UIUtils.showToast(getString(R.string.kernel_user_add_weight_alert))
                return false
            }
        }
        return true
    }

    /**
     * Shared error path for loading, saving and logout. It logs the error, hides any loading mask,
     * and shows the exception message, or the network error text when the message is null.
     */
    fun handleError(e: Throwable) {
        L.exception(e)
        hideLoadingMask()
        UIUtils.showToast(e.message ?: getString(R.string.network_error))
    }

    /**
     * Offers album or camera. Each choice first shows an explanation dialog, and that dialog's
     * callback requests the permissions with the request code that later reaches
     * requestPermissionSuccessBack.
     */
    private fun avatarFrom() {
        val items = arrayOf("相册", "拍照")
        val builder = AlertDialog.Builder(this)
            .setTitle("修改头像")
            .setItems(items) { dialog, which ->
                dialog.dismiss()
                // The choice is matched by its label text, so the labels in items and this
                // comparison must stay identical.
                if (items[which] == "拍照") {
                    PermissionsDialogs.showCameraStorageTips(this@UserEditActivity, {
                        requestPermissionIfNotExist(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), PICTURE
                        )
                    })
                } else {
                    PermissionsDialogs.showStorageTips(this@UserEditActivity, {
                        requestPermissionIfNotExist(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            ALBUM_BROWSE
                        )
                    })
                }
            }
            .setNegativeButton("取消", null)
        val dialog = builder.create()
        dialog.show()
    }

    override fun requestPermissionSuccessBack(callBackParams: Any?) {
        // callBackParams is the request code passed in avatarFrom. Any other type makes the Int
        // cast throw.
        when (callBackParams as Int) {
            PICTURE -> {
                ImageUtils.openCameraImage(this)
            }
            ALBUM_BROWSE -> {
                ImageUtils.openLocalImage(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled camera, gallery or crop step ends the flow without any upload.
        if (resultCode == RESULT_CANCELED) {
            return
        }

        // The camera image is read from ImageUtils.imageUriFromCamera rather than from data. Both
        // the camera and gallery paths call cropImage with the same arguments, and the crop result
        // returns here as CROP_IMAGE.
        if (requestCode == ImageUtils.GET_IMAGE_BY_CAMERA) {
            //相机
            if (ImageUtils.imageUriFromCamera != null) {
                ImageUtils.cropImage(
                    this,
                    ImageUtils.imageUriFromCamera,
                    1,
                    1,
                    200,
                    200
                );
            }

        } else if (requestCode == ImageUtils.GET_IMAGE_FROM_PHONE) {
            //相册
            if (data != null && data.data != null) {
                ImageUtils.cropImage(
                    this,
                    data.data,
                    1,
                    1,
                    200,
                    200
                )
            }

        } else if (requestCode == ImageUtils.CROP_IMAGE) {
            //裁剪
            if (ImageUtils.cropImageUri != null) {
                // The crop output is taken from ImageUtils.cropImageUri when it is set, and
                // otherwise from the returned intent's data.
                getPhotoSucc(ImageUtils.cropImageUri)
            } else if (data != null && data.data != null) {
                getPhotoSucc(data.data)
            }
        }
    }

    /**
     * Uploads the image as the multipart field "file" to the headpic endpoint for this profile id.
     * A response without a url is turned into NullResponseException.
     */
    private fun getPhotoSucc(uri: Uri?) {
        if (uri == null) return
        val path = uri
        showLoadingMask("正在上传头像")
        UploadUtil.upload(
            path,
            "${API.HELPER.get()}/ai-app/account/headpic?userProfileId=${mProfile.id}", "file"
        ).handleAnyResponse()
            .map { it.url ?: throw NullResponseException() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNetworkError {
                // The doOnNetworkError hook shows a network alert. The doOnError hook then hides
                // the loading mask and shows an upload failure alert for every error, and the
                // final lambda only logs.
                showAlertMask(R.string.network_error);
            }
            .doOnError {
                hideLoadingMask()
                showAlertMask("头像上传失败")
            }
            .subscribe(
                { imgUrl ->
                    mProfile.avatar = imgUrl
                    // The new URL is saved with an updateUser call that nothing waits for and
                    // whose errors are only printed. The image view and success mask are updated
                    // straight away.
                    UserPresenter.updateUser(mProfile).subscribe({
                    }, { it.printStackTrace() })
                    UIUtils.loadImage(imgUrl, findViewById(R.id.avatar))
                    hideLoadingMask()
                    showSuccMask("修改头像成功！")
                },
                {
                    L.exception(it)
                }
            )
    }
}
