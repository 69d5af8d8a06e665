package com.netease.intelligent.kernel.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.kernel.KernelUserApi

/**
 * Description: 完善用户画像信息
 *
 * Opens UserEditActivity on the profile with the properties still to fill in.
 */
class UserCompleteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(UserEditActivity.buildIntent(this, intent.getStringExtra("userProfileId") ?: "", *properties(intent)))
        finish()
    }

    companion object {
        /** The "userProperties" extra as buildIntent wrote it (none when absent). */
        fun properties(intent: Intent): Array<KernelUserApi.UserProperty> =
            (intent.getStringArrayListExtra("userProperties") ?: arrayListOf())
                .map { KernelUserApi.UserProperty.valueOf(it) }.toTypedArray()

        /**
         * 首次向新用户画像信息
         *
         * @param context    上下文
         * @param userProfileId 已有用户画像id
         * @param userProperties 需要补充的一些个人信息
         */
        fun buildIntent(
            context: Context,
            userProfileId: String,
            vararg userProperties: KernelUserApi.UserProperty
        ): Intent {
            return Intent(context, UserAddActivity::class.java).apply {
                putExtra("userProfileId", userProfileId)
                // No "userProperties" extra is written for an empty vararg, so readers must handle
                // the key being absent.
                if (userProperties.isNotEmpty()) {
                    // Properties are sent as their toString() strings, so the receiver must parse
                    // them back from that text.
                    putStringArrayListExtra("userProperties", ArrayList(userProperties.map {
                        it.toString()
                    }))
                }
            }
        }
    }
}
