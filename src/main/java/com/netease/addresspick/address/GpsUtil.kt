/*
 * A single helper that reads the state of the GPS and network location providers from the system
 * LocationManager.
 */
package com.netease.addresspick.address

import android.content.Context
import android.location.LocationManager

object GpsUtil {
    /** Whether GPS or network location is switched on. */
    fun isOpen(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The network provider is asked only when GPS is off, since || short-circuits.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
