package com.netease.intelligent.base.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

/** Whether location (GPS or network) is on, and a way to the system's location settings. */
object GpsUtil {

    fun isOpen(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun toSetting(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
