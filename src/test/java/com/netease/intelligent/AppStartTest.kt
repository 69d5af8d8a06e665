package com.netease.intelligent

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import standin.AppServer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The app's start as Robolectric runs it from the manifest, with the server stand-in running: the
 * Application, then the LAUNCHER activity and the screens it opens, each drawn to target/screens/NAME.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    private fun screenshot(activity: Activity, name: String) {
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }

    @Test
    fun startsFromTheManifest() {
        AppServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).single()
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClassName(app, launcher.activityInfo.name)
        // The launch screen, then each screen it opens in turn.
        var count = 0
        while (intent != null && count < 4) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            screenshot(activity, if (count == 0) "launcher" else type.simpleName)
            // The first run's protocol dialog: agreeing goes on.
            activity.findViewById<android.view.View>(code.solution.widget.dialog.R.id.dialog_ok)?.performClick()
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            intent = shadowOf(app).nextStartedActivity
            count++
        }
        assertTrue(count > 0)
    }
}
