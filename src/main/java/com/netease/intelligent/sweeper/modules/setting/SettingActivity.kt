/*
 * Settings screen for the focused sweeper robot. onCreate wires every row to its action, then
 * getData subscribes to the focused device and the product config; the device is cached in mEquip,
 * which the robot, schedule, map, share, reset and reconfigure actions read. onStart runs on each
 * return to the foreground. It refreshes the consumable red point and shows or hides the
 * notification-permission banner together with the placeholder view that reserves its height.
 * Robot, schedule and map management first query the device status and open only when it is
 * online. Factory reset is handed to RestoreFactoryActivity through a handler and a result
 * callback.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Lifecycle

import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.widget.Notify
import com.netease.intelligent.base.widget.visibleinfolist.VisibleTextItem
import com.netease.intelligent.components.host.Host
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.presenter.EquipStatusPresenter
import com.netease.intelligent.kernel.qiyu.QiyuUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusEnum
import com.netease.intelligent.kernel.widget.VisibleEquipAliasItem
import com.netease.intelligent.kernel.widget.VisibleUnbindItem
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.api.SweeperEntry
import com.netease.intelligent.sweeper.model.DeviceControlTypeEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.util.SweeperUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingActivity : BaseActivity() {

    /**
     * Placeholder sized to Notify.HEIGHT. It is visible only while the permission banner is shown,
     * so the banner does not cover the first rows.
     */
    private val mHoldView: View by bindView(R.id.view_hold)
    private val mAliasAI: VisibleEquipAliasItem by bindView(R.id.ai_alias)
    private val mRobotTI: VisibleTextItem by bindView(R.id.ti_robot)
    private val mScheduleTI: VisibleTextItem by bindView(R.id.ti_schedule)
    private val mLocateTI: VisibleTextItem by bindView(R.id.ti_locate)
    private val mMapManageTI: VisibleTextItem by bindView(R.id.ti_map_manage)
    private val mLogTI: VisibleTextItem by bindView(R.id.ti_log)
    private val mConsumableTI: VisibleTextItem by bindView(R.id.ti_consumable)
    private val mShareTI: VisibleTextItem by bindView(R.id.ti_share)
    private val mAboutTI: VisibleTextItem by bindView(R.id.ti_about)
    private val mResetTI: VisibleTextItem by bindView(R.id.ti_reset)
    private val mConfigTI: VisibleTextItem by bindView(R.id.ti_config)
    private val mUnbindUI: VisibleUnbindItem by bindView(R.id.ui_unbind)
    private val mHelpFeedbackTI: VisibleTextItem by bindView(R.id.ti_help_feedback)


    /**
     * Written in doOnNext on the io thread before the main-thread consumer runs. It stays null
     * until the first emission, so each action guarded by mEquip?.let does nothing when tapped
     * before then.
     */
    private var mEquip: Equip? = null
    /**
     * Built lazily on the first check that finds notifications disabled, then reused on later
     * onStart calls. It is dismissed in onDestroy.
     */
    private var mNotify: Notify? = null
    /**
     * Read only by onCreateOptionsMenu. getData sets it and calls invalidateOptionsMenu, which
     * makes the menu rebuild with the new value.
     */
    private var instructionShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_setting)
        init()
        getData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sweeper_setting, menu)
        // menu is nullable here, so the item lookup is null-safe. The instruction entry stays
        // hidden until the product config reports a non-blank URL.
        menu?.findItem(R.id.menu_instruction)?.isVisible = instructionShow
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_instruction) {
            SettingEntry.showInstruction(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Running these in onStart rather than onCreate means that changes made on other screens
        // appear when the user comes back. Examples are replacing a consumable or enabling
        // notifications in system settings.
        updateConsumable()
        checkNotifyPermission()
    }

    override fun onDestroy() {
        mNotify?.dismiss()
        super.onDestroy()
    }

    private fun init() {
        window.setBackgroundDrawableResource(R.color.fill_4)

        // Sets the placeholder height to the banner height and hides it. checkNotifyPermission
        // decides later whether it shows.
        mHoldView.layoutParams.let {
            mHoldView.layoutParams = it
            it.height = Notify.HEIGHT
            mHoldView.visibility = View.GONE
        }

        // Map management is offered only when SweeperStatusUtil reports protocol version 2.
        mMapManageTI.visibility = if (SweeperStatusUtil.isProtocolVersion2()) View.VISIBLE else View.GONE

        mRobotTI.setOnClickListener { showRobot() }
        mScheduleTI.setOnClickListener { showSchedule() }
        mLocateTI.setOnClickListener { locateRobot() }
        mMapManageTI.setOnClickListener { showMapManager() }
        mLogTI.setOnClickListener { SettingEntry.showLog(this) }
        mConsumableTI.setOnClickListener { SettingEntry.showConsumable(this) }
        mShareTI.setOnClickListener { showShareEquipInviteUser() }
        mConfigTI.setOnClickListener { config() }
        mHelpFeedbackTI.setOnClickListener { QiyuUtil.openService(this) }
        mResetTI.setOnClickListener { reset() }
        mAboutTI.setOnClickListener { showAbout() }
        // After an unbind, the activity returns RESULT_OK to its caller and closes.
        mUnbindUI.setOnUnbindListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun getData() {
        SweeperManager.get().focusEquip
            .subscribeOn(Schedulers.io())
            .doOnNext { mEquip = it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mAliasAI.setEquip(it)
                mUnbindUI.setEquip(it)
                // The share row appears only when bindType equals 1. Any other value hides it.
                mShareTI.visibility = if (it.bindType == 1) View.VISIBLE else View.GONE
            }, {
                L.exception(it)
            })

        SweeperManager.get().getProductConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // isNotBlank treats an empty or whitespace-only URL as absent, so the menu item
                // stays hidden in that case.
                instructionShow = it.instructionUrl.isNotBlank()
                invalidateOptionsMenu()
            },
                {
                    L.exception(it)
                })
    }

    private fun updateConsumable() {
        SweeperManager.get().getConsumableInfo()
            .handleAnyResponse { true }
            .map { consumables ->
                val allConsumables = arrayOf(
                    consumables.mainBrush,
                    consumables.sideBrush,
                    consumables.filterNet,
                    consumables.dishcloth
                )
                // The result is true if any of the four consumables is present and has usedTime >=
                // totalTime. For example, a side brush at 300 of 300 gives true, and at 299 of 300
                // gives false. Null entries count as not worn, so four nulls give false.
                allConsumables.any {
                    it?.let { con ->
                        return@any con.usedTime >= con.totalTime
                    } ?: false
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // true shows the red point on the consumable row and false hides it.
                mConsumableTI.setRedPointVisible(it)
            }, {
                L.exception(it)
            })
    }

    private fun checkNotifyPermission() {
        // When notifications are enabled, the banner and its placeholder are removed. This runs on
        // each onStart, so granting the permission elsewhere clears them on return.
        if (PermissionUtil.isNotificationEnabled(this)) {
            mHoldView.visibility = View.GONE
            mNotify?.dismiss()
        } else {
            // The null check keeps repeated onStart calls from building a second banner.
            if (mNotify == null) {
                mNotify = Notify.Builder(this)
                    .setType(Notify.Type.Warning)
                    .setIconVisible(false)
                    .setMessage(R.string.sweeper_setting_no_notify_permission)
                    .setOnClickListener {
                        // Tapping the banner opens the system notification settings. The next
                        // onStart then re-checks the permission.
                        PermissionUtil.showNotifySetting(this)
                    }
                    .build()
            }
            mHoldView.visibility = View.VISIBLE
            mNotify?.show()
        }
    }

    private fun showRobot() {
        mEquip?.let {
            // Unlike showSchedule and showMapManager, this passes an extra true argument to
            // getEquipStatus.
            EquipStatusPresenter.getEquipStatus(it.id, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    if (status.status == EquipStatusEnum.ON_LINE) {
                        SettingEntry.showRobot(this)
                    } else {
                        // When the device is not online, the screen does not open. showOffline is
                        // given this row's title instead.
                        SettingEntry.showOffline(getString(R.string.sweeper_setting_robot))
                    }
                }, {
                    L.exception(it)
                })
        }
    }

    private fun showSchedule() {
        mEquip?.let {
            EquipStatusPresenter.getEquipStatus(it.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    if (status.status == EquipStatusEnum.ON_LINE) {
                        SettingEntry.showSchedule(this)
                    } else {
                        SettingEntry.showOffline(getString(R.string.sweeper_setting_schedule))
                    }
                }, {
                    L.exception(it)
                })
        }
    }

    private fun locateRobot() {
        // Needs no mEquip and sends the locate command directly. Binding to ON_DESTROY ends the
        // request if the activity is destroyed. The stream then passes through
        // handleTimeoutWithoutMap and handleNetworkError before reaching the main thread.
        SweeperUtil.handleTimeoutWithoutMap(
            SweeperManager.get().setDeviceControl(DeviceControlTypeEnum.LocateRobot)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY),
            this
        )
            .handleNetworkError(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {}
            .subscribe({
                // Runs only when the command completes without error. Errors go to the logger
                // after the network-error handling above.
                showSuccMask(R.string.sweeper_setting_locate_success)
            }, {
                L.exception(it)
            })
    }

    private fun showMapManager() {
        mEquip?.let {
            EquipStatusPresenter.getEquipStatus(it.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    if (status.status == EquipStatusEnum.ON_LINE) {
                        SettingEntry.showMapManage(this)
                    } else {
                        SettingEntry.showOffline(getString(R.string.sweeper_setting_map_manage))
                    }
                }, {
                    L.exception(it)
                })
        }
    }

    private fun showShareEquipInviteUser() {
        mEquip?.let {
            // The Host module is installed on demand before its HostApi is used for the share
            // invitation.
            if (!Hub.isInstalled(Host::class)) {
                Hub.install(Host::class)
            }
            Hub.api(HostApi::class).showShareEquipInviteUser(this, it.id)
        }
    }

    private fun showAbout() {
        SettingEntry.showAbout()
    }

    private fun reset() {
        mEquip?.let { equip ->
            RestoreFactoryActivity.entry(this@SettingActivity, object : RestoreFactoryActivity.RestoreFactoryHandler {
                // RestoreFactoryActivity calls this to run the reset. An error runs failCallback
                // in doOnError and is then also logged by the subscriber. A successful response
                // runs successCallback.
                override fun doRestoreFactory(successCallback: () -> Unit, failCallback: () -> Unit) {
                    SweeperManager.get().setDeviceControl(DeviceControlTypeEnum.RestoreFactory)
                        .handleAnyResponse { true }
                        .doOnError {
                            failCallback()
                        }
                        .subscribe({
                            successCallback()
                        }, {
                            L.exception(it)
                        })
                }
            }, object : RestoreFactoryActivity.RestoreFactoryResultCallback {
                override fun onResultCallback(isSuccess: Boolean) {
                    // Only a successful reset continues here; a failure leaves this screen open.
                    // The reconnect flow then either closes this screen and opens home for the
                    // same product and device, or just closes it.
                    if (isSuccess) {
                        SweeperEntry.showReconnect(this@SettingActivity, equip.productId, {
                            finish()
                            SweeperEntry.showHome(equip.productId, equip.id)
                        }, {
                            finish()
                        })
                    }
                }
            })
        }
    }

    private fun config() {
        mEquip?.let {
            // Starts the reconnect flow for the device's product without the completion callbacks
            // that reset passes.
            SweeperEntry.showReconnect(this, it.productId)
        }
    }

    companion object {
        /**
         * The intent carries no extras. The screen reads its device from SweeperManager's focused
         * device instead.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, SettingActivity::class.java)
        }
    }
}
