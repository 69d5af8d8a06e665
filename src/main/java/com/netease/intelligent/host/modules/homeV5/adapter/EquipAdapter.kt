/*
 * Renders each device card in a draggable list of CardItem entries, drawing from the item's Equip
 * and a Product fetched by its productId. A full bind renders the edit controls, then the base
 * info, then the status. A partial bind renders only the sections named by its payloads. The
 * status and edit sections both set up the quick-operation button, which sends a boolean command
 * through the network service when tapped. Every Product lookup is asynchronous; results are
 * handled on the main thread and errors go to L::exception.
 */
package com.netease.intelligent.host.modules.homeV5.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.equip.entity.EquipStatus
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusEnum
import com.melvevia.widget.button.ImageStateButton
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.imageResource

/**
 * Payload values matched by the payload overload of convert; each one selects a single section to
 * redraw, and any other payload value draws nothing.
 */
const val PAYLOAD_BASE = 0
const val PAYLOAD_STATUS = 1
const val PAYLOAD_EDIT = 2

/**
 * When showRoomName is true, the room name is used as the prefix of the status line; otherwise the
 * prefix is empty.
 */
class EquipAdapter(private val showRoomName: Boolean = false) :
    BaseQuickAdapter<CardItem, BaseViewHolder>(R.layout.host_activity_home_card_front), DraggableModule {
    /**
     * Looks up the Product first because every render step needs it. Edit is drawn before status,
     * so renderOperationButton runs twice with the same inputs and the second call decides the
     * final button state.
     */
    override fun convert(holder: BaseViewHolder, item: CardItem) {
        ProductPresenter.getProductById(item.equip.productId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                renderEdit(holder, item, it)
                renderBaseInfo(holder, item, it)
                renderStatus(holder, item, it)
            }, L::exception)
    }

    /**
     * Starts one separate Product lookup for each payload, so a list holding two payloads draws
     * two sections independently.
     */
    override fun convert(holder: BaseViewHolder, item: CardItem, payloads: List<Any>) {
        payloads.forEach { payload ->
            ProductPresenter.getProductById(item.equip.productId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (payload) {
                        PAYLOAD_BASE -> renderBaseInfo(holder, item, it)
                        PAYLOAD_STATUS -> renderStatus(holder, item, it)
                        PAYLOAD_EDIT -> renderEdit(holder, item, it)
                    }
                }, L::exception)
        }
    }

    /**
     * Clears the old image before loading the new URL, so a reused holder does not keep showing
     * the previous card's picture while the load runs.
     */
    private fun renderBaseInfo(holder: BaseViewHolder, item: CardItem, product: Product) {
        val equip = item.equip
        holder.setImageDrawable(R.id.iv_image, null)
        UIUtils.loadImage(product.imageUrl, holder.getView<ImageView>(R.id.iv_image))

        holder.setText(
            com.netease.intelligent.R.id.tv_name,
            StringBuilder(if (!equip.alias.isNullOrEmpty()) equip.alias!! else equip.name)
        )

        // The share icon is shown only when bindType is 2. Its image is offline for OFF_LINE or
        // UN_ACTIVE. Any other status, including a missing status value, gets the normal share
        // icon.
        if (equip.bindType == 2) {
            holder.setVisible(R.id.iv_share, true)
        } else {
            holder.setVisible(R.id.iv_share, false)
        }
        if (equip.bindType == 2) {
            val icon = if (equip.statusLD?.value?.onlineStatus == EquipStatusEnum.OFF_LINE) {
                R.drawable.ic_share_offline
            } else if (equip.statusLD?.value?.onlineStatus == EquipStatusEnum.UN_ACTIVE) {
                R.drawable.ic_share_offline
            } else {
                R.drawable.ic_share
            }
            holder.setImageResource(R.id.iv_share, icon)
        }
    }

    /**
     * The unbind button is visible exactly when the item is in edit mode. Edit mode also hides the
     * operation button.
     */
    private fun renderEdit(holder: BaseViewHolder, item: CardItem, product: Product) {
        holder.setVisible(R.id.home_unbind_btn, item.isEdit)
        val equip = item.equip
        renderOperationButton(holder, product, equip, equip.statusLD?.value, item.isEdit)
    }

    private fun renderStatus(holder: BaseViewHolder, item: CardItem, product: Product) {
        // This prefix is written first and then kept, extended or replaced depending on the branch
        // below.
        val statusStr = if (showRoomName) item.equip.roomName else ""
        val card = holder.getView<ConstraintLayout>(R.id.root)
        val title = holder.getView<TextView>(com.netease.intelligent.R.id.tv_name)
        val status = holder.getView<TextView>(R.id.tv_status)
        val icon = holder.getView<ImageView>(R.id.iv_status)
        val image = holder.getView<ImageView>(R.id.iv_image)
        val equip = item.equip
        val equipStatus = equip.statusLD?.value
        // Resets the background and the status text before branching, so a reused view does not
        // keep an offline background from an earlier binding. Only the offline branch sets a
        // background again.
        card.background = null
        status.text = statusStr
        renderOperationButton(holder, product, equip, equipStatus, item.isEdit)
        when (product.devType) {
            // devType 2 always shows the bluetooth-off icon at full opacity, whatever the online
            // status. The status text stays as the plain prefix.
            2 -> {
                icon.visibility = View.VISIBLE
                icon.imageResource = R.drawable.ic_bluetooth_off
                title.setTextColor(ContextCompat.getColor(context, R.color.txt_1))
                image.imageAlpha = 255
            }
            // devType 3 only changes the icon: wifi for ON_LINE, wifi-off for OFF_LINE, hidden
            // otherwise. Its text and opacity match the online look.
            3 -> {
                when (equipStatus?.onlineStatus) {
                    EquipStatusEnum.ON_LINE -> {
                        icon.visibility = View.VISIBLE
                        icon.imageResource = R.drawable.ic_wifi
                        title.setTextColor(ContextCompat.getColor(context, R.color.txt_1))
                        image.imageAlpha = 255
                    }
                    EquipStatusEnum.OFF_LINE -> {
                        icon.visibility = View.VISIBLE
                        icon.imageResource = R.drawable.ic_wifi_off
                        title.setTextColor(ContextCompat.getColor(context, R.color.txt_1))
                        image.imageAlpha = 255
                    }
                    else -> {
                        icon.visibility = View.GONE
                        title.setTextColor(ContextCompat.getColor(context, R.color.txt_1))
                        image.imageAlpha = 255
                    }
                }
            }
            else -> {
                when (equipStatus?.onlineStatus) {
                    EquipStatusEnum.ON_LINE -> {
                        icon.visibility = View.VISIBLE
                        icon.imageResource = R.drawable.ic_wifi
                        title.setTextColor(ContextCompat.getColor(context, R.color.txt_1))
                        val statusText = equipStatus?.statusText
                        // Joins the prefix and the device's statusText. For example, prefix "A"
                        // with statusText "B" gives "A | B". Prefix "" with "B" gives "B", and "A"
                        // with a null statusText gives "A".
                        when {
                            statusStr.isNotEmpty() && statusText.isNullOrEmpty().not() -> {
                                status.text = "$statusStr | $statusText"
                            }
                            statusStr.isNotEmpty() -> {
                                status.text = statusStr
                            }
                            statusText.isNullOrEmpty().not() -> {
                                status.text = statusText
                            }
                            else -> {
                                status.text = ""
                            }
                        }
                        image.imageAlpha = 255

                    }
                    // An unreachable or inactive device is dimmed. The image alpha is 125 out of
                    // 255, the offline background is set, the title uses txt_3, and the offline
                    // label follows the prefix.
                    EquipStatusEnum.OFF_LINE, EquipStatusEnum.UN_ACTIVE -> {
                        icon.visibility = View.VISIBLE
                        icon.imageResource = R.drawable.ic_wifi_off
                        card.background =
                            ContextCompat.getDrawable(context, R.drawable.host_equip_card_offline)
                        title.setTextColor(ContextCompat.getColor(context, R.color.txt_3))
                        status.text =
                            (if (statusStr.isNotEmpty()) "$statusStr | " else "") + "离线"
                        image.imageAlpha = 125
                    }
                    else -> {
                        icon.visibility = View.GONE
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.txt_1
                            )
                        )
                        status.text =
                            (if (statusStr.isNotEmpty()) "$statusStr | " else "") + "离线"
                        image.imageAlpha = 255
                    }
                }
            }
        }
    }

    /**
     * Shows the button only when the product has commands, the card is not in edit mode, and the
     * device is ON_LINE. Only the first command is used, and only command type 0 changes the
     * switch state.
     */
    private fun renderOperationButton(holder: BaseViewHolder, product: Product, equip: Equip, equipStatus: EquipStatus?, isEdit: Boolean) {
        val operateBtn = holder.getView<ImageStateButton>(R.id.btn_operate)
        val commands = product.commands
        if (commands.isNullOrEmpty() || isEdit) {
            operateBtn.visibility = View.GONE
        } else {
            if (equipStatus?.onlineStatus == EquipStatusEnum.ON_LINE) {
                operateBtn.visibility = View.VISIBLE
                product.commands?.let { commandBeanList ->
                    val command = commandBeanList.first()
                    when (command.type) {
                        0 -> {
                            // The switch shows on when the statusList entry with the command's
                            // code holds true. A missing entry or a non-Boolean value shows it as
                            // off.
                            val open = equipStatus?.statusList?.firstOrNull { it.code == command.code }?.value as? Boolean ?: false// 是否开
                            operateBtn.switchOnOff(open)
                        }
                    }
                }
                // The current state is read again from statusLD when the button is clicked, not
                // taken from the equipStatus captured at bind time. The command then sends the
                // opposite of the value at the moment of the click.
                operateBtn.setOnClickListener {
                    val command = commands.first()
                    when (command.type) {
                        0 -> {
                            val status =
                                equip.statusLD?.value?.statusList?.firstOrNull { it.code == command.code }?.value as? Boolean
                                    ?: false// 是否开
                            sendBooleanCommand(equip, command.code, status.not())
                        }
                    }
                    //友盟埋点
                    MobclickAgent.onEventObject(
                        operateBtn.context,
                        "index_shortcutBtn",
                        mapOf(Pair("eid", product.productSign), Pair("ename", product.name))
                    )
                }
            } else {
                operateBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing when code is null. Otherwise it sends equipId, code and value in a single
     * request on the io scheduler. The response is ignored and errors are only logged.
     */
    private fun sendBooleanCommand(equip: Equip, code: String?, status: Any) {
        code?.let {
            RetrofitUtil.createService(Action::class.java)
                .quickSendCommand(
                    mapOf(Pair("equipId", equip.id), Pair("code", code), Pair("value", status))
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, L::exception)
        }
    }
}
