/*
 * Checks that DeviceInfoUploader.Info does not call back at once when location permission is
 * granted and the network provider is on, but no location is ever reported. The test then checks
 * that the callback runs exactly once after ten seconds of main-looper time.
 */
package com.netease.loginapi

import android.Manifest
import android.content.Context
import android.location.LocationManager
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class DeviceInfoUploaderTest {
    @Test
    fun withoutALocationFixTheInfoIsReadyAfterTheWait() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        var ready = 0
        DeviceInfoUploader.Info(app, "r".repeat(32)).request { ready++ }
        assertEquals(0, ready)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(1, ready)
    }
}
