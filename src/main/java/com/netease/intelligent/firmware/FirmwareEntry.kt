/*
 * Opens the firmware update check screen for a device. When that screen returns, the callback gets
 * true only if it finished with RESULT_OK.
 */
package com.netease.intelligent.firmware

import android.app.Activity
import android.content.Intent

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.firmware.UpdateAdapter

object FirmwareEntry : BaseEntry() {

    internal var updateAdapter: UpdateAdapter? = null

    fun showUpdate(activity: BaseActivity, equipId: String, version: String, type: String, updateAdapter: UpdateAdapter, callback: ((isUpdate: Boolean) -> Unit)? = null) {
        // Stored in an object-wide field, so each call replaces the adapter from the previous
        // call.
        this.updateAdapter = updateAdapter
        BaseEntry.startActivityForResult(activity, UpdateCheckActivity.buildIntent(context, equipId, version, type), object : ResultCallback {
            override fun onResult(resultCode: Int, data: Intent?) {
                // With no callback, the result is dropped.
                callback?.invoke(resultCode == Activity.RESULT_OK)
            }
        })
    }
}
