package com.netease.intelligent.host

import android.app.Activity
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment

/** The home screen as the root, and a device's module opened the way its card in the device list opens it. */
object DeviceCard {

    /** The home screen, past its first-run welcome (which starts the store afresh), dialogs set up as HostConfig.init does. */
    fun home(): HomeActivityV5 {
        code.solution.widget.dialog.FlyDialogConfig.application = RuntimeEnvironment.getApplication()
        SharedPrefsManager.getInstance(RuntimeEnvironment.getApplication() as code.solution.base.CustomContext).setBoolean("HAS_SHOW_GUIDE_WELCOME", true)
        return Robolectric.buildActivity(HomeActivityV5::class.java).setup().also { homes.add(it) }.get()
    }

    private val homes = ArrayList<ActivityController<HomeActivityV5>>()

    /** Destroys the home screens opened (each listens on the EventBus until then). */
    fun close() {
        homes.forEach { it.pause().stop().destroy() }
        homes.clear()
    }

    /** FragmentRoom's card click: HostEntry.showEquipHome; returns the screen the module opens. */
    fun <T : Activity> open(equipId: String, screen: Class<T>): T {
        home()
        HostEntry.showEquipHome(equipId)
        return HostTestSupport.open(screen)
    }
}
