package com.netease.intelligent.components.firmware

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.ComponentApi
import io.reactivex.Observable

/**
 * Firmware update checks and the update screen.
 */
interface FirmwareApi : ComponentApi {

    /**
     * 检查最新固件
     * @param equipId 设备id
     * @param version 当前版本信息
     * @param type 固件类型
     * @return Observable.onNext(true：有新固件，false：无新固件)
     */
    fun checkUpdate(equipId: String, version: String, type: String): Observable<Boolean>

    /**
     * 显示可升级固件
     * @param activity 宿主
     * @param equipId 设备id
     * @param version 当前版本信息
     * @param type 固件类型
     * @param updateAdapter 升级代理
     * @param callback 回调(true：有新固件，false：无新固件)
     */
    fun showUpdate(activity: BaseActivity, equipId: String, version: String, type: String, updateAdapter: UpdateAdapter, callback: ((Boolean) -> Unit)? = null)

}
