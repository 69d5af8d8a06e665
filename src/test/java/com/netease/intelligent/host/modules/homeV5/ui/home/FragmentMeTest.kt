/*
 * Tests three settings on the home screen's account page, reached through meTab. Clearing the
 * cache deletes a known 2 MB file and shows the new size. The notification switch is turned off
 * through a confirm dialog, and a background push then shows nothing; turned back on, it lets the
 * next push through. Logout is pressed only after the home's equipment sync has ended and half a
 * second has passed, and it must lead to the login screen.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.base.widget.Switch
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.host.modules.push.PushUtil
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.login.PhoneLoginActivity
import com.netease.intelligent.kernel.store.event.BaseSyncEvent
import com.netease.intelligent.kernel.store.event.SyncEndEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The me tab's settings: clearing the cache, the switch for system notifications, and logging out. */
@RunWith(AppTestRunner::class)
class FragmentMeTest {

    /**
     * Closes the home card before finishing activities, so no home screen stays open into the next
     * test.
     */
    @After
    fun tearDown() {
        DeviceCard.close()
        code.solution.base.BaseApplication.finishAllActivities()
    }

    /**
     * Opens home through DeviceCard, moves to pager page 2, and waits for the clear-cache row, so
     * callers get an account page ready to click.
     */
    private fun meTab(): HomeActivityV5 =
        DeviceCard.home().also { home ->
            home.findViewById<ViewPager2>(R.id.vp).currentItem = 2
            KernelTestSupport.waitFor { home.findViewById<View>(R.id.cl_clear)?.isShown == true }
        }

    @Test
    fun clearingTheCacheEmptiesItAndShowsWhatIsLeft() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Earlier tests' downloads share the cache folder: it starts empty here.
        FileManager.getCacheDir(RuntimeEnvironment.getApplication()).deleteRecursively()
        // 2 shl 20 is 2 × 1,048,576 = 2,097,152 bytes, which the size label shows as "2MB". The
        // folder is created first, because it was just deleted.
        val cached = File(FileManager.getCacheDir(RuntimeEnvironment.getApplication()), "picture.tmp").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2 shl 20)) }
        val home = meTab()
        val size = home.findViewById<TextView>(R.id.tv_clear_size)
        assertEquals("2MB", size.text.toString())

        home.findViewById<View>(R.id.cl_clear).performClick()
        // After clearing, the file must be gone and the size label must drop to a KB figure.
        KernelTestSupport.waitFor { !cached.exists() && size.text.endsWith("KB") }
    }

    @Test
    fun theNotificationSwitchStopsAndRestartsSystemNotifications() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A push arriving while the app is in the background.
        fun push() {
            DeviceCard.close()
            // The payload is an empty object, so the notification's title is the push's own title,
            // "提醒", checked at the end.
            PushUtil.handleNotification(Message().apply { data = Bundle().apply { putString("data", "{\"id\":\"p1\",\"title\":\"提醒\",\"message\":\"体脂秤电量低\",\"payload\":\"{}\"}") } })
        }
        var switch = meTab().findViewById<Switch>(R.id.switch_notification)
        assertTrue(switch.isChecked)
        switch.performClick()
        // Turning the switch off asks for confirmation. Only dialog_ok actually unchecks it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_ok).performClick()
        assertFalse(switch.isChecked)
        push()
        // With the switch off, the background push must add no system notification.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        switch = meTab().findViewById(R.id.switch_notification)
        // Reopening the tab shows the switch still off, so the setting was kept, not just the view
        // state.
        assertFalse(switch.isChecked)
        // Turning it back on needs no dialog, unlike turning it off.
        switch.performClick()
        push()
        assertEquals("提醒", shadowOf(shadowOf(manager).allNotifications.single()).contentTitle.toString())
    }

    /**
     * Counts how many equipment-data syncs have ended, so the test knows the home's pull has
     * finished.
     */
    class Syncs {
        /**
         * The wait loop reads this field while EventBus may deliver events on another thread.
         */
        @Volatile var ended = 0

        @Subscribe
        fun on(event: SyncEndEvent) {
            if (event.type == BaseSyncEvent.Type.EQUIP_DATA) ended++
        }
    }

    @Test
    fun logOutSignsOutAndOpensTheLogin() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val context = RuntimeEnvironment.getApplication() as code.solution.base.CustomContext
        // Registered before meTab opens home, so the sync that home starts cannot end unseen.
        val syncs = Syncs().also { EventBus.getDefault().register(it) }
        val home = meTab()
        // Logging out closes the store: as a user would, it waits for the home's pull from the cloud to end.
        KernelTestSupport.waitFor { syncs.ended > 0 }
        // After the sync ends, the test waits a further 500 ms of wall time before logging out.
        val quiet = System.currentTimeMillis() + 500
        KernelTestSupport.waitFor { System.currentTimeMillis() > quiet }
        // Unregistered before logout, so events fired while signing out do not reach this counter.
        EventBus.getDefault().unregister(syncs)
        home.findViewById<View>(R.id.tv_logout).performClick()
        HostTestSupport.startedIntent(PhoneLoginActivity::class.java)
        // The login screen alone is not enough: Auth must also report no signed-in user.
        assertFalse(Auth.isLogin(context))
    }
}
