package com.netease.intelligent.host

import android.app.Activity
import android.content.Intent
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.kernel.KernelTestSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home screen as the root, and a device's module opened the way its card in the device list opens it. */
object DeviceCard {

    /** The home screen, past its first-run welcome (which starts the store afresh), dialogs set up as HostConfig.init does. */
    fun home(): HomeActivityV5 {
        code.solution.widget.dialog.FlyDialogConfig.application = RuntimeEnvironment.getApplication()
        SharedPrefsManager.getInstance(RuntimeEnvironment.getApplication() as code.solution.base.CustomContext).setBoolean("HAS_SHOW_GUIDE_WELCOME", true)
        return Robolectric.buildActivity(HomeActivityV5::class.java).setup().get()
    }

    /** FragmentRoom's card click: HostEntry.showEquipHome; returns the screen the module opens. */
    fun <T : Activity> open(equipId: String, screen: Class<T>): T {
        home()
        HostEntry.showEquipHome(equipId)
        return started(screen)
    }

    /** The [screen] the app started last (other starts meanwhile are passed over), created and resumed. */
    fun <T : Activity> started(screen: Class<T>): T {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        KernelTestSupport.waitFor {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            intent != null
        }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }
}
