/*
 * Drives the map-management screens through their real activities against the server that
 * KernelTestSupport starts, then checks the robot record that SweeperRoutes keeps for the bound
 * equip. bindVacuum binds one vacuum, focuses SweeperManager on it and builds an
 * EquipAliasEditActivity to act as host. Each test opens map management from that host and walks
 * from the memory list to the history list to a confirm dialog. When five maps are already saved,
 * the path also passes through the replace screen. Each test ends by checking robot.maps and the
 * MapEditActivity that opens last. Manager state set in setup is reset in release.
 */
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
import com.netease.intelligent.sweeper.modules.home.HomeActivity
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
        // The bound Equip supplies the id that SweeperRoutes.robot looks up. The !! on the next
        // line makes setup fail at once if no robot record exists for that id.
        val equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        robot = SweeperRoutes.robot(server, equip.id)!!
        SweeperManager.get().focusEquip(equip)
        // Pushes start here so that mFullInfo can fill in; the first test waits for that to
        // happen.
        SweeperManager.get().startFlowPush()
        // The home screen has shown the robot idle.
        SweeperManager.get().mWorkMode = WorkModeEnum.Auto_Free
        // This built activity is only the Activity that SettingEntry.showMapManage is given.
        host = Robolectric.buildActivity(EquipAliasEditActivity::class.java, EquipAliasEditActivity.bindIntent(app, equip)).setup().get()
    }

    @After
    fun release() {
        // The mode is put back before onDestroy. SweeperManager.get() hands out the same state
        // that setup wrote to, so without this the value would carry into the next test.
        SweeperManager.get().mWorkMode = WorkModeEnum.Loading
        SweeperManager.get().onDestroy()
    }

    private fun confirmDialog() = HostTestSupport.open(FlyPlainDialogActivity::class.java)
        .findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()

    /** The first view with this id inside the list's rows. */
    private fun ViewGroup.rowView(id: Int): View {
        // Rows bind after the list is shown, so the search repeats inside waitFor. The !! on the
        // return relies on waitFor returning only after the lambda has returned true.
        var found: View? = null
        KernelTestSupport.waitFor {
            found = (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewById<View>(id) }
            found != null
        }
        return found!!
    }

    @Test
    fun aHistoryMapIsAddedAndOpensInTheMapEditor() {
        // One finished clean leaves exactly one history map. The first btn_select row is therefore
        // that map, and robot.maps ends with one entry.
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
        // The map the robot now holds is the one the editor must have opened.
        val mapId = robot.maps[0].get("mapId").asLong
        assertEquals(mapId, edit.mMapId)
    }

    @Test
    fun aSavedMapIsUsedAndASixthReplacesOneOfFive() {
        val manager = SweeperManager.get()
        // Six finished cleans give six history maps. The last list entry after each clean is taken
        // as the new map's id, so ids holds them in creation order.
        val ids = (1..6).map {
            robot.finishClean(1, 12, 600)
            manager.getHistoryMaps().await().result!!.list!!.last().mapId
        }
        // This saves ids[1] through ids[5], five maps in all, and makes ids[1] current. ids[0]
        // stays the only unsaved history map for the add step below.
        ids.drop(1).forEach { manager.addMemoryMap(it).await() }
        manager.setCurrentMap(ids[1]).await()
        // The robot's reported workMode is written straight into its status record before the
        // screens open.
        robot.status.addProperty("workMode", "0")

        // "Use" on the second saved map makes it current and goes back to the home screen.
        SettingEntry.showMapManage(host)
        val manage = HostTestSupport.open(MemoryMapListActivity::class.java)
        val maps = manage.findViewById<ViewGroup>(R.id.recycler_view)
        // At least two rows are needed for row 1 to exist. The next wait shows that row 1 is
        // ids[2].
        KernelTestSupport.waitFor { maps.childCount > 1 }
        maps.getChildAt(1).findViewById<View>(R.id.map_use).performClick()
        KernelTestSupport.waitFor { robot.currentMapId == ids[2] }
        // This only checks that the home screen was asked for.
        HostTestSupport.startedIntent(HomeActivity::class.java)

        // With five saved, adding the sixth asks to replace one, and the replaced map gives way to it.
        manage.findViewById<View>(R.id.map_add_layout).performClick()
        val history = HostTestSupport.open(HistoryMapListActivity::class.java)
        history.findViewById<ViewGroup>(R.id.rv_scheme).rowView(R.id.btn_select).performClick()
        val ask = HostTestSupport.open(FlyPlainDialogActivity::class.java)
        // The title is formatted with 5, the number of maps already saved.
        assertEquals(app.getString(R.string.sweeper_history_map_list_replace_title, 5), ask.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_title).text.toString())
        ask.mDialogOk.performClick()
        val replace = HostTestSupport.open(MemoryMapReplaceActivity::class.java)
        replace.findViewById<ViewGroup>(R.id.recycler_view).rowView(R.id.map_use).performClick()
        // After this confirm, robot.maps should hold every id but ids[2]. The comparison with the
        // sorted ids holds only if history map ids grew with each clean.
        confirmDialog()
        // The first row, the map now in use, was replaced.
        assertEquals(ids - ids[2], robot.maps.map { it.get("mapId").asLong }.sorted())
        // ids[0], the one history map that was not saved, is the one the editor opens.
        assertEquals(ids[0], HostTestSupport.open(MapEditActivity::class.java).mMapId)
    }
}
