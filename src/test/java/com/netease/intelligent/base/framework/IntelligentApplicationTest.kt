/*
 * Boots the app under Robolectric with IntelligentApplication as the application class. It then
 * checks what the start chain leaves behind: the singleton instance, the stored first-launch time,
 * the measured screen width and activity tracking.
 */
package com.netease.intelligent.base.framework

import android.app.Activity
import code.solution.base.CustomContext
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.util.UIUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class IntelligentApplicationTest {

    @Test
    fun startChainRecordsFirstLaunchAndTracksActivities() {
        val app = RuntimeEnvironment.getApplication() as IntelligentApplication
        assertSame(app, IntelligentApplication.INSTANCE)

        // syncInit stored the first launch time once and measured the screen.
        val prefs = SharedPrefsManager.getInstance(app as CustomContext)
        val firstTime = prefs.getLong("FIRST_TIME", 0L)
        assertTrue(firstTime > 0)
        assertFalse(prefs.isNew)
        assertTrue(UIUtils.screenWidth > 0)
        // A second start keeps the first launch time.
        MainProcessHandler.syncInit("", app)
        assertEquals(firstTime, prefs.getLong("FIRST_TIME", 0L))

        // setup drives the activity through create, start and resume, so it becomes the top
        // activity and the app counts as foreground. Stopping it clears the foreground flag, but
        // only destroying it clears the top activity.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(controller.get(), app.topActivity())
        assertTrue(app.isAppForeground())
        controller.pause().stop()
        assertFalse(app.isAppForeground())
        controller.destroy()
        assertNull(app.topActivity())
    }
}
