/*
 * Supplies device identifiers. getDeviceID creates a random ID once, keeps it in memory and stores
 * it in shared preferences under DEVICE_ID, so it stays the same across launches; the other
 * functions read fields from Build.
 */
package com.netease.intelligent.host.util

import android.content.Context
import android.os.Build
import code.solution.base.BaseApplication
import code.solution.base.BaseException
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.MiscUtils
import java.util.UUID

object DeviceUtil {

    private var sDeviceId = ""

    /**
     * Synchronized so two first calls cannot each generate and store a different ID. Lookup order
     * is memory, then preferences, then a new UUID hashed with MD5, keeping the raw UUID if the
     * hash is null or empty.
     */
    @Synchronized
    @Throws(BaseException::class)
    fun getDeviceID(context: Context): String {
        val mgr = SharedPrefsManager.getInstance(
            BaseApplication.getContext() as CustomContext
        )
        if (sDeviceId.isNotEmpty()) {
            return sDeviceId
        }
        sDeviceId = mgr.getString("DEVICE_ID", "")
        if (sDeviceId.isNotEmpty()) {
            return sDeviceId
        }
        sDeviceId = UUID.randomUUID().toString()
        val md5 = MiscUtils.getMd5(sDeviceId, "UTF-8")
        if (md5 != null && md5.isNotEmpty()) {
            sDeviceId = md5.trim()
        }
        mgr.setString("DEVICE_ID", sDeviceId)
        return sDeviceId
    }

    fun getPhoneType(): String {
        return Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL
    }

    fun getPhoneModel(): String {
        return Build.MODEL
    }

}
