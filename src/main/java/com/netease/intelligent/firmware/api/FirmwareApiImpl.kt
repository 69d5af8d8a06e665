/*
 * Implements FirmwareApi by forwarding to firmware-module helpers: checkUpdate reduces
 * FirmwareUtil's network check to a single flag, and showUpdate passes every argument unchanged to
 * FirmwareEntry.
 */
package com.netease.intelligent.firmware.api

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.firmware.FirmwareApi
import com.netease.intelligent.components.firmware.UpdateAdapter
import com.netease.intelligent.firmware.FirmwareEntry
import com.netease.intelligent.firmware.util.FirmwareUtil
import io.reactivex.Observable

class FirmwareApiImpl : FirmwareApi {

    override fun checkUpdate(equipId: String, version: String, type: String): Observable<Boolean> {
        // true when the server has newer firmware; the update report is dropped here.
        return FirmwareUtil.checkUpdate(equipId, version, type).map {
            // isLatest defaults to false in CheckUpdateResponse, so a response whose flag was
            // never set maps to true.
            !it.isLatest
        }
    }

    override fun showUpdate(activity: BaseActivity, equipId: String, version: String, type: String, updateAdapter: UpdateAdapter, callback: ((Boolean) -> Unit)?) {
        FirmwareEntry.showUpdate(activity, equipId, version, type, updateAdapter, callback)
    }

}
