/*
 * Holds the massage component's two entry points for the host app. Each stores the product id in
 * the shared MassageConfig.productId first. showHome checks the equipment through MassageManager
 * and opens HomeActivity on the main thread; if that check fails, the error is only logged and the
 * screen stays closed. showBind picks bind settings for the model and hands off to BindEntry. It
 * passes an equipment id to the caller's callback only when the id is not null.
 */
package com.netease.intelligent.massage.api

import android.content.Context

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.BindEntry
import com.netease.intelligent.massage.R
import com.netease.intelligent.massage.config.MassageConfig
import com.netease.intelligent.massage.manager.MassageManager
import com.netease.intelligent.massage.modules.home.HomeActivity

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 按摩组件入口（供接入方调用）
 */
object MassageEntry : BaseEntry() {

    /**
     * 展示按摩首页
     * @param productId 按摩仪商品id
     * @param equipId 设备 id
     */
    fun showHome(productId: Int, equipId: String) {
        // 设置商品 id（用于区分底座和随行按摩仪）
        MassageConfig.productId = productId

        // 验证 equipId 对应的设备是否存在
        MassageManager.focusEquipById(equipId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { startActivity(HomeActivity.buildIntent(context)) },
                L::exception
            )
    }

    /**
     * 展示绑定界面
     * @param context
     * @param productId 商品 id
     * @param onSuccess 绑定成功回调
     */
    fun showBind(context: Context, productId: Int, onSuccess: ((equipId: String) -> Unit)?) {
        // 设置商品 id（用于区分底座和随行按摩仪）
        MassageConfig.productId = productId

        // 相关配置参数
        var desc: String? = null
        // These are vals with no initial value. The compiler accepts them because each when branch
        // that continues assigns both.
        val prefixes: String
        val animation: String

        // Only ids 7 and 8 lead to binding. For example, productId 8 selects the LF-DSD150 name
        // prefix and the bind_guide_heat animation.
        when (productId) {
            // 随行按摩仪
            MassageConfig.CARRY_PRODUCT_ID -> {
                desc = context.getString(R.string.massage_bind_guide_desc_carry)
                prefixes = MassageConfig.CARRY_BLUETOOTH_NAME
                animation = MassageConfig.CARRY_GUIDE_ANIMATION
            }

            // 底座
            MassageConfig.HEAT_PRODUCT_ID -> {
                desc = context.getString(R.string.massage_bind_guide_desc_heat)
                prefixes = MassageConfig.HEAT_BLUETOOTH_NAME
                animation = MassageConfig.HEAT_GUIDE_ANIMATION
            }

            // 非法商品 id
            else -> {
                // For any other id, nothing is shown and onSuccess never runs, but
                // MassageConfig.productId already holds that id.
                return
            }
        }

        // 展示绑定界面
        BindEntry.bindBluetoothEquip(
            context,
            productId,
            prefixes,
            guideAnimationName = animation,
            guideDescription = desc,
            onSuccess = { equipId -> if (equipId != null) onSuccess?.invoke(equipId) }
        )
    }

}
