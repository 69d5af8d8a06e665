/*
 * Binds one shared-equipment request row and carries out its accept and cancel actions. The row's
 * share status picks the controls: status 1 shows an accept button, and status 2 shows a more
 * button that opens a cancel action sheet. Both actions call the Action service on an IO thread,
 * show a loading mask, and are tied to the host activity until ON_DESTROY. On success they run
 * sync, which refreshes through SyncManager and then posts a ShareEquipChangeEvent on EventBus so
 * listeners can update. If contextActivity is null, neither action does anything.
 */
package com.netease.intelligent.host.modules.shareequip.home.holders

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.activity.ActionSheetActivity
import com.netease.intelligent.base.activity.ActionSheetModel
import com.netease.intelligent.base.activity.TitleItem
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.shareequip.home.base.BaseViewHolder
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipChangeEvent
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.SyncManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class ShareEquipRequestViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Each view is looked up once, on first access, and then cached for this holder, so rebinding
     * a recycled holder does not call findViewById again.
     */
    private val productImage: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.host_shareequip_product_image)
    }

    private val productName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.host_shareequip_equip_name)
    }

    private val shareUserName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.host_shareequip_equip_username)
    }

    private val acceptBtn: Button by lazy {
        itemView.findViewById<Button>(R.id.host_shareequip_accept)
    }

    private val moreBtn: ImageButton by lazy {
        itemView.findViewById<ImageButton>(R.id.host_shareequip_more)
    }

    /**
     * Holders are recycled, so each call resets the visibility and click listeners for every
     * status branch.
     */
    fun updateViewHolder(item: ShareEquipRequestItem?) {
        UIUtils.loadImage(item?.shareModel?.imageUrl, productImage)
        productImage.setOnClickListener { item?.shareModel?.equipId?.let { HostEntry.showEquipHome(it) } }

        productName.text = item?.shareModel?.showName()
        // Clears a row click left over from an earlier status-2 binding; only status 2 sets a new
        // one below.
        itemView.setOnClickListener(null)

        var shareFromText = ""
        // Status 2 gets the more button plus a row click that opens the equipment home, status 1
        // gets the accept button, and any other status hides both buttons and leaves the prefix
        // empty.
        when (item?.shareModel?.status) {
            2 -> {
                moreBtn.visibility = View.VISIBLE
                acceptBtn.visibility = View.GONE
                moreBtn.setOnClickListener { cancelShareEquip(item) }

                val shared = moreBtn.context.resources.getString(R.string.host_shareequip_accepted)
                val frm = moreBtn.context.resources.getString(R.string.host_shareequip_from_text)
                // The prefix is the accepted text, one space, then the from text, for example "A
                // B" when the two strings are "A" and "B".
                shareFromText = "$shared $frm"

                itemView.setOnClickListener {
                    item.shareModel?.equipId?.let { HostEntry.showEquipHome(it) }
                }
            }

            1 -> {
                moreBtn.visibility = View.GONE
                acceptBtn.visibility = View.VISIBLE
                acceptBtn.setOnClickListener { acceptShareEquip(item) }
                shareFromText = moreBtn.context.resources.getString(R.string.host_shareequip_from_text)
            }

            else -> {
                moreBtn.visibility = View.GONE
                acceptBtn.visibility = View.GONE
            }
        }
        // The owner's display name is added straight after the prefix with no separator, so status
        // 1 shows the from text followed directly by the name.
        shareUserName.text = "%s%s".format(shareFromText, item?.shareModel?.owner?.showName())
    }

    /**
     * A missing id shows a data-error toast and stops. Otherwise an action sheet asks for
     * confirmation before any request is sent.
     */
    private fun cancelShareEquip(item: ShareEquipRequestItem?) {
        val id = item?.shareModel?.id
        if (id == null) {
            val msg = moreBtn.context.resources.getString(R.string.data_error)
            UIUtils.showToast(msg)
            return
        }

        val activity = contextActivity ?: return

        activity.startActivity(ActionSheetActivity.buildIntent(activity, buildActionSheetModel()) {
            // Only choice index 0 sends the cancel request; any other index returns without doing
            // anything.
            if (it == 0) { //取消
                // The id goes to the server as a string in a one-entry map. bindUntilEvent drops
                // the result if the activity is destroyed first.
                RetrofitUtil.createService(Action::class.java)
                        .cancelShareEquip(mapOf("id" to "$id"))
                        .bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
                        .showLoadingMask(activity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ res ->
                            if (res.isOk()) {
                                // Passing false selects the cancel outcome in sync: an alert mask,
                                // then an event with a false flag.
                                sync(activity, false, item)
                            } else {
                                val msg = res.errorMsg
                                // When the server gives no message, a fixed failure string is
                                // shown instead.
                                if (msg.isNullOrEmpty()) {
                                    activity.showAlertMask(R.string.host_shareequip_fail)
                                } else {
                                    activity.showAlertMask(msg)
                                }
                            }
                        }, {
                            activity.showAlertMask(R.string.host_shareequip_fail)
                        })
            }
        })
    }

    /**
     * Builds the sheet with a tip title, one confirm option in the error_2 color, and a cancel
     * item.
     */
    private fun buildActionSheetModel() = ActionSheetModel().apply {
        titleItem = TitleItem().apply {
            text = moreBtn.context.resources.getString(R.string.host_shareequip_cancel_tips)
            colorRes = R.color.txt_3
        }

        otherItems = listOf(
                TitleItem().apply {
                    text = moreBtn.context.resources.getString(R.string.host_shareequip_cancel_content)
                    colorRes = R.color.error_2
                }
        )

        cancelItem = TitleItem().apply {
            text = moreBtn.context.getString(R.string.cancel)
            colorRes = R.color.txt_3
        }
    }

    /**
     * Unlike cancelShareEquip, a missing id here returns silently with no toast.
     */
    private fun acceptShareEquip(item: ShareEquipRequestItem?) {
        val id = item?.shareModel?.id ?: return

        val activity = contextActivity ?: return

        RetrofitUtil.createService(Action::class.java)
                .acceptRequest(mapOf("id" to "$id"))
                .bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
                .showLoadingMask(activity, activity.getString(R.string.host_shareequip_accept_ing))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    if (res.isOk()) {
                        // The server's updated model replaces the item's shareModel before sync,
                        // so the posted event carries the new state. A successful reply with a
                        // null result triggers nothing further.
                        if (res.result != null) {
                            item.shareModel = res.result
                            sync(activity, true, item)
                        }
                    } else {
                        // For code -43 the server supplies a dialog. okUrl is cleared so that
                        // pressing OK only runs the handler, which syncs in refresh-only mode.
                        if (res.code == -43) {// the server sends an alert to show
                            val alert = res.alertInfo
                            if (alert != null) {
                                alert.okUrl = null
                                alert.setOnOkHandler { sync(activity, true, item, true) }
                                FlyDialog.showRealCommonDialog(alert, activity)
                            }
                        } else {
                            val msg = res.errorMsg
                            if (msg.isNullOrEmpty()) {
                                activity.showAlertMask(R.string.title_error)
                            } else {
                                activity.showAlertMask(msg)
                            }
                        }
                    }
                }, {
                    activity.showAlertMask(R.string.title_error)
                })
    }

    /**
     * The three outcomes: refreshOnly posts an event with false and shows no mask; otherwise
     * accept shows a success mask and posts true, and cancel shows an alert mask and posts false.
     * Callers always pass a non-null item, because they read the id from it first.
     */
    private fun sync(baseActivity: BaseActivity, isAcceptOrCancel: Boolean, item: ShareEquipRequestItem?, refreshOnly: Boolean = false) {
        val activity = contextActivity ?: return
        // The observer is bound to contextActivity's lifecycle, while the masks are shown on the
        // baseActivity that was passed in.
        SyncManager.sync().bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
                .showLoadingMask(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MyObserver<ResponseWrapper<*>>(activity) {
                    override fun onNext(t: ResponseWrapper<*>) {
                        if (refreshOnly){
                            EventBus.getDefault().post(ShareEquipChangeEvent(false, item!!))
                        }else{
                            if (isAcceptOrCancel) {
                                baseActivity.showSuccMask(R.string.host_shareequip_success)
                                EventBus.getDefault().post(ShareEquipChangeEvent(true, item!!))
                            } else {
                                baseActivity.showAlertMask(R.string.host_shareequip_cancel)
                                EventBus.getDefault().post(ShareEquipChangeEvent(false, item!!))
                            }
                        }
                    }

                    // A failed sync is logged and shows a generic error mask. No event is posted,
                    // so listeners do not update.
                    override fun onError(e: Throwable) {
                        L.exception(e)
                        baseActivity.showAlertMask(R.string.title_error)
                    }
                })
    }
}
