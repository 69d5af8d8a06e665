package com.netease.intelligent.sweeper

import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.home.HomeActivity
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The robot's home screen, opened from the device card the way the app's device list does. */
object SweeperCard {

    /** The device card's tap; the home screen once it shows the robot idle. */
    fun openHome(equip: Equip): HomeActivity {
        Robolectric.buildActivity(EquipAliasEditActivity::class.java,
            EquipAliasEditActivity.bindIntent(RuntimeEnvironment.getApplication(), equip)).setup()
        HostEntry.showEquipHome(equip.id)
        val intent = HostTestSupport.startedIntent(HomeActivity::class.java)
        // On a device the robot's lookup ends long before the screen is built.
        KernelTestSupport.waitFor { SweeperManager.get().focusEquip.blockingFirst(null) != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        KernelTestSupport.waitFor { SweeperManager.get().mWorkMode == WorkModeEnum.Auto_Free }
        return home
    }
}
