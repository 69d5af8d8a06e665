/*
 * Drives clean schemes from start to finish through the home screen: it creates a scheme from the
 * selector, adds a room to it, starts it on the robot and deletes it, and checks each step against
 * the schemes the server's robot record holds. selector() clicks the scheme button and waits for
 * the dialog, editFirst() opens the first row's editor, and tapRoom() turns a map grid cell into a
 * tap. The started editors are captured as intents, not run. Each editor is built from its intent,
 * and its result is handed back to home by hand.
 */
package com.netease.intelligent.sweeper.modules.cleanProgram

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.R as DialogR
import com.google.gson.JsonObject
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
import com.netease.intelligent.sweeper.modules.home.HomeActivity
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.SchemeSelectDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.SweeperMapRoutes
import standin.SweeperRoutes

/** Clean schemes (Pro), reached from the home screen's scheme button and its scheme selector. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class SweeperSchemeTest {
    /**
     * Set only inside the test, so close checks isInitialized before finishing it.
     */
    private lateinit var home: HomeActivity

    @After
    fun close() {
        if (::home.isInitialized) home.finish()
        // The manager is torn down after every test, whether or not home was opened.
        SweeperManager.get().onDestroy()
    }

    /** The selector the scheme button opened, its rows laid out. */
    private fun selector(): SchemeSelectDialog {
        home.findViewById<View>(R.id.scheme).performClick()
        var dialog: SchemeSelectDialog? = null
        // The dialog can appear after the click returns, so this polls for the last
        // SchemeSelectDialog that is still showing; dismissed ones from earlier calls are skipped.
        KernelTestSupport.waitFor {
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it is SchemeSelectDialog && it.isShowing } as SchemeSelectDialog?
            dialog != null
        }
        // A RecyclerView creates no row views until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this pass; 1080 by 1920
        // leaves room for the rows.
        dialog!!.findViewById<RecyclerView>(R.id.rv_scheme).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        return dialog!!
    }

    /** The selector's first scheme opened for editing. */
    private fun editFirst(): Pair<android.content.Intent, SchemeEditActivity> {
        // Position 0 is the first scheme; the selector has already laid out its rows, so the
        // holder exists.
        selector().findViewById<RecyclerView>(R.id.rv_scheme).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.iv_edit).performClick()
        // The intent is returned along with the activity so the caller can pass home the result
        // for that same request.
        val intent = HostTestSupport.startedIntent(SchemeEditActivity::class.java)
        return intent to Robolectric.buildActivity(SchemeEditActivity::class.java, intent).setup().get()
    }

    /** The user's tap on the map cell (x, y) of the screen's map, laid out unscaled; true once a room took it. */
    private fun Activity.tapRoom(x: Int, y: Int): Boolean {
        val map = findViewById<MapView>(R.id.map_img)
        // The map is drawn once before the cell is converted, so gridToRender works from the drawn
        // map.
        map.drawThump()
        val at = map.gridToRender(floatArrayOf(x.toFloat(), y.toFloat()))
        // A bare ACTION_UP at the converted point goes straight to onSingleTapUp. Its return value
        // is the result, so callers poll until the map has loaded and a room accepts the tap.
        return map.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0))
    }

    /**
     * Gives room ids in roomSettings order; for example, a scheme holding rooms 10 and 11 gives
     * [10, 11].
     */
    private fun roomsOf(scheme: JsonObject) = scheme.getAsJsonArray("roomSettings").map { it.asJsonObject.get("roomId").asInt }

    @Test
    fun schemesAreCreatedEditedStartedAndDeleted() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        SweeperConfig.productId = 26
        val equip = EquipPresenter[26].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        val robot = SweeperRoutes.robot(server, equip.id)!!
        // The robot cleans on a saved map.
        robot.maps.add(JsonObject().apply {
            addProperty("mapId", 7L); addProperty("mapName", "一楼")
            addProperty("mapUrl", SweeperMapRoutes.url(server.url())); addProperty("mapImgUrl", "")
        })
        // Map 7 is added and made current before home opens, so a new scheme is saved with mapId
        // 7, as checked after the first save.
        robot.currentMapId = 7
        robot.status.addProperty("areaCleanFlag", "1")
        home = SweeperCard.openHome(equip)

        selector().findViewById<View>(R.id.ll_create).performClick()
        val create = HostTestSupport.startedIntent(SchemeEditActivity::class.java)
        val edit = Robolectric.buildActivity(SchemeEditActivity::class.java, create).setup().get()
        // Polled because the map loads asynchronously; cell (10, 12) lies in room 10, which the
        // first save must hold alone.
        KernelTestSupport.waitFor { edit.tapRoom(10, 12) }
        shadowOf(edit).clickMenuItem(R.id.menu_save)
        // Saving finishes the editor; the server's schemes are read only after that.
        KernelTestSupport.waitFor { edit.isFinishing }
        assertEquals(listOf(10), roomsOf(robot.schemes.single()))
        assertEquals(7L, robot.schemes.single().get("mapId").asLong)
        // Home gets RESULT_OK for the create request, as if the editor had returned.
        shadowOf(home).receiveResult(create, Activity.RESULT_OK, null)

        // The second room added to the saved scheme.
        val (editIntent, editor) = editFirst()
        // Cell (30, 12) lies in room 11, so after this save the scheme holds [10, 11].
        KernelTestSupport.waitFor { editor.tapRoom(30, 12) }
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        // The server's copy is checked first; the confirmation dialog only appears after the
        // answer reaches the main thread.
        KernelTestSupport.waitFor { roomsOf(robot.schemes.single()) == listOf(10, 11) }
        // The confirmation shows once the answer is back on the main thread.
        KernelTestSupport.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(DialogR.id.dialog_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(DialogR.id.dialog_ok).performClick()
        KernelTestSupport.waitFor { editor.isFinishing }
        shadowOf(home).receiveResult(editIntent, Activity.RESULT_OK, null)

        // Chosen in the selector, the scheme is started on the robot.
        val id = robot.schemes.single().get("cleanSchemeId").asLong
        val chosen = selector()
        chosen.findViewById<View>(R.id.tv_btn).performClick()
        KernelTestSupport.waitFor { robot.status.get("cleanSchemeId").asLong == id }
        // The edit's reload and the button's load overlapped; the one scheme is listed once.
        assertEquals(1, chosen.findViewById<RecyclerView>(R.id.rv_scheme).adapter!!.itemCount)

        // The intent is dropped because no result is handed back after a delete.
        val (_, deleting) = editFirst()
        deleting.findViewById<View>(R.id.tv_delete).performClick()
        // Unlike the edit's confirmation, the delete's OK is clicked at once, without polling.
        ShadowDialog.getLatestDialog().findViewById<View>(DialogR.id.dialog_ok).performClick()
        // Both conditions are polled together: the server list empties and the editor finishes.
        KernelTestSupport.waitFor { robot.schemes.isEmpty() && deleting.isFinishing }
    }
}
