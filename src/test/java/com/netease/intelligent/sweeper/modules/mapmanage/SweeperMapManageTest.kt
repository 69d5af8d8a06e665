package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.TextEditActivity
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
import standin.SweeperMapRoutes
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
        SweeperMapRoutes.MAP.merged = false
        SweeperMapRoutes.MAP.roomNames[0] = "客厅"
        SweeperManager.get().mWorkMode = WorkModeEnum.Loading
        SweeperManager.get().onDestroy()
    }

    private fun <T : Activity> started(type: Class<T>): T = Robolectric.buildActivity(type, startedIntent(type)).setup().get()

    private fun startedIntent(type: Class<*>): Intent {
        var intent: Intent? = null
        KernelTestSupport.waitFor {
            val next = shadowOf(app).nextStartedActivity
            if (next?.component?.className == type.name) intent = next
            intent != null
        }
        return intent!!
    }

    private fun confirmDialog() = started(FlyPlainDialogActivity::class.java)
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

    private fun rooms(edit: MapEditActivity) = edit.mMapController.getRoom()?.roomItemList?.size

    /** Edits the text the editor opened for: the editor answers with the new text. */
    private fun answerText(edit: MapEditActivity, text: String) {
        val request = shadowOf(edit).peekNextStartedActivityForResult()
        assertEquals(TextEditActivity::class.java.name, request.intent.component!!.className)
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(TextEditActivity.RESULT_KEY_TEXT, text))
    }

    @Test
    fun aHistoryMapIsAddedThenRenamedMergedSplitAndDeleted() {
        robot.finishClean(1, 12, 600)
        // The robot's status push (protocol 2.0) reaches the app, as on the home screen.
        KernelTestSupport.waitFor { SweeperManager.get().mFullInfo != null }
        SettingEntry.showMapManage(host)
        started(MemoryMapListActivity::class.java).findViewById<View>(R.id.map_add_layout).performClick()
        val history = started(HistoryMapListActivity::class.java)
        history.findViewById<ViewGroup>(R.id.rv_scheme).rowView(R.id.btn_select).performClick()
        confirmDialog()
        assertEquals(1, robot.maps.size)
        val edit = started(MapEditActivity::class.java)
        val mapId = robot.maps[0].get("mapId").asLong
        assertEquals(mapId, edit.mMapId)
        KernelTestSupport.waitFor { rooms(edit) == 2 }

        edit.findViewById<TextView>(R.id.tv_map_name).performClick()
        answerText(edit, "新家")
        KernelTestSupport.waitFor { robot.maps[0].get("mapName").asString == "新家" && edit.mMapNameTV.text == "新家" }

        // Two adjacent rooms become one, and the robot's next map has one room.
        edit.mSelectedRoomIdList.addAll(listOf(SweeperMapRoutes.ROOM_A, SweeperMapRoutes.ROOM_B))
        edit.findViewById<View>(R.id.tv_room_merge).performClick()
        KernelTestSupport.waitFor { SweeperMapRoutes.MAP.merged && rooms(edit) == 1 }

        // A line through the merged room parts it again.
        edit.mSelectedRoomIdList.add(SweeperMapRoutes.ROOM_A)
        edit.findViewById<View>(R.id.tv_room_split).performClick()
        edit.mRoomSplitPointList.addAll(listOf(0f, -1f, 0f, 1f))
        edit.findViewById<View>(R.id.tv_ensure_sure).performClick()
        KernelTestSupport.waitFor { !SweeperMapRoutes.MAP.merged && rooms(edit) == 2 }

        edit.mSelectedRoomIdList.apply { clear(); add(SweeperMapRoutes.ROOM_A) }
        edit.findViewById<View>(R.id.tv_room_rename).performClick()
        confirmDialog()
        answerText(edit, "书房")
        KernelTestSupport.waitFor { SweeperMapRoutes.MAP.roomNames[0] == "书房" }

        edit.findViewById<View>(R.id.iv_map_delete).performClick()
        confirmDialog()
        KernelTestSupport.waitFor { robot.maps.isEmpty() && edit.isFinishing }
    }
}
