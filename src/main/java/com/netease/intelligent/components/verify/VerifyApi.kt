package com.netease.intelligent.components.verify

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.ComponentApi

/**
 * Extends ComponentApi rather than EquipComponentApi, unlike the device components.
 */
interface VerifyApi : ComponentApi {

    /**
     * @param context 跳转页面的上下文，要求必须是BaseActivity类型
     * @param productId 设备的productId
     * @param equipId 设备的equipId
     * @param extendInfo 扩展字段，格式为 Map<String, String>
     * @param resultCallback 校验结果，类型VerifyEvent
     */
    fun verify(context: BaseActivity, productId: Int, equipId: String, extendInfo: Map<String, String?>?, resultCallback: (VerifyEvent) -> Unit)

    /**
     * 跳转到校验设置页面
     * @param equipId 设备equipId
     */
    fun showSetting(context: BaseActivity, equipId: String, resultCallback: (VerifyEvent) -> Unit)

    /**
     * 校验的callback
     * @param code 校验结果，[RESULT_USER_CANCEL]用户取消校验，[RESULT_SUCCESS]校验成功
     * @param result 自定义的信息，
     */
    class VerifyEvent(val code: Int, val result: String) {
        companion object {
            /**
             * Compared against VerifyEvent.code; these are plain vals, not const, so they are read
             * through the companion at runtime.
             */
            val RESULT_USER_CANCEL = -1
            val RESULT_SUCCESS = 0
        }
    }
}
