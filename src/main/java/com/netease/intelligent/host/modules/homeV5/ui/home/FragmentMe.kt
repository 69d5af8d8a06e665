/*
 * Builds a profile screen that shows the signed-in user's name, id and avatar, unread-count red
 * dots, a notification switch, the cache size and entries for family, sharing, help, about and
 * logout. User info reaches updateUserInfo by two paths: each onResume syncs from the cloud and
 * then reads the main profile once, and a subscription started on first visibility pushes later
 * updates for the main user. The unread counts are LiveData that onResume refreshes. The switch
 * state is re-read from the system on creation and on every resume, and user choices are stored
 * under the "SHOW_SYS_NOTIFICATION" preference. getCache measures the cache synchronously, and
 * clearCache deletes it off the main thread and then measures it again.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import code.solution.base.BaseException
import code.solution.widget.dialog.FlyDialog
import com.google.android.material.imageview.ShapeableImageView
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.TextUtil
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.util.getDp
import com.netease.intelligent.base.widget.Switch
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.about.AboutActivity
import com.netease.intelligent.host.modules.shareequip.home.ShareEquipEntry
import com.netease.intelligent.host.modules.user.UserEntry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.qiyu.QiyuUtil
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.msg.MsgManager
import com.netease.intelligent.kernel.store.user.UserManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class FragmentMe : BaseFragment() {

    /**
     * Created on first access. Only the notification switch handlers use it, to write the
     * "SHOW_SYS_NOTIFICATION" flag.
     */
    private val sp by lazy {
        SharedPrefsManager.getInstance(this)
    }

    companion object {
        /**
         * The %s receives a whole Long from integer division, so sizes are truncated rather than
         * rounded.
         */
        private const val FILE_SIZE_KB = "%sKB"
        private const val FILE_SIZE_MB = "%sMB"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.host_fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
    }

    private fun initView(rootView: View) {
        // Top padding equals the status bar height, so the scrolled content starts below it.
        rootView.findViewById<ScrollView>(R.id.sv)?.setPadding(0, UIUtils.calculateStatusBar(), 0, 0)
        rootView.findViewById<ConstraintLayout>(R.id.cl_head)?.run {
            layoutParams = layoutParams.apply {
                height = getDp(189)
            }
        }

        rootView.findViewById<ShapeableImageView>(R.id.iv_avatar)?.clickWithDebounce {
            UserEntry.showUserEdit()
        }

        rootView.findViewById<ImageView>(R.id.iv_avatar_arrow)?.clickWithDebounce {
            UserEntry.showUserEdit()
        }

        rootView.findViewById<ConstraintLayout>(R.id.cl_family)?.clickWithDebounce {
            activity?.startActivity(FlutterEntry.buildFamilyManagementIntent())
        }

        // Observed with viewLifecycleOwner so the observer goes away with the view; the dot shows
        // only for a positive count.
        MsgManager.unreadInviteCnt.observe(viewLifecycleOwner) {
            rootView.findViewById<ImageView>(R.id.iv_family_red_dot)?.visibility =
                if (it > 0) View.VISIBLE else View.GONE
        }

        rootView.findViewById<TextView>(R.id.tv_copy)?.clickWithDebounce {
            context?.run {
                TextUtil.copy(this, Auth.user.pid.toString())
            }
            UIUtils.showToast(getString(R.string.host_copy_success))
        }

        rootView.findViewById<ConstraintLayout>(R.id.cl_share)
                .clickWithDebounce {
                    // The count is null before the first fetch and is treated as 0. The second
                    // argument is 1 when unread shares exist, otherwise 0.
                    val unreadCount = MsgManager.unreadShareCnt.value ?: 0
                    ShareEquipEntry.showHome(activity, if (unreadCount > 0) {
                        1
                    } else {
                        0
                    })
                }

        MsgManager.unreadShareCnt.observe(viewLifecycleOwner) {
            rootView.findViewById<ImageView>(R.id.iv_share_red_dot)?.visibility =
                    if (it > 0) View.VISIBLE else View.GONE
        }

        rootView.findViewById<Switch>(R.id.switch_notification)?.run {
            // The displayed state uses checkNotificationStatus, while the click path checks system
            // permission through isNotificationEnabled.
            val isEnable = PermissionUtil.checkNotificationStatus(context)
            isChecked = isEnable
            setOnClickListener {
                // The handler treats isChecked as the state just chosen. Turning off asks for
                // confirmation, turning on without system permission opens the permission dialog,
                // and otherwise true is stored at once.
                if (!isChecked) {
                    showOffNotification()
                } else {
                     if (!PermissionUtil.isNotificationEnabled(context)) {
                         showNotificationPermission()
                     } else {
                         sp.setBoolean("SHOW_SYS_NOTIFICATION", true)
                     }
                }
            }
        }

        rootView.findViewById<TextView>(R.id.tv_clear_size)?.run {
            // Computed on the main thread during setup by walking the cache directories.
            text = getCache()
        }

        rootView.findViewById<ConstraintLayout>(R.id.cl_clear)?.clickWithDebounce {
            clearCache()
        }

        rootView.findViewById<ConstraintLayout>(R.id.cl_help)?.clickWithDebounce {
            activity?.run {
                QiyuUtil.openService(this)
            }
        }

        rootView.findViewById<ConstraintLayout>(R.id.cl_about)?.clickWithDebounce {
            BaseEntry.startActivity(AboutActivity::class.java)
        }

        rootView.findViewById<TextView>(R.id.tv_logout)?.clickWithDebounce {
            // The mask is shown first, and doFinally hides it whether logout succeeds or fails.
            activity?.showLoadingMask()
            Hub.api(KernelApi::class).logout(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        activity?.hideLoadingMask()
                    }
                    .subscribe({
                        //登出成功
                    }, {
                        // Failures are logged and shown as a toast through handleError; success
                        // needs no action here.
                        handleError(it)
                    })
        }
    }

    override fun onFirstVisible() {
        // Subscribes once; bindToLifecycle ties the subscription's disposal to the lifecycle.
        listenerUser()
    }

    override fun onVisibleFromCache() {
    }

    override fun onResume() {
        super.onResume()
        // After a successful sync the main profile is reloaded from local data. A failure is only
        // logged, and the shown info stays as it was.
        UserManager.syncFromCloud().subscribe({
            getUserInfo()
        }, {
            L.exception(it)
        })
        MsgManager.getUnreadInviteCnt()
        MsgManager.getUnreadShareCnt()
        // Re-syncs the switch because the user may have changed notification permission in system
        // settings, for example after showNotifySetting, while away from this screen.
        context?.let { cxt ->
            view?.findViewById<Switch>(R.id.switch_notification)?.run {
                isChecked = PermissionUtil.checkNotificationStatus(cxt)
            }
        }
    }

    override fun onHidden() {
    }

    private fun getUserInfo() {
        UserPresenter.getByUserType(UserProfile.USER_TYPE_MAIN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only the first main profile is used. An empty result gives null, so
                    // updateUserInfo falls back to Auth.user's nickname and thumbnail.
                    val result = it.firstOrNull()
                    updateUserInfo(result)
                }, {
                    L.exception(it)
                })
    }

    private fun listenerUser() {
        UserPresenter.flow()
                .subscribeOn(Schedulers.newThread())
                .bindToLifecycle(life)
                .filter {
                    // Only update events for the main user type pass, so changes to other profiles
                    // never reach the header.
                    it.type == UserPresenter.Event.TYPE_UPDATE_USER &&
                            it.userProfile?.userType == UserProfile.USER_TYPE_MAIN
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateUserInfo(it.userProfile)
                }, {
                    L.exception(it)
                })
    }

    private fun updateUserInfo(userProfile: UserProfile?) {
        val user = Auth.user
        view?.run {
            // The profile name is used only when nameComplete() is true; otherwise
            // Auth.user.nickname is shown.
            findViewById<TextView>(R.id.tv_name)?.text =
                    if (userProfile != null && userProfile.nameComplete()) userProfile.name else user.nickname
            findViewById<TextView>(R.id.tv_id)?.text = getString(R.string.host_user_id, user.pid.toString())
            // The copy button is made visible only once user info has been filled in.
            findViewById<TextView>(R.id.tv_copy)?.visibility = View.VISIBLE
            findViewById<ShapeableImageView>(R.id.iv_avatar)?.run {
                // Avatar priority is a non-blank profile avatar, then a non-blank Auth.user
                // thumbnail, then the bundled default image.
                when {
                    userProfile != null && !userProfile.avatar.isNullOrBlank() -> {
                        UIUtils.loadImage(userProfile.avatar, this)
                    }
                    user.thumbnails.isNotBlank() -> {
                        UIUtils.loadImage(user.thumbnails, this)
                    }
                    else -> {
                        setImageResource(R.drawable.img_avatar_default)
                    }
                }
            }
        }
    }

    private fun showOffNotification() {
        context?.run {
            FlyDialog.build(this)
                    .setTitle(R.string.host_off_notification_title)
                    .setMessage(R.string.host_off_notification_msg)
                    .setPositiveButton(R.string.host_confirm_off) {
                        // Confirming forces the switch off and stores false, so the preference and
                        // the switch agree.
                        view?.run {
                            findViewById<Switch>(R.id.switch_notification)?.run {
                                isChecked = false
                            }
                        }
                        sp.setBoolean("SHOW_SYS_NOTIFICATION", false)
                    }
                    .setNegativeButton(R.string.cancel) {
                        // Cancelling restores the switch to on, undoing the toggle that opened the
                        // dialog.
                        view?.run {
                            findViewById<Switch>(R.id.switch_notification)?.run {
                                isChecked = true
                            }
                        }
                    }
                    .showRealCommonDialog()
        }
    }

    private fun showNotificationPermission() {
        context?.run {
            FlyDialog.build(this)
                    .setTitle(R.string.host_on_notification_title)
                    .setMessage(R.string.host_on_notification_msg, alertContentAlign = 1)
                    .setImage(R.drawable.img_msg)
                    .setPositiveButton(R.string.host_notification_enable_dialog_ok) {
                        // Opens system settings with the switch left on; onResume re-reads the
                        // real state when the user returns.
                        PermissionUtil.showNotifySetting(this)
                    }
                    .setNegativeButton(R.string.host_notification_enable_dialog_cancel) {
                        // Declining the permission prompt reverts the switch to off.
                        view?.run {
                            findViewById<Switch>(R.id.switch_notification)?.run {
                                isChecked = false
                            }
                        }
                    }
                    .showRealCommonDialog()
        }
    }

    private fun getCache(): String {
        context?.run {
            // Sums four directories. The internal cache has no try, so a BaseException there
            // leaves getCache; each external directory is wrapped so its failure only skips that
            // directory.
            var total = 0L
            total += FileManager.getFileSize(FileManager.getCacheDir(this))
            try {
                var size = FileManager.getFileSize(FileManager.getExternalCacheDir(this))
                total += size
            } catch (e: BaseException) {
                L.exception(e)
            }
            try {
                var size = FileManager.getFileSize(FileManager.getExternalDownloadDir(this))
                total += size
            } catch (e: BaseException) {
                L.exception(e)
            }
            try {
                var size = FileManager.getFileSize(FileManager.getExternalPhotoDir(this))
                total += size
            } catch (e: BaseException) {
                L.exception(e)
            }
            // 1048576 bytes is 1 MiB. For example, 3,500,000 bytes gives 3417 KB and then 3, shown
            // as "3MB"; 900,000 bytes gives "878KB".
            return if (total >= 1048576) {
                String.format(FILE_SIZE_MB, total / 1024 / 1024)
            } else {
                String.format(FILE_SIZE_KB, total / 1024)
            }
        }
        // An empty string is returned when the fragment has no context.
        return ""
    }

    private fun clearCache() {
        activity?.run {
            // Uses the fragment's lifecycleScope, so the work is cancelled when the fragment is
            // destroyed even though the activity supplies the context.
            this@FragmentMe.lifecycleScope.launch {
                // Deletes the four directories and then emits one true value that starts the
                // following steps.
                flow<Boolean> {
                    FileManager.removeFile(this@run, FileManager.getCacheDir(this@run))
                    FileManager.removeFile(this@run, FileManager.getExternalCacheDir(this@run))
                    FileManager.removeFile(this@run, FileManager.getExternalDownloadDir(this@run))
                    FileManager.removeFile(this@run, FileManager.getExternalPhotoDir(this@run))
                    emit(true)
                }.flowOn(Dispatchers.IO)
                        .flatMapConcat {
                            UIUtils.clearMemory(this@run)
                        }
                        .flatMapConcat {
                            UIUtils.clearDiskCache(this@run)
                        }
                        .catch {
                            L.exception(it)
                        }.collectLatest {
                            // Runs for each value from the disk-cache step, showing success and
                            // re-measuring so the label reflects what is left.
                            this@run.showSuccMask(R.string.host_user_clear_cache_success)
                            view?.run {
                                findViewById<TextView>(R.id.tv_clear_size)?.run {
                                    text = getCache()
                                }
                            }
                        }
            }

        }

    }

    private fun handleError(ex: Throwable) {
        L.exception(ex)
        // Falls back to the generic network error text when the throwable has no message.
        val errMsg = ex.message ?: getString(R.string.network_error)
        UIUtils.showToast(errMsg)
    }
}
