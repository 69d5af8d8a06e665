/*
 * Holds broadcast action names and extra keys, and sends intents either in-process through
 * LocalBroadcastManager or system-wide through Context.sendBroadcast. Action names are
 * EVENT_PREFIX plus a suffix, so every action here shares one namespace. Extra keys and values are
 * bare strings.
 */
package com.netease.intelligent.kernel.util

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

object BroadcastUtils {

    /**
     * Every action name below starts with this, so changing it changes them all at once.
     */
    val EVENT_PREFIX = "com.joylottery.BROADCAST_ACTION_"

    /**
     * Push actions append a number to this; for example, BROADCAST_PUSH_TYPE_BONUS is EVENT_PREFIX
     * + "PUSH_TYPE_PROMOTE_2".
     */
    val PUSH_EVENT_PREFIX: String =
        EVENT_PREFIX + "PUSH_TYPE_PROMOTE_"
    val BROADCAST_PUSH_TYPE_WIN = PUSH_EVENT_PREFIX + "1"
    val BROADCAST_PUSH_TYPE_BONUS = PUSH_EVENT_PREFIX + "2"
    val BROADCAST_PUSH_TYPE_PROMOTE = PUSH_EVENT_PREFIX + "3"

    /**
     * 购物车商品数据变化
     */
    val BROADCAST_CART_DATA_CHANGED = EVENT_PREFIX + "CART_DATA_CHANGED"
    /**
     * 购物车商品数量变化
     */
    val BROADCAST_CART_COUNT_CHANGED = EVENT_PREFIX + "CART_COUNT_CHANGED"

    val BROADCAST_ACTION_BOOT = EVENT_PREFIX + "BOOT"
    val BROADCAST_ACTION_USER_DATA_CHANGE = EVENT_PREFIX + "USER_DATA_CHANGE"

    // 支付返回数据
    val BROADCAST_ACTION_PAY_RESULT = EVENT_PREFIX + "PAY_RESULT"

    val BROADCAST_ACTION_FIND = EVENT_PREFIX + "FIND"

    val BROADCAST_ACTION_TIPS = EVENT_PREFIX +  "TIPS"

    /**
     *用户信息更新通知
     */
    val BROADCAST_PROFILE_CHANGED = EVENT_PREFIX + "PROFILE_CHANGED"

    /**
     * broadcast action of sharing result.
     */
    val BROADCAST_SHARE_RESULT =
        EVENT_PREFIX + "SHARE_RESULT"

    /**
     * 收货地址更新 action
     */
    val BROADCAST_ADDRESS_UPDATE = EVENT_PREFIX + "address_have_been_updated"

    /**
     * 收货地址删除 action
     */
    val BROADCAST_ADDRESS_DELETE = EVENT_PREFIX + "address_have_been_deleted"

    /*
    * 中奖提醒设置
    * */
    val BROADCAST_WIN_REMIND_SETTING = EVENT_PREFIX + "win_remind_setting_changed"

    val BROADCAST_KIND_CHANGED = EVENT_PREFIX + "KIND_CHANGED"


    /**
     * 广播Action所携带的参数key值:数量
     */
    val BROADCAST_EXTRA_KEY_COUNT = "count"

    /**
     * 广播Action所携带的参数key值
     */
    val BROADCAST_EXTRA_KEY_BOOT = "boot"
    /**
     * These carry no prefix because they are extra values, not actions.
     */
    val BROADCAST_EXTRA_VALUE_LOGIN = "login"
    val BROADCAST_EXTRA_VALUE_LOGOUT = "logout"

    /**
     * 携带分享Target.
     */
    val BROADCAST_EXTRA_KEY_TARGET = "target"

    /**
     * 携带分享结果
     */
    val BROADCAST_EXTRA_KEY_RESULT = "result"

    /**
     * 通知携带的数据
     */
    val BROADCAST_EXTRA_KEY_DATA_OF_NOTIFICATION = "data_of_notification"
    /**
     * 使用本地广播 发送 intent
     * @param context Context
     * @param intent Intent
     */
    fun sendBroadcast(context: Context, intent: Intent) {
        // Delivered only to receivers registered with LocalBroadcastManager in this process;
        // receivers registered through Context never see it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }


    /**
     * 使用本地广播 发送 某个 action
     * @param context Context
     * @param action Action
     */
    fun sendBroadcast(context: Context, action: String) {
        // The intent has an action but no extras, so receivers get only the event itself.
        val intent = Intent()
        intent.action = action
        sendBroadcast(context,intent)
    }

    /**
     * 使用全局广播 发送 intent
     * @param context 任意Context对象都可以，这里不需要Activity
     * @param intent Intent
     */
    fun sendBroadcastGlobal(context: Context, intent: Intent) {
        // Goes through the system, so LocalBroadcastManager receivers miss it, while any receiver
        // with a matching filter, in this app or another, can get it.
        context.sendBroadcast(intent)
    }

    /**
     * 使用全局广播 发送 某个 action
     * @param context 任意Context对象都可以，这里不需要Activity
     * @param action Action
     */
    fun sendBroadcastGlobal(context: Context, action:String) {
        val intent = Intent()
        intent.action = action
        sendBroadcastGlobal(context,intent)
    }

    /**
     * 发送分享回调的结果
     * @param target 分享目标
     * @param code 分享结果码
     */
    fun sendShareBroadcast(context: Context,
                           target: String, code: Int) {
        // Sent locally; receivers read the target as a String under "target" and the code as an
        // Int under "result".
        val broadIntent = Intent(BROADCAST_SHARE_RESULT)
        broadIntent.putExtra(BROADCAST_EXTRA_KEY_TARGET, target)
        broadIntent.putExtra(BROADCAST_EXTRA_KEY_RESULT, code)
        sendBroadcast(context, broadIntent)
    }
}
