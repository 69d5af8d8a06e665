/*
 * Calls SweeperManager directly, without its screens, and checks both the robot record that the
 * calls change and the results and pushes that come back. Each test gets its own server from the
 * field initializer, binds and focuses one equip in bindVacuum, and ends with manager.onDestroy.
 * Commands are awaited one at a time, and the assertions that follow read the robot record
 * straight after each await. Pushed state is read from mFullInfo and has to be waited for instead.
 * The last test leaves a command unanswered and checks the dialog that SweeperUtil.handleTimeout
 * starts.
 */
package com.netease.intelligent.sweeper.modules.util

import android.widget.TextView
import code.solution.widget.dialog.FlyDialogConfig
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.model.ServerException
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.model.PreferenceTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.model.RepeatCleanStatusEnum
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.util.SweeperUtil
import io.reactivex.Flowable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AppServer
import standin.SweeperRoutes

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class SweeperManagerTest {
    /**
     * This is a field initializer, so the server starts when JUnit creates the test instance,
     * before bindVacuum signs in against it.
     */
    private val server: AppServer = KernelTestSupport.start()
    private val manager = SweeperManager.get()
    private lateinit var equip: Equip
    private lateinit var robot: SweeperRoutes.Robot

    @Before
    fun bindVacuum() {
        KernelTestSupport.phoneSignIn()
        SweeperConfig.productId = 9
        equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        manager.focusEquip(equip)
        robot = SweeperRoutes.robot(server, equip.id)!!
    }

    @After
    fun release() = manager.onDestroy()

    /**
     * Calls such as doSetSpot and setCleanSchemeWithoutCallback take an Activity, and a set-up
     * EquipAliasEditActivity for the bound equip serves as one.
     */
    private fun host(): BaseActivity = Robolectric.buildActivity(EquipAliasEditActivity::class.java,
        EquipAliasEditActivity.bindIntent(RuntimeEnvironment.getApplication(), equip)).setup().get()

    /**
     * Converts first, so Flowable results use the same await as Observable ones.
     */
    private fun <T> Flowable<T>.await(): T = toObservable().await()

    /**
     * This stays null until a status push has arrived, so waits on it remain false until then.
     */
    private fun mode() = manager.mFullInfo?.workMode

    @Test
    fun workModesAndPreferencesReachTheRobotAndComeBackAsPushes() {
        manager.startFlowPush()
        // The track stream is subscribed before any command is sent, so the points pushed while
        // cleaning are captured.
        val track = manager.flowHistoryPush().test()
        val steps = listOf(
            Triple(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Start, WorkModeEnum.Auto_Cleaning),
            Triple(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Pause, WorkModeEnum.Auto_Pause),
            Triple(ModeControlTypeEnum.SideClean, ModeControlValueEnum.Start, WorkModeEnum.Side_Cleaning),
            Triple(ModeControlTypeEnum.MopClean, ModeControlValueEnum.Start, WorkModeEnum.Mop_Cleaning),
            Triple(ModeControlTypeEnum.PatrolClean, ModeControlValueEnum.Start, WorkModeEnum.Patrol_Cleaning),
            Triple(ModeControlTypeEnum.Charge, ModeControlValueEnum.Start, WorkModeEnum.Recharge))
        // Each command is awaited and then its pushed mode waited for, so every step starts from
        // the mode the previous one reached. AutoClean's Start comes before its Pause.
        for ((type, value, expected) in steps) {
            manager.setWorkMode(type, value).await()
            KernelTestSupport.waitFor { mode() == expected }
        }
        // The robot drove while it cleaned: its track points came back, 6 numbers each.
        KernelTestSupport.waitFor { track.valueCount() > 0 }
        // Only the first track value's position length is checked.
        assertEquals(6, track.values().first().position!!.size)

        manager.setPreference(PreferenceTypeEnum.Power, PreferenceValueEnum.PowerHigh).await()
        manager.setPreference(PreferenceTypeEnum.Water, PreferenceValueEnum.WaterLow).await()
        manager.setPreference(PreferenceTypeEnum.DoubleClean, PreferenceValueEnum.Open).await()
        // The test waits only on the last preference sent, then reads the earlier two directly.
        KernelTestSupport.waitFor { manager.mFullInfo?.repeatClean == RepeatCleanStatusEnum.Opened }
        assertEquals(WindPowerEnum.Strong_Energe, manager.mFullInfo!!.windPower)
        assertEquals(WaterControlEnum.Less_Water, manager.mFullInfo!!.waterControl)

        // A running clean scheme turns the auto states into scheme states.
        val scheme = com.netease.intelligent.sweeper.model.CleanScheme(mapId = 0)
        manager.addCleanScheme(scheme).await()
        val saved = manager.getCleanScheme(0).await().list.single()
        // Activates the saved scheme. The wait then checks that the robot status carries its
        // cleanSchemeId.
        manager.setCleanSchemeWithoutCallback(host(), saved)
        KernelTestSupport.waitFor { robot.status.get("cleanSchemeId").asLong == saved.cleanSchemeId }
        manager.setWorkMode(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Start).await()
        // This is the same AutoClean Start as the first step, but with a scheme set the mode comes
        // back as Scheme_Cleaning.
        KernelTestSupport.waitFor { mode() == WorkModeEnum.Scheme_Cleaning }
    }

    @Test
    fun spotZonesWallsRoomsAndMapsAreSentToTheRobot() {
        val activity = host()
        robot.finishClean(1, 12, 600)
        // single() requires that one finished clean gives exactly one history map.
        val historyId = manager.getHistoryMaps().await().result!!.list!!.single().mapId
        // Adding a history map waits for the robot's memory map push.
        manager.addMemoryMap(historyId).await()
        manager.setCurrentMap(historyId).await()
        assertEquals(historyId, manager.getMemoryMaps().await().result!!.currentMapId)

        // MapSpot, like MapArea below, takes the map id as an Int, hence toInt().
        manager.doSetSpot(activity, MapSpot(historyId.toInt(), 1, 1.5f, -0.5f, 0f)).await()
        assertEquals(WorkModeEnum.Spot_Cleaning.name, workModeName())

        // The rect is a unit square. The same rect is sent once as a zone and once as a forbidden
        // area.
        val rect = MapAreaItem(1, 1, 4, listOf(MapPoint(0f, 0f), MapPoint(1f, 0f), MapPoint(1f, 1f), MapPoint(0f, 1f)))
        manager.doAddZone(activity, MapArea(historyId.toInt(), 0, 1, mutableListOf(rect))).await()
        // Coordinates reach the robot as quoted strings such as "1.0". The raw JSON doubles as the
        // failure message.
        assertTrue(robot.areas, robot.areas.contains("\"pointX\":\"1.0\""))
        manager.doAddForbidden(activity, MapArea(historyId.toInt(), 0, 1, mutableListOf(rect))).await()
        assertTrue(robot.walls, robot.walls.contains("\"type\":1"))

        manager.setRoomsClean(activity, historyId, ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Start, 2, "1,3").await()
        // Rooms reach the robot as the comma-separated string, unchanged.
        assertEquals("1,3", robot.rooms)
        assertEquals(WorkModeEnum.Auto_Cleaning.name, workModeName())
    }

    private fun workModeName(): String {
        val code = robot.status.get("workMode").asString
        return WorkModeEnum.values().single { e ->
            WorkModeEnum::class.java.getField(e.name).getAnnotation(com.google.gson.annotations.SerializedName::class.java).value == code
        }.name
    }

    @Test
    fun schedulesLogsAndConsumables() {
        val schedule = SweeperScheduleData.SweeperSchedule().apply {
            // dayTime counts minutes, so 8 * 60 = 480, which the read below returns unchanged.
            orderId = 7; enable = 1; dayTime = 8 * 60; rooms = intArrayOf(2, 5); roomsName = arrayOf("客厅", "卧室")
        }
        manager.setSchedule(schedule).await()
        val saved = manager.getSchedule().await().result!!.orderList!!.single()
        assertEquals(480, saved.dayTime)
        assertEquals(listOf(2, 5), saved.rooms!!.toList())
        manager.deleteSchedule(7).await()
        // After deletion the result reports a count of 0 rather than being missing.
        assertEquals(0, manager.getSchedule().await().result!!.orderCount)

        val log = robot.finishClean(1, 20, 1200)
        val logId = log.get("id").asString
        // finishClean's 20 and 1200 come back as the log's cleanArea and as the main brush's
        // usedTime.
        assertEquals(20, manager.getLogDetail(logId).await().result!!.cleanArea)
        assertEquals(1200, manager.getConsumableInfo().await().result!!.mainBrush!!.usedTime)
        manager.deleteLog(logId).await()
        // A deleted log answers with code 404 in the result wrapper, and the stream itself does
        // not fail.
        assertEquals(404, manager.getLogDetail(logId).await().code)

        manager.setVoice(true, 30).await()
        // 22 * 60 = 1320 and 7 * 60 = 420 are minutes since midnight. Only quietMode = 1 is
        // checked.
        manager.setDndMode(true, 22 * 60, 7 * 60).await()
        val settings = manager.getSweeperSetting().await().result!!
        assertEquals(30, settings.volume)
        assertEquals(1, settings.quietMode)
    }

    @Test
    fun aRobotThatDoesNotAnswerShowsTheTimeoutDialog() {
        // Sets battery to 0 in the robot record, which in this test leaves the command without an
        // answer.
        robot.set("battery", 0)
        val app = RuntimeEnvironment.getApplication()
        // The dialog library is given the application to start its activity from.
        FlyDialogConfig.application = app
        // handleTimeout is an extension declared inside SweeperUtil, so with(SweeperUtil) brings
        // it into scope.
        val answer = with(SweeperUtil) {
            manager.setPreference(PreferenceTypeEnum.Power, PreferenceValueEnum.PowerLow).handleTimeout(app)
        }.test()
        // Waits for the dialog's intent first, and only then for the stream's end, which must be a
        // ServerException.
        KernelTestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        answer.awaitTerminalEvent()
        answer.assertError(ServerException::class.java)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FlyPlainDialogActivity::class.java.name, intent.component!!.className)
        // Robolectric only recorded the start, so the dialog is built from that intent in order to
        // read its title.
        val dialog = Robolectric.buildActivity(FlyPlainDialogActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.sweeper_setting_timeout),
            dialog.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_title).text.toString())
    }
}
