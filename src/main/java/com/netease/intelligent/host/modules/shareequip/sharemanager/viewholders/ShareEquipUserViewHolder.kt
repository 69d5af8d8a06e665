/*
 * Shows one user an equipment is shared with (avatar, nickname and a status line) and lets the
 * owner cancel that share. Tapping the more button opens an action sheet, and choosing position 0
 * sends a cancel request tied to the activity's lifecycle. On success the code shows a success
 * mask, starts a sync and posts a refresh event on EventBus. If the equipment's vender is 1, it
 * also cancels the share through TuyaManager. Failures appear as toasts.
 */
package com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.activity.ActionSheetActivity
import com.netease.intelligent.base.activity.ActionSheetModel
import com.netease.intelligent.base.activity.TitleItem
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.shareequip.sharemanager.models.ShareEquipUserManagerRefreshEvent
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.SyncManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * equipId picks the equipment for the Tuya step after a cancel, and activity supplies the
 * lifecycle, masks, strings and intents that the cancel flow uses.
 */
open class ShareEquipUserViewHolder(equipId:String,activity: BaseActivity,itemView:View): RecyclerView.ViewHolder(itemView) {
    open val activity = activity
    open val equipId = equipId

    /**
     * These lookups are lazy, so each view is found on first use, and itemView must contain these
     * ids by then.
     */
    protected val avatar by lazy {
        itemView.findViewById<ImageView>(R.id.host_shareequip_usermanager_avatar)
    }
    protected val nickName by lazy {
        itemView.findViewById<TextView>(R.id.host_shareequip_usermanager_nickname)
    }
    protected val moreBtn by lazy {
        itemView.findViewById<Button>(R.id.host_shareequip_usermanager_cancel)
    }
    protected val acceptTime by lazy {
        itemView.findViewById<TextView>(R.id.host_shareequip_usermanager_accept_time)
    }


    open fun updateViewHolder(shareEquipUserMangerItem: ShareEquipUserMangerItem?) {
        // With a null item or no avatar, an empty URL is passed, and both the placeholder and the
        // error image are the default avatar.
        val shared_alert_text = shareEquipUserMangerItem?.shareModel?.shared?.avatarUrl() ?: ""
        UIUtils.loadImage(shared_alert_text,avatar, R.drawable.img_avatar_default,R.drawable.img_avatar_default)
        nickName.text = shareEquipUserMangerItem?.shareModel?.shared?.nickname

        var statusStr = ""

        // Status 1 uses the waiting-accept label and status 2 the accept-time label; any other
        // status or a null item leaves the label empty.
        if (shareEquipUserMangerItem?.shareModel?.status == 1) {
            statusStr = nickName.context.resources.getString(R.string.host_shareequip_waiting_accept)
        } else if (shareEquipUserMangerItem?.shareModel?.status == 2) {
            statusStr = nickName.context.resources.getString(R.string.host_shareequip_accept_time)
        }

        val timeStr = shareEquipUserMangerItem?.shareModel?.showTime() ?: ""

        // With an empty label and time "t", the line reads " t", because the space is always
        // inserted.
        val showTime = String.format("%s %s",statusStr,timeStr)

        acceptTime.text = showTime

        // The listener is set again on every bind, so a recycled holder cancels the item it now
        // shows, not an earlier one.
        moreBtn.setOnClickListener {
            activity.startActivity(ActionSheetActivity.buildIntent(activity,buildActionSheetModel()) { position: Int ->
                when(position) {
                    // Only position 0 starts a cancellation, and every other position returns
                    // without action.
                    0 -> cancelShareEquip(shareEquipUserMangerItem)

                }
            })
        }

    }

    fun cancelShareEquip(shareEquipUserMangerItem: ShareEquipUserMangerItem?) {

        // Without a shareRequestId there is nothing to send, so the user sees a data-error toast
        // and no request is made.
        if (shareEquipUserMangerItem == null || shareEquipUserMangerItem?.shareModel == null ||
            shareEquipUserMangerItem?.shareModel?.shareRequestId == null ) {
            UIUtils.showToast(nickName.context.resources.getString(R.string.data_error))
            return
        }


        // The body maps "id" to the share request id as text, and bindUntilEvent drops the result
        // if the activity is destroyed first.
        RetrofitUtil.createService(Action::class.java).ownerCancelShareEquip(
            mapOf("id" to shareEquipUserMangerItem?.shareModel?.shareRequestId.toString())
        ).bindUntilEvent(activity.life,Lifecycle.Event.ON_DESTROY)
            .showLoadingMask(activity, activity.resources.getString(R.string.host_shareequip_usermanger_canceling))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { t ->
                if (t.isOk()) {
                    // The sync and the refresh event run only after the server confirms, so the
                    // list reloads without the cancelled user.
                    activity.showSuccMask(R.string.host_shareequip_usermanager_cancel_success)
                    sync()
                    EventBus.getDefault().post(ShareEquipUserManagerRefreshEvent())

                    // For vendor 1 devices, also cancel the share through TuyaManager
                    EquipPresenter.getEquip(equipId)
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer {equip ->
                            if (equip.vender == 1) {
                                // A missing pid is sent as 0. Both Tuya callbacks are empty, so
                                // that result never reaches the user. The equipment lookup has no
                                // observeOn, so this code does not run on the main thread.
                                TuyaManager.cancelShareDevice(equip.sn,shareEquipUserMangerItem?.shareModel?.shared?.pid?.toLong() ?: 0 , {

                                }
                                ) { _, _ ->
                                }
                            }
                        },{ t->
                            L.exception(t)
                        })
                } else {
                    // A message from the server is shown if there is one; otherwise the generic
                    // failure text is used.
                    val errorMsg = t.errorMsg
                    if (errorMsg.isNullOrEmpty()) {
                        UIUtils.showToast(activity.getString(R.string.host_shareequip_fail))
                    } else {
                        UIUtils.showToast(errorMsg)
                    }
                }
            },Consumer {t ->
                UIUtils.showToast(activity.getString(R.string.host_shareequip_fail))
            })
    }


    /**
     * Only errors are handled, and they are just logged. The loading mask covers the screen while
     * the sync runs.
     */
    fun sync() {
        SyncManager.sync()
            .bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
            .showLoadingMask(activity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
            },Consumer<Throwable> {
                L.exception(it)
            })
    }

    /**
     * Builds a sheet with a title, one red entry in otherItems and a separate cancel item.
     */
    fun buildActionSheetModel(): ActionSheetModel {
        val actionSheetModel = ActionSheetModel()
        val titleItem = TitleItem().apply {
            text = moreBtn.context.resources.getString(R.string.host_shareequip_usermanger_cancel_title)
            colorRes = R.color.txt_3
        }
        actionSheetModel.titleItem = titleItem

        val pauseWarningItem = TitleItem().apply {
            text = moreBtn.context.resources.getString(R.string.host_shareequip_usermanger_cancel)
            colorRes = R.color.error_2
        }
        actionSheetModel.otherItems = listOf(pauseWarningItem)

        val cancelTitleItem = TitleItem().apply {
            text = moreBtn.context.getString(R.string.cancel)
            colorRes = R.color.txt_3
        }
        actionSheetModel.cancelItem = cancelTitleItem
        return actionSheetModel
    }


}
