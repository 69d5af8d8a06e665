package com.netease.intelligent

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import code.solution.widget.dialog.FlyDialog
import code.solution.widget.dialog.FlyDialogConfig
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start as Robolectric runs it from the manifest: the Application, then the LAUNCHER activity
 * when the manifest has one (else the screens that are in), each drawn to target/screens/NAME.png.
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
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).firstOrNull()
        if (launcher != null) {
            val intent = Intent(Intent.ACTION_MAIN).setClassName(app, launcher.activityInfo.name)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(launcher.activityInfo.name) as Class<Activity>
            screenshot(Robolectric.buildActivity(type, intent).setup().get(), "launcher")
            return
        }
        // No launcher yet: the library screens that are in.
        FlyDialogConfig.application = app
        FlyDialog.build(app).setTitle(title = "智能家居").setMessage(message = "设备已连接")
            .setPositiveButton(text = "好的").setNegativeButton(text = "取消").show()
        val dialog = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(dialog.component!!.className) as Class<Activity>
        screenshot(Robolectric.buildActivity(type, dialog).setup().get(), "dialog")
    }
}
