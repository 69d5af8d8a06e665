package com.netease.intelligent.sweeper.modules.home

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.SweeperCard
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.SpecialControlView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.AppServer
import standin.SweeperRoutes

/** The robot's home screen, opened from the device card the way the app's device list does. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class SweeperHomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AppServer
    private lateinit var equip: Equip
    private lateinit var robot: SweeperRoutes.Robot
    private lateinit var home: HomeActivity

    @Before
    fun openHomeFromTheDeviceCard() {
        server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        SweeperConfig.productId = 9
        equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        robot = SweeperRoutes.robot(server, equip.id)!!
        robot.status.addProperty("dustBox", 3)
        code.solution.widget.dialog.FlyDialogConfig.application = app
    }

    private fun openHome() {
        home = SweeperCard.openHome(equip)
    }

    @After
    fun close() {
        if (::home.isInitialized) home.finish()
        SweeperManager.get().onDestroy()
    }

    private fun click(id: Int) = home.findViewById<View>(id).performClick()

    private fun waitMode(code: String, mode: WorkModeEnum) = KernelTestSupport.waitFor {
        robot.status.get("workMode").asString == code && SweeperManager.get().mWorkMode == mode
    }

    @Test
    fun statusStartPauseContinueRechargeModeAndSuction() {
        openHome()
        assertEquals(home.getString(R.string.sweeper_auto_play), home.findViewById<TextView>(R.id.control_btn).text.toString())
        assertEquals("扫地机", home.findViewById<TextView>(R.id.tv_equip_name).text.toString())
        click(R.id.control_btn)
        waitMode("1", WorkModeEnum.Auto_Cleaning)
        click(R.id.control_btn)
        waitMode("4", WorkModeEnum.Auto_Pause)
        assertEquals(home.getString(R.string.sweeper_auto_continue), home.findViewById<TextView>(R.id.control_btn).text.toString())
        click(R.id.control_btn)
        waitMode("1", WorkModeEnum.Auto_Cleaning)

        // While it cleans, going back to the charger is confirmed first.
        click(R.id.recharge)
        HostTestSupport.open(FlyPlainDialogActivity::class.java).mDialogOk.performClick()
        waitMode("5", WorkModeEnum.Recharge)

        click(R.id.more)
        val modes = ShadowDialog.getLatestDialog()
        val list = modes.findViewById<RecyclerView>(R.id.rv_scheme)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        modes.findViewById<View>(R.id.tv_save).performClick()
        waitMode("25", WorkModeEnum.Side_Cleaning)

        click(R.id.adjust)
        val adjust: Dialog = ShadowDialog.getLatestDialog()
        adjust.findViewById<View>(R.id.sb_power).findViewById<View>(R.id.iv_high).performClick()
        KernelTestSupport.waitFor { SweeperManager.get().mFullInfo?.windPower == WindPowerEnum.Strong_Energe }
        adjust.findViewById<View>(R.id.sb_water).findViewById<View>(R.id.iv_low).performClick()
        KernelTestSupport.waitFor { SweeperManager.get().mFullInfo?.waterControl == WaterControlEnum.Less_Water }
        adjust.findViewById<View>(R.id.switch_double_clean).performClick()
        KernelTestSupport.waitFor { robot.settings.get("repeatClean").asInt != 0 }
        assertTrue(home.findViewById<TextView>(R.id.clean_mode).text.isNotEmpty())
    }

    @Test
    fun forbiddenZoneAndRoomCleanOnTheSavedMap() {
        val manager = SweeperManager.get()
        manager.focusEquip(equip)
        robot.finishClean(1, 12, 600)
        val mapId = manager.getHistoryMaps().await().result!!.list!!.single().mapId
        manager.addMemoryMap(mapId).await()
        manager.setCurrentMap(mapId).await()
        robot.status.addProperty("workMode", "0")
        openHome()
        KernelTestSupport.waitFor { home.mMemoryMaps != null && home.mMapController.getRoom() != null }

        click(R.id.forbidden_btn)
        KernelTestSupport.waitFor { home.mSpecialControlView.isShowing }
        assertEquals(SpecialControlView.TYPE_FORBIDDEN, home.mSpecialControlView.mType)
        click(R.id.set)
        // A zone over the robot is refused until the user moves it away.
        val zone = home.mMapController.wall!!.areaItemList.last()
        val x = standin.SweeperMapRoutes.MAP.robotX
        val y = standin.SweeperMapRoutes.MAP.robotY
        zone.pointList = listOf(MapPoint(x - 0.2f, y - 0.2f), MapPoint(x + 0.2f, y - 0.2f), MapPoint(x + 0.2f, y + 0.2f), MapPoint(x - 0.2f, y + 0.2f))
        click(R.id.play)
        assertEquals(home.getString(R.string.sweeper_forbidden_error2), home.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("[]", robot.walls)
        val left = if (x < 0.6f) 1.2f else -0.6f
        zone.pointList = listOf(MapPoint(left, -0.8f), MapPoint(left + 0.4f, -0.8f), MapPoint(left + 0.4f, -0.5f), MapPoint(left, -0.5f))
        click(R.id.play)
        KernelTestSupport.waitFor { robot.walls.contains("\"type\":1") && !home.mSpecialControlView.isShowing }

        click(R.id.room_btn)
        KernelTestSupport.waitFor { home.mSpecialControlView.isShowing }
        val room = home.mMapController.getRoom()!!.roomItemList.first().roomId
        home.mMapController.selectRoom(intArrayOf(room))
        click(R.id.play)
        waitMode("1", WorkModeEnum.Auto_Cleaning)
        assertEquals("$room", robot.rooms)
    }
}
