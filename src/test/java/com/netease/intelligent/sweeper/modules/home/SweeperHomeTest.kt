/*
 * Exercises the robot's home screen against the server's robot record. It covers starting,
 * pausing, continuing, recharging, modes and suction; edge cleans; forbidden zones and room
 * cleans; spot and zone cleans and map switching; faults and the offline view; and the map editor
 * reached from settings. Before each test, openHomeFromTheDeviceCard binds a product-9 robot.
 * Tests either open home directly or first run openHomeOnASavedMap, so the robot has one saved,
 * current map. State changes come from a click or from robot.set. The test then polls, usually
 * through waitMode, until the server and SweeperManager agree, and close finishes home and
 * destroys the manager after each test.
 */
package com.netease.intelligent.sweeper.modules.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.TextEditActivity
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.widget.VisibleEquipAliasItem
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.SweeperCard
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.error.SweeperErrorActivity
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.mapmanage.MapEditActivity
import com.netease.intelligent.sweeper.modules.mapmanage.MemoryMapListActivity
import com.netease.intelligent.sweeper.modules.setting.SettingActivity
import com.netease.intelligent.sweeper.modules.map.touch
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
    /**
     * The Robolectric application, used for the dialog config and for reading popup windows and
     * started activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AppServer
    private lateinit var equip: Equip
    /**
     * Replaced in the trap test, which binds a second, product-26 equipment.
     */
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
        // The dialog library's config is given the application before any test shows a dialog.
        code.solution.widget.dialog.FlyDialogConfig.application = app
    }

    private fun openHome() {
        home = SweeperCard.openHome(equip)
    }

    /** After a finished clean whose map is saved and current, the home of the idle robot. */
    private fun openHomeOnASavedMap() {
        // The order matters: the equipment is focused, a clean is finished so that a history map
        // exists, and that map is added to memory and then made current.
        val manager = SweeperManager.get()
        manager.focusEquip(equip)
        robot.finishClean(1, 12, 600)
        // single() throws unless the history holds exactly one map, so this helper expects a robot
        // with no earlier cleans.
        val mapId = manager.getHistoryMaps().await().result!!.list!!.single().mapId
        manager.addMemoryMap(mapId).await()
        manager.setCurrentMap(mapId).await()
        // the robot goes idle with a push, after the finished clean's push, and the home shows it so
        robot.set("workMode", 0)
        openHome()
        // Opening home does not wait for the idle push, so this waits for code "0" and Auto_Free
        // before any test acts.
        waitMode("0", WorkModeEnum.Auto_Free)
    }

    @After
    fun close() {
        if (::home.isInitialized) home.finish()
        SweeperManager.get().onDestroy()
    }

    private fun click(id: Int) = home.findViewById<View>(id).performClick()

    private fun waitMode(code: String, mode: WorkModeEnum) = KernelTestSupport.waitFor {
        // Both sides must match; for example, waitMode("1", WorkModeEnum.Auto_Cleaning) passes
        // only once the robot's workMode is "1" and the manager has set Auto_Cleaning. The pairs
        // used in these tests are 0 Auto_Free, 1 Auto_Cleaning, 4 Auto_Pause, 5 Recharge, 7
        // Spot_Cleaning, 9 Spot_Pause, 14 Spot_Free, 25 Side_Cleaning, 29 Side_Free, 30
        // Zone_Cleaning and 35 Zone_Free.
        robot.status.get("workMode").asString == code && SweeperManager.get().mWorkMode == mode
    }

    @Test
    fun statusStartPauseContinueRechargeModeAndSuction() {
        openHome()
        assertEquals(home.getString(R.string.sweeper_auto_play), home.findViewById<TextView>(R.id.control_btn).text.toString())
        assertEquals("扫地机", home.findViewById<TextView>(R.id.tv_equip_name).text.toString())
        // The same button walks through the cycle: idle goes to cleaning "1", cleaning to paused
        // "4", and the paused label reads continue, which leads back to "1".
        click(R.id.control_btn)
        waitMode("1", WorkModeEnum.Auto_Cleaning)
        click(R.id.control_btn)
        waitMode("4", WorkModeEnum.Auto_Pause)
        assertEquals(home.getString(R.string.sweeper_auto_continue), home.findViewById<TextView>(R.id.control_btn).text.toString())
        click(R.id.control_btn)
        waitMode("1", WorkModeEnum.Auto_Cleaning)

        // While it cleans, going back to the charger is confirmed first.
        click(R.id.recharge)
        // The confirmation is a FlyPlainDialogActivity, opened from the recorded start; recharging
        // begins only after its OK.
        HostTestSupport.open(FlyPlainDialogActivity::class.java).mDialogOk.performClick()
        waitMode("5", WorkModeEnum.Recharge)

        click(R.id.more)
        val modes = ShadowDialog.getLatestDialog()
        val list = modes.findViewById<RecyclerView>(R.id.rv_scheme)
        // Measured and laid out so the mode list has row views; row 2 followed by save gives
        // Side_Cleaning, code "25".
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        modes.findViewById<View>(R.id.tv_save).performClick()
        waitMode("25", WorkModeEnum.Side_Cleaning)

        click(R.id.adjust)
        val adjust: Dialog = ShadowDialog.getLatestDialog()
        // Each slider click is waited on before the next one, so power, water and the double-clean
        // switch are checked one at a time.
        adjust.findViewById<View>(R.id.sb_power).findViewById<View>(R.id.iv_high).performClick()
        KernelTestSupport.waitFor { SweeperManager.get().mFullInfo?.windPower == WindPowerEnum.Strong_Energe }
        adjust.findViewById<View>(R.id.sb_water).findViewById<View>(R.id.iv_low).performClick()
        KernelTestSupport.waitFor { SweeperManager.get().mFullInfo?.waterControl == WaterControlEnum.Less_Water }
        adjust.findViewById<View>(R.id.switch_double_clean).performClick()
        KernelTestSupport.waitFor { robot.settings.get("repeatClean").asInt != 0 }
        // After the adjustments, the home's clean-mode line shows some text.
        assertTrue(home.findViewById<TextView>(R.id.clean_mode).text.isNotEmpty())
    }

    @Test
    fun theButtonAfterAnEdgeCleanStartsAnEdgeCleanAgain() {
        openHome()
        // The robot reports 29 on its own, without a click; the button then offers side play and
        // restarts an edge clean, "25", rather than an auto clean.
        robot.set("workMode", 29)
        waitMode("29", WorkModeEnum.Side_Free)
        assertEquals(home.getString(R.string.sweeper_side_play), home.findViewById<TextView>(R.id.control_btn).text.toString())
        click(R.id.control_btn)
        waitMode("25", WorkModeEnum.Side_Cleaning)
    }

    @Test
    fun forbiddenZoneAndRoomCleanOnTheSavedMap() {
        openHomeOnASavedMap()
        // Both the memory map list and the current map's rooms must have loaded before the
        // forbidden or room controls are used.
        KernelTestSupport.waitFor { home.mMemoryMaps != null && home.mMapController.getRoom() != null }

        click(R.id.forbidden_btn)
        KernelTestSupport.waitFor { home.mSpecialControlView.isShowing }
        assertEquals(SpecialControlView.TYPE_FORBIDDEN, home.mSpecialControlView.mType)
        // Set adds a new zone, which becomes the last entry of the wall's area list and is
        // reshaped below.
        click(R.id.set)
        // A zone over the robot is refused until the user moves it away.
        val zone = home.mMapController.wall!!.areaItemList.last()
        val x = standin.SweeperMapRoutes.MAP.robotX
        val y = standin.SweeperMapRoutes.MAP.robotY
        // A square 0.4 m wide centred on the robot's pose, so the zone covers the robot.
        zone.pointList = listOf(MapPoint(x - 0.2f, y - 0.2f), MapPoint(x + 0.2f, y - 0.2f), MapPoint(x + 0.2f, y + 0.2f), MapPoint(x - 0.2f, y + 0.2f))
        click(R.id.play)
        assertEquals(home.getString(R.string.sweeper_forbidden_error2), home.findViewById<TextView>(R.id.tv_message).text.toString())
        // The refusal happens in the app: the server's walls stay an empty JSON array.
        assertEquals("[]", robot.walls)
        // The zone is moved clear of the robot's x. For example, a robot at x 0.5 gives left 1.2,
        // so the zone spans 1.2 to 1.6 in x and -0.8 to -0.5 in y, 0.7 m away from the robot.
        val left = if (x < 0.6f) 1.2f else -0.6f
        zone.pointList = listOf(MapPoint(left, -0.8f), MapPoint(left + 0.4f, -0.8f), MapPoint(left + 0.4f, -0.5f), MapPoint(left, -0.5f))
        click(R.id.play)
        // The save is confirmed when the server's walls JSON holds a "type":1 entry and the panel
        // has closed.
        KernelTestSupport.waitFor { robot.walls.contains("\"type\":1") && !home.mSpecialControlView.isShowing }

        click(R.id.room_btn)
        KernelTestSupport.waitFor { home.mSpecialControlView.isShowing }
        val room = home.mMapController.getRoom()!!.roomItemList.first().roomId
        // Only the first room is selected, so the robot's rooms field must equal that one id as a
        // string.
        home.mMapController.selectRoom(intArrayOf(room))
        click(R.id.play)
        waitMode("1", WorkModeEnum.Auto_Cleaning)
        assertEquals("$room", robot.rooms)
    }

    @Test
    fun spotAndZoneCleanThenMapSwitchOnTheLiveMap() {

        val manager = SweeperManager.get()
        manager.focusEquip(equip)
        // Two cleans give two history maps; after each, the newest map is added to memory.
        // mapIds[0] is made current, and mapIds[1] is the target of the later switch.
        val mapIds = (1..2).map {
            robot.finishClean(1, 12, 600)
            manager.getHistoryMaps().await().result!!.list!!.last().mapId.also { id -> manager.addMemoryMap(id).await() }
        }
        manager.setCurrentMap(mapIds[0]).await()
        // the robot goes idle with a push, after the finished clean's push, and the home shows it so
        robot.set("workMode", 0)
        openHome()
        waitMode("0", WorkModeEnum.Auto_Free)
        KernelTestSupport.waitFor { home.mMemoryMaps != null && home.mMapController.getRoom() != null }

        // Spot: the robot shows its spot map, a tap in the left room places the spot, play sends it.
        click(R.id.spot_btn)
        waitMode("14", WorkModeEnum.Spot_Free)
        // The spot button moves the robot to "14" and the panel to TYPE_SPOT_PAUSE; the tap below
        // is made only once both have happened.
        KernelTestSupport.waitFor { home.mSpecialControlView.isShowing && home.mSpecialControlView.mType == SpecialControlView.TYPE_SPOT_PAUSE }
        home.mMapView.touch(10f to 12f)
        KernelTestSupport.waitFor { home.mMapController.spot != null }
        click(R.id.play)
        waitMode("7", WorkModeEnum.Spot_Cleaning)
        // The first comma-separated field of the robot's spot is its x; a tap at cell 10 must land
        // near -0.95 m, within 0.06.
        assertEquals(-0.95f, robot.status.get("spot").asString.split(",")[0].toFloat(), 0.06f)
        // Once the spot clean runs, the panel turns to TYPE_SPOT_PLAY, and the same play button
        // then pauses it to "9".
        KernelTestSupport.waitFor { home.mSpecialControlView.mType == SpecialControlView.TYPE_SPOT_PLAY }
        click(R.id.play)
        waitMode("9", WorkModeEnum.Spot_Pause)
        // Quitting a started spot clean is confirmed first.
        click(R.id.quit_layout)
        val quit = HostTestSupport.open(FlyPlainDialogActivity::class.java)
        // The quit dialog's title must be the spot quit hint; its OK returns the robot to "0" and
        // hides the panel.
        assertEquals(home.getString(R.string.sweeper_quit_spot_confirm_hint), quit.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_title).text.toString())
        quit.mDialogOk.performClick()
        waitMode("0", WorkModeEnum.Auto_Free)
        KernelTestSupport.waitFor { !home.mSpecialControlView.isShowing }

        // Zone: a second zone beside the robot's saved one, both sent before the zone clean starts
        // (once the spot clean's last track and map pushes are in).
        KernelTestSupport.waitFor { standin.SweeperMapRoutes.MAP.poseId == 5 }
        // The live map, reloaded at the last step, keeps the track: the cells passed since (0.5, 0) show cleaned.
        val shown = MapView::class.java.getDeclaredField("mRenderingMapPackage").apply { isAccessible = true }
        // Reads the private field on each call, so polling sees each package the view is given
        // after a reload, not the first one.
        fun live() = shown.get(home.mMapView) as RenderingMapPackage
        KernelTestSupport.waitFor { live().originalPackage.robot?.poseId == 5 }
        // Cell [26][12] must hold a value in 60..119, the range this test treats as cleaned.
        assertTrue(live().renderingMap[26][12].toInt() in 60..119)
        Thread.sleep(500)
        click(R.id.zone_btn)
        waitMode("35", WorkModeEnum.Zone_Free)
        // The zone button moves the robot to "35" and the panel to TYPE_ZONE_PAUSE before set is
        // clicked.
        KernelTestSupport.waitFor { home.mSpecialControlView.isShowing && home.mSpecialControlView.mType == SpecialControlView.TYPE_ZONE_PAUSE }
        click(R.id.set)
        home.mMapController.area!!.areaItemList.last().pointList =
            listOf(MapPoint(-1.2f, -0.6f), MapPoint(-0.6f, -0.6f), MapPoint(-0.6f, 0f), MapPoint(-1.2f, 0f))
        click(R.id.play)
        waitMode("30", WorkModeEnum.Zone_Cleaning)
        // Two areas reach the server: the robot's saved zone plus this one.
        assertEquals(2, com.google.gson.JsonParser.parseString(robot.areas).asJsonArray.size())

        // Map switch from the map entry: the cleaning robot is stopped first, then the other map is made current.
        home.findViewById<ViewGroup>(R.id.map_entry_view).getChildAt(0).performClick()
        // The map entry opens a popup window, read from the application's shadow; its first row
        // picks the other map, and the dialog that follows confirms stopping the robot.
        val pop = shadowOf(app).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.container)
        pop.getChildAt(0).performClick()
        HostTestSupport.open(FlyPlainDialogActivity::class.java).mDialogOk.performClick()
        KernelTestSupport.waitFor { robot.currentMapId == mapIds[1] }
        // The switch leaves the robot at "0": it stopped cleaning before the map changed.
        assertEquals("0", robot.status.get("workMode").asString)
        // A new start of HomeActivity is read after the switch.
        HostTestSupport.startedIntent(HomeActivity::class.java)
    }

    @Test
    fun aTrapFaultOpensTheTrapMapAndTheOfflineHomeReconnects() {
        SweeperConfig.productId = 26
        equip = EquipPresenter[26].bindEquip(Equip().apply { name = "扫地机Pro"; sn = "SN-RV3" }).await()
        // The robot record is fetched again for the new equipment, so later set calls reach this
        // robot.
        robot = SweeperRoutes.robot(server, equip.id)!!
        openHome()
        // The robot pushes that it is trapped; the error bar names the fault and opens the trap map.
        robot.status.addProperty("faultType", 1)
        // faultType goes into the status first; setting faultCode afterwards is the push that the
        // error bar waits on.
        robot.set("faultCode", 0x202)
        val toast = home.findViewById<ViewGroup>(R.id.error_toast)
        KernelTestSupport.waitFor { toast.visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.sweeper_514_error_title), toast.findViewById<TextView>(R.id.title).text.toString())
        // The click repeats inside the poll until an activity start is recorded, because an early
        // click can start nothing.
        KernelTestSupport.waitFor { toast.getChildAt(0).performClick(); shadowOf(app).peekNextStartedActivity() != null }
        val error = HostTestSupport.open(SweeperErrorActivity::class.java)
        val map = error.findViewById<MapView>(R.id.map_img)
        // A positive column count means the trap map has loaded; only then is isTrapMap checked.
        KernelTestSupport.waitFor { map.mColumnCount > 0 }
        assertTrue(map.isTrapMap)
        error.finish()

        // Offline, the home shows the offline view instead of the controls; back online, it reconnects.
        val offline = home.findViewById<View>(R.id.offline_view)
        val controls = home.findViewById<View>(R.id.sweeper_control_view)
        robot.setOnline(false)
        // Offline and online each change both views, and both are polled together.
        KernelTestSupport.waitFor { offline.visibility == View.VISIBLE && controls.visibility == View.GONE }
        robot.setOnline(true)
        KernelTestSupport.waitFor { offline.visibility == View.GONE && controls.visibility == View.VISIBLE }
    }

    /** The text the user saves on the text editor [screen] opened. */
    private fun answerText(screen: Activity, text: String) {
        // The next start for result must be the text editor; its own request intent is then
        // answered with RESULT_OK and the text under RESULT_KEY_TEXT.
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(TextEditActivity::class.java.name, asked.intent.component!!.className)
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(TextEditActivity.RESULT_KEY_TEXT, text))
    }

    @Test
    fun mapEditorFromSettingsRenamesMergesSplitsAndDeletes() {
        openHomeOnASavedMap()
        click(R.id.iv_setting)
        val settings = HostTestSupport.open(SettingActivity::class.java)
        // Its clicks do nothing until the robot's equipment reaches the screen (shown as the alias).
        KernelTestSupport.waitFor { settings.findViewById<VisibleEquipAliasItem>(R.id.ai_alias).getText().isNullOrEmpty().not() }
        settings.findViewById<View>(R.id.ti_map_manage).performClick()
        val maps = HostTestSupport.open(MemoryMapListActivity::class.java).findViewById<ViewGroup>(R.id.recycler_view)
        // The memory map rows appear asynchronously, so the list is polled before row 0 is
        // clicked.
        KernelTestSupport.waitFor { maps.childCount > 0 }
        maps.getChildAt(0).performClick()
        val edit = HostTestSupport.open(MapEditActivity::class.java)
        val map = edit.findViewById<MapView>(R.id.map_img)
        fun rooms() = edit.mMapController.getRoom()?.roomItemList?.map { it.roomId to it.name }
        // The editor is ready once the saved map's two rooms, with their names, are loaded.
        KernelTestSupport.waitFor { rooms() == listOf(10 to "客厅", 11 to "卧室") }

        edit.findViewById<View>(R.id.tv_map_name).performClick()
        answerText(edit, "新家")
        // The rename is done when the editor has set RESULT_OK and its rooms are loaded again; the
        // server's map name and the label are then checked.
        KernelTestSupport.waitFor { shadowOf(edit).resultCode == Activity.RESULT_OK && rooms() != null }
        assertEquals("新家", robot.maps[0].get("mapName").asString)
        assertEquals("新家", edit.findViewById<TextView>(R.id.tv_map_name).text.toString())

        // A room is renamed once the user has seen the one-time notice.
        map.touch(30f to 12f)
        edit.findViewById<View>(R.id.tv_room_rename).performClick()
        HostTestSupport.open(FlyPlainDialogActivity::class.java).mDialogOk.performClick()
        answerText(edit, "书房")
        KernelTestSupport.waitFor { rooms() == listOf(10 to "客厅", 11 to "书房") }

        // The two adjacent rooms become one; a line drawn across it parts it again.
        map.touch(10f to 12f)
        map.touch(30f to 12f)
        edit.findViewById<View>(R.id.tv_room_merge).performClick()
        KernelTestSupport.waitFor { rooms()?.map { it.first } == listOf(10) }
        map.touch(10f to 12f)
        edit.findViewById<View>(R.id.tv_room_split).performClick()
        // A three-point vertical stroke at column 10 across the merged room; the editor records
        // four split points for it.
        map.touch(10f to 8f, 10f to 10f, 10f to 12f)
        assertEquals(4, edit.mRoomSplitPointList.size)
        edit.findViewById<View>(R.id.tv_ensure_sure).performClick()
        // Confirming the split brings back two rooms, ids 10 and 11.
        KernelTestSupport.waitFor { rooms()?.map { it.first } == listOf(10, 11) }

        edit.findViewById<View>(R.id.iv_map_delete).performClick()
        HostTestSupport.open(FlyPlainDialogActivity::class.java).mDialogOk.performClick()
        // Deleting the only map empties the server's list and finishes the editor.
        KernelTestSupport.waitFor { robot.maps.isEmpty() && edit.isFinishing }
    }
}
