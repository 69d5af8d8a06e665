/*
 * Runs AboutActivity against the server KernelTestSupport starts, whose newest-app route answers
 * with version 6.0.0. The page offers this version on its update button. Confirming the dialog
 * downloads the apk to the external download directory and starts a view intent that opens it
 * through the app's file provider.
 */
package com.netease.intelligent.host.modules.about

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import com.google.gson.JsonObject
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.KernelTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import com.netease.intelligent.base.framework.IntelligentApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.HostRoutes

/** The About page checks for a newer app version; the update downloads the apk and opens it. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class AboutActivityTest {

    @Test
    fun aNewerVersionIsOfferedDownloadedAndOpened() {
        val server = KernelTestSupport.start()
        server.part(HostRoutes::class.java).newestApp = JsonObject().apply {
            // Int.MAX_VALUE is above any installed version code, so the check always finds this
            // version newer.
            addProperty("versionCode", Int.MAX_VALUE)
            addProperty("version", "6.0.0")
            addProperty("url", server.url() + "/down/app-update.apk")
            addProperty("desc", "修复了一些问题")
            addProperty("force", false)
        }
        val app = RuntimeEnvironment.getApplication()
        // Mounted storage and the storage permissions let the download write its file under the
        // external download directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The version the manifest gives (its code is what the update check sends).
        assertEquals("版本 5.3.6", about.findViewById<android.widget.TextView>(R.id.tv_version).text.toString())
        val update = about.findViewById<Button>(R.id.btn_update)
        // The update check answers asynchronously, so the button becomes visible only once the
        // answer arrives.
        KernelTestSupport.waitFor { update.visibility == View.VISIBLE }
        assertEquals("更新到 6.0.0", update.text.toString())

        update.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Idling lets the dialog lay out, so its content view has a measured width to compare.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The dialog's layout gives it its width (not a column one character wide).
        assertTrue(dialog.findViewById<View>(R.id.content).width >= com.netease.intelligent.base.util.UIUtils.dip2px(200))
        dialog.findViewById<Button>(R.id.ok).performClick()
        // The download finishes off the main thread, so the view intent appears only when it is
        // done.
        KernelTestSupport.waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The apk is handed over as a content uri under this authority.
        assertEquals("com.netease.intelligent.provider", install.data!!.authority)
        // The file name is the last path segment of the download url.
        val apk = java.io.File(com.netease.intelligent.base.util.FileManager.getExternalDownloadDir(app), "app-update.apk")
        assertEquals("APK 6.0.0", apk.readText())
    }
}
