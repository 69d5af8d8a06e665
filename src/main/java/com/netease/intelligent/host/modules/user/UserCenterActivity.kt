/*
 * Shows the signed-in main user's profile screen, with name, id, avatar, the share red dot and
 * cache size, plus entries for help, about and logout. On each resume the user is synced from the
 * cloud, and after that succeeds getData loads the main-type profile into mUserProfile, which
 * updateView renders. listenerUser pushes later main-profile updates through the same field and
 * method. EventBus is registered in onCreate and unregistered in onDestroy so that onAuth can
 * close the screen on logout. getCache sizes the cache synchronously, and clearCache deletes the
 * directories on IO, clears the image caches, then shows the new size.
 */
package com.netease.intelligent.host.modules.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import code.solution.base.BaseException
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.TextUtil
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.config.HostConfig
import com.netease.intelligent.host.modules.about.AboutActivity
import com.netease.intelligent.host.modules.shareequip.home.ShareEquipEntry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.auth.AuthEvent
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.qiyu.QiyuUtil
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.user.UserManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserCenterActivity : BaseActivity() {
    /**
     * Null until the first load, or when no main profile exists; updateView then falls back to the
     * name and thumbnails of Auth.user.
     */
    private var mUserProfile: UserProfile? = null
    private val mNameTV: TextView by bindView(com.netease.intelligent.R.id.tv_name)
    private val mIdTV: TextView by bindView(com.netease.intelligent.R.id.tv_id)
    private val mCopyTV: TextView by bindView(com.netease.intelligent.R.id.tv_copy)
    private val mAvatarIV: ImageView by bindView(com.netease.intelligent.R.id.iv_avatar)
    private val mAvatarArrowIV: ImageView by bindView(com.netease.intelligent.R.id.iv_avatar_arrow)
    private val mShareView: View by bindView(R.id.view_share)
    private val mShareRedDotIV: ImageView by bindView(com.netease.intelligent.R.id.iv_share_red_dot)
    private val mClearView: View by bindView(R.id.view_clear)
    private val mClearSizeTV: TextView by bindView(com.netease.intelligent.R.id.tv_clear_size)
    private val mHelpView: View by bindView(R.id.view_help)
    private val mAboutView: View by bindView(R.id.view_about)
    private val mLogoutTV: TextView by bindView(com.netease.intelligent.R.id.tv_logout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_user_center)
        init()
        listenerUser()
        // onAuth only receives logout events while this registration is active, and the unregister
        // in onDestroy balances it.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so edits made on other screens show up on return. getData
        // runs only after the sync succeeds; a failed sync is only logged and the view keeps its
        // previous content.
        UserManager.syncFromCloud()
            .subscribe(
                { getData() },
                { L.exception(it) }
            )

        // The unread count is fetched separately from the user sync, so a failed sync does not
        // stop the red dot from updating.
        getUnreadMsgData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun init() {
        // The avatar and its arrow share this lambda. The editor opens only after ensureMainUser's
        // response passes handleItemResponse; any error is logged and no editor opens.
        val showUserEditFun = {
            UserManager.ensureMainUser()
                .subscribeOn(Schedulers.io())
                .handleItemResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { UserEntry.showUserEdit() },
                    { L.exception(it) }
                )
        }
        mAvatarIV.clickWithDebounce {
            showUserEditFun()
        }
        mAvatarArrowIV.clickWithDebounce {
            showUserEditFun()
        }

        mCopyTV.clickWithDebounce {
            // Copies the same pid that updateView shows in mIdTV.
            TextUtil.copy(this, Auth.user.pid.toString())
            UIUtils.showToast(getString(R.string.host_copy_success))
        }

        // The dot starts from the count cached by earlier fetches, and getUnreadMsgData corrects
        // it after the request returns.
        mShareRedDotIV.isVisible = HostConfig.UNREAD_MSG_NUMBER > 0
        mShareView.clickWithDebounce {
            // Passes 1 when unread messages exist and 0 otherwise.
            ShareEquipEntry.showHome(this, if (HostConfig.UNREAD_MSG_NUMBER > 0) 1 else 0)
        }

        // The cache directories are walked synchronously on the main thread while the screen is
        // being built.
        mClearSizeTV.text = getCache()
        mClearView.clickWithDebounce {
            clearCache()
        }

        mHelpView.clickWithDebounce {
            QiyuUtil.openService(this)
        }
        mAboutView.clickWithDebounce {
            BaseEntry.startActivity(AboutActivity::class.java)
        }

        mLogoutTV.clickWithDebounce {
            // doFinally hides the mask after both success and error, so it cannot stay on screen.
            showLoadingMask()
            Hub.api(KernelApi::class)
                .logout(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    hideLoadingMask()
                }
                .subscribe(
                    { response -> },
                    { throwable -> handleError(throwable) }
                )
        }
    }

    private fun getData() {
        UserPresenter.getByUserType(UserProfile.USER_TYPE_MAIN)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                mUserProfile = list.firstOrNull()
                updateView()
            }, { L.exception(it) }
            )
    }

    private fun updateView() {
        val userProfile = mUserProfile
        val user = Auth.user
        // The profile name is used only when nameComplete() returns true; a null profile or an
        // incomplete name shows the auth nickname instead.
        mNameTV.text = if (userProfile?.nameComplete() == true) {
            userProfile!!.name
        } else {
            user.nickname
        }
        mIdTV.text = getString(R.string.host_user_id, user.pid.toString())
        mCopyTV.visibility = View.VISIBLE
        // The avatar is chosen in this order: a non-blank profile avatar, then the auth user's
        // thumbnails, then the default drawable.
        if (userProfile != null && !userProfile.avatar.isNullOrBlank()) {
            UIUtils.loadImage(userProfile.avatar, mAvatarIV)
        } else if (!user.thumbnails.isBlank()) {
            UIUtils.loadImage(user.thumbnails, mAvatarIV)
        } else {
            mAvatarIV.setImageResource(R.drawable.img_avatar_default)
        }
    }

    private fun listenerUser() {
        UserPresenter.flow()
            .subscribeOn(Schedulers.newThread())
            .bindToLifecycle(life)
            .filter {
                // Only update events for the main-type profile pass; other event types and other
                // user types are dropped before the hop to the main thread.
                it.type == UserPresenter.Event.TYPE_UPDATE_USER &&
                    it.userProfile?.userType == UserProfile.USER_TYPE_MAIN
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    mUserProfile = it.userProfile
                    updateView()
                },
                { L.exception(it) }
            )
    }

    private fun handleError(e: Throwable?) {
        e?.let { L.exception(it) }
        // When the throwable has no message, the generic network error string is shown.
        UIUtils.showToast(e?.message ?: getString(R.string.network_error))
    }

    @Subscribe
    fun onAuth(event: AuthEvent) {
        // Login events are ignored; a logout closes this screen and sets the shared cookie flag.
        if (!event.login) {
            finish()
            sNeedClearCookie = true
        }
    }

    private fun getUnreadMsgData() {
        RetrofitUtil.createService(Action::class.java)
            .unReadMsgNum()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.isOk()) {
                        // The count is stored in HostConfig so that the next screen's init can
                        // show the dot before its own fetch returns.
                        HostConfig.UNREAD_MSG_NUMBER = response.result!!
                        mShareRedDotIV.isVisible = HostConfig.UNREAD_MSG_NUMBER > 0
                    }
                },
                { L.exception(it) }
            )
    }

    companion object {
        /**
         * Both templates receive whole numbers from integer division, so fractions are cut off
         * rather than rounded.
         */
        private const val FILE_SIZE_KB = "%sKB"
        private const val FILE_SIZE_MB = "%sMB"
    }

    /**
     * Adds up the internal cache and three external directories. Each external lookup that throws
     * BaseException is logged and counts as 0. For example, 1,572,864 bytes is at least 1,048,576,
     * so the result is 1572864/1024/1024 = 1 and shows "1MB". 524,288 bytes shows "512KB", and
     * anything under 1024 bytes shows "0KB".
     */
    private fun getCache(): String {
        var fileSize = 0L
        // 应用内部缓存
        fileSize += FileManager.getFileSize(FileManager.getCacheDir(this))
        // 外部缓存
        fileSize += try {
            FileManager.getFileSize(FileManager.getExternalCacheDir(this))
        } catch (e: BaseException) {
            L.exception(e)
            0L
        }
        fileSize += try {
            FileManager.getFileSize(FileManager.getExternalDownloadDir(this))
        } catch (e: BaseException) {
            L.exception(e)
            0L
        }
        fileSize += try {
            FileManager.getFileSize(FileManager.getExternalPhotoDir(this))
        } catch (e: BaseException) {
            L.exception(e)
            0L
        }
        return if (fileSize >= 1 * 1024 * 1024) {
            String.format(FILE_SIZE_MB, fileSize / 1024 / 1024)
        } else {
            String.format(FILE_SIZE_KB, fileSize / 1024)
        }
    }

    private fun clearCache() {
        lifecycleScope.launch {
            // flowOn(Dispatchers.IO) moves only this deletion block onto IO. The later
            // flatMapConcat steps and the collector run in lifecycleScope's context, which is the
            // main thread that the memory-cache clear needs.
            flow {
                FileManager.removeFile(this@UserCenterActivity, FileManager.getCacheDir(this@UserCenterActivity))
                FileManager.removeFile(this@UserCenterActivity, FileManager.getExternalCacheDir(this@UserCenterActivity))
                FileManager.removeFile(this@UserCenterActivity, FileManager.getExternalDownloadDir(this@UserCenterActivity))
                FileManager.removeFile(this@UserCenterActivity, FileManager.getExternalPhotoDir(this@UserCenterActivity))
                emit(true)
            }
                .flowOn(Dispatchers.IO)
                .flatMapConcat {
                    // SDK 内存高速缓存的图片资源 在主线程删除
                    UIUtils.clearMemory(this@UserCenterActivity)
                }
                .flatMapConcat {
                    // SDK 磁盘缓存的图片资源
                    UIUtils.clearDiskCache(this@UserCenterActivity)
                }
                .catch {
                    // catch logs the error and ends the flow without emitting, so on any failure
                    // neither the success mask nor the refreshed size appears.
                    L.exception(it)
                }
                .collectLatest {
                    showSuccMask(R.string.host_user_clear_cache_success)
                    // The size is recomputed after clearing, which shows whatever is left in the
                    // four directories.
                    mClearSizeTV.text = getCache()
                }
        }
    }
}
