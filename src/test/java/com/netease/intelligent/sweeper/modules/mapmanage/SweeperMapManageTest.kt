package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.TextEditActivity
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.SweeperRoutes

/** Memory, history and edited maps, reached from settings' map management (SettingEntry). */
@RunWith(AppTestRunner::class)
class SweeperMapManageTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var robot: SweeperRoutes.Robot
    private lateinit var host: EquipAliasEditActivity

    @Before
    fun bindVacuum() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        SweeperConfig.productId = 9
        val equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        robot = SweeperRoutes.robot(server, equip.id)!!
        SweeperManager.get().focusEquip(equip)
        SweeperManager.get().startFlowPush()
        // The home screen has shown the robot idle.
        SweeperManager.get().mWorkMode = WorkModeEnum.Auto_Free
        host = Robolectric.buildActivity(EquipAliasEditActivity::class.java, EquipAliasEditActivity.bindIntent(app, equip)).setup().get()
    }

    @After
    fun release() {
        SweeperManager.get().mWorkMode = WorkModeEnum.Loading
        SweeperManager.get().onDestroy()
    }

    private fun confirmDialog() = HostTestSupport.open(FlyPlainDialogActivity::class.java)
        .findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()

    /** The first view with this id inside the list's rows. */
    private fun ViewGroup.rowView(id: Int): View {
        var found: View? = null
        KernelTestSupport.waitFor {
            found = (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewById<View>(id) }
            found != null
        }
        return found!!
    }

    @Test
    fun aHistoryMapIsAddedAndOpensInTheMapEditor() {
        robot.finishClean(1, 12, 600)
        // The robot's status push reaches the app, as on the home screen.
        KernelTestSupport.waitFor { SweeperManager.get().mFullInfo != null }
        SettingEntry.showMapManage(host)
        HostTestSupport.open(MemoryMapListActivity::class.java).findViewById<View>(R.id.map_add_layout).performClick()
        val history = HostTestSupport.open(HistoryMapListActivity::class.java)
        history.findViewById<ViewGroup>(R.id.rv_scheme).rowView(R.id.btn_select).performClick()
        confirmDialog()
        assertEquals(1, robot.maps.size)
        val edit = HostTestSupport.open(MapEditActivity::class.java)
        val mapId = robot.maps[0].get("mapId").asLong
        assertEquals(mapId, edit.mMapId)
    }
}
