package com.netease.intelligent.kernel.user

import android.content.Context
import android.content.Intent

import com.netease.intelligent.components.kernel.KernelUserApi

/**
 * Description: 添加新用户画像页
 */
class UserAddActivity {
    companion object {

        /**
         * 启动该Activity的方式
         *
         * @param context  上下文
         * @param equipId  当前设备id，可不传
         * @param userProperties 待采集数据，依据具体需求进行传递
         */
        fun buildIntent(
            context: Context,
            equipId: String? = null,
            vararg userProperties: KernelUserApi.UserProperty
        ): Intent {
            return Intent(context, UserAddActivity::class.java).apply {
                // The extra is omitted when equipId is null, so the receiver must treat a missing
                // "equipId" key as no device.
                equipId?.let {
                    putExtra("equipId", it)
                }
                // The list extra is set only when at least one property is given; each is stored
                // as its toString() text, in call order.
                if (userProperties.isNotEmpty()) {
                    putStringArrayListExtra("userProperties", ArrayList(userProperties.map {
                        it.toString()
                    }))
                }
            }
        }

    }
}
