/*
 * Wraps the Qiyu Unicorn customer-service SDK: init sets up status-bar notifications and registers
 * the Glide-based image loader, setUserInfo sends the signed-in user's details, and openService
 * opens the chat screen. The object holds the options and chat title from init as shared state, so
 * init must run before openService or the title passed is null.
 */
package com.netease.intelligent.kernel.qiyu

import android.app.Activity
import android.content.Context
import code.solution.base.CustomContext
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.netease.intelligent.base.framework.AppConfig
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.auth.Auth
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo

object QiyuUtil {
    private var options: YSFOptions? = null
    private var chatTitle: String? = null

    fun init(
        context: Context,
        notificationSmallIconId: Int,
        notificationEntrance: Class<out Activity>,
        chatTitle: String
    ) {
        options = YSFOptions()
        val config = StatusBarNotificationConfig().apply {
            this.notificationSmallIconId = notificationSmallIconId
            this.ring = true
            this.vibrate = true
            this.notificationEntrance = notificationEntrance
        }
        options?.statusBarNotificationConfig = config
        Unicorn.init(
            context,
            AppConfig.QIYU_KEY,
            options,
            QiyuUnicornImageLoader(context),
            true
        )
        // Stored after the SDK is initialised; openService reads it.
        this.chatTitle = chatTitle
    }

    fun setUserInfo(context: CustomContext, force: Boolean) {
        try {
            val sync =
                SharedPrefsManager.getInstance(context).getBooleanFiled("SYNC_TO_KEFU")
            // The SYNC_TO_KEFU flag makes this a one-time upload: once set, later calls skip
            // unless force is true.
            if (!sync || force) {
                val user = Auth.user
                val array = JsonArray()
                // The source entry carries an extra type field, crm_param, unlike the other
                // entries.
                array.add(generateKeyValue("source", "zhizao").apply {
                    addProperty("type", "crm_param")
                })
                array.add(generateKeyValue("zz_pid", user.pid.toString()))
                array.add(generateKeyValue("nick_name", user.nickname))

                val info = YSFUserInfo().apply {
                    this.userId = user.uid
                    this.data = array.toString()
                }

                Unicorn.setUserInfo(info)

                // Set only after Unicorn.setUserInfo returns; if anything above throws, the catch
                // logs it and the flag stays unset, so the next call tries again.
                SharedPrefsManager.getInstance(context).setBoolean("SYNC_TO_KEFU", true)
            }
        } catch (t: Throwable) {
            L.exception(t)
        }
    }

    /**
     * Builds one entry as {"key": key, "value": value}; a null value becomes JSON null.
     */
    private fun generateKeyValue(key: String, value: String?): JsonObject {
        return JsonObject().apply {
            addProperty("key", key)
            addProperty("value", value)
        }
    }

    fun openService(context: Context) {
        val chatTitle = this.chatTitle
        val source = ConsultSource(null, null, null).apply {
            this.robotId = 9048L
            this.faqGroupId = 1203030L
        }
        Unicorn.openServiceActivity(context, chatTitle, source)
    }
}
