/*
 * Checks the scales home screen, its user switcher, target weight setting and trend chart, with
 * each test signing in and binding a scale through ScalesTestSupport. homeWithTwoWeighings
 * connects a scale holding two records, so the sync stores 70.5 now and 71.2 two days back, and
 * waits for the card to show the newest. deleteInTheTrend opens the trend, draws the weight chart
 * offscreen, and taps a column and then the delete mark it shows, reading private layout fields by
 * reflection. It returns a getter for the trend's chart fragments. settle and waitFor poll until
 * the screen or server reaches the expected state.
 */
package com.netease.intelligent.scales

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.KernelTestSupport.waitFor
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.store.user.UserManager
import com.netease.intelligent.scales.modules.home.HomeActivity
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity
import com.netease.intelligent.scales.modules.measure.fragments.BaseTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.WeightTrendFragment
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import com.netease.intelligent.scales.util.ScalesManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.KrellScale
import java.util.Calendar

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScalesHomeTest {
    /**
     * Fresh for each test instance; tests read its data and equip users to check deletes and saved
     * targets.
     */
    private val server = KernelTestSupport.start()

    @After
    fun tearDown() = ScalesTestSupport.tearDown()

    /** Home with two weighings synced from the scale (70.5 now, 71.2 two days ago). */
    private fun homeWithTwoWeighings(): HomeActivity {
        KernelTestSupport.phoneSignIn()
        ScalesTestSupport.enableBluetooth()
        val equip = ScalesTestSupport.bindScale()
        val id = ScalesTestSupport.addUser(equip).equipUserId.toLong()
        val scale = KrellScale()
        // Record weights are in tenths of a kilogram: 712 shows as 71.2 and 705 as 70.5. This
        // record's time is moved two days back, so it is the older one.
        scale.history.add(KrellScale.Record(id, 712, 31, 10, 29, 495, 541, 1610, 150, 5, 82).apply { time.add(Calendar.DAY_OF_YEAR, -2) })
        scale.history.add(KrellScale.Record(id, 705, 31, 10, 29, 495, 541, 1610, 150, 5, 83))
        val home = ScalesTestSupport.openHome(equip)
        ScalesTestSupport.connect(scale)
        // Returns only once the card's newest weight reads the newer record.
        settle("70.5") { home.findViewById<TextView>(R.id.scales_newest_weight).text.toString() }
        return home
    }

    /** Job 5: the newest weighing on the card, the older one in the history; a long press deletes it. */
    @Test
    fun showsTheNewestWeighingAndDeletesAnOlderOne() {
        val home = homeWithTwoWeighings()
        val list = home.findViewById<RecyclerView>(R.id.scales_home_recycler_view)
        // The older one is further down the history (a reload after the sync scrolls back to the top).
        runCatching { waitFor { list.scrollToPosition(list.adapter!!.itemCount - 1); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); row(list, "71.2") != null } }
        assertNotNull("${list.adapter?.itemCount} items, rows ${rows(list).map { it.findViewById<TextView>(R.id.scales_home_list_weight)?.text }}", row(list, "71.2"))
        row(list, "71.2")!!.performLongClick()
        // Picks the long-press dialog's item; afterwards the server must keep one record and the
        // 71.2 row must be gone.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.action_select_dialog_item).performClick()
        waitFor { server.data().size() == 1 && row(list, "71.2") == null }
    }

    /** Job 5: the switcher picks the scale's other user, who then sets a target weight. */
    @Test
    fun switchesTheUserAndSetsATargetWeight() {
        KernelTestSupport.phoneSignIn()
        val equip = ScalesTestSupport.bindScale()
        ScalesTestSupport.addUser(equip)
        // Two users on the scale; the home screen starts on the first, whose name settle waits for
        // below.
        val other = ScalesTestSupport.addUser(equip, name = "小红")
        val home = ScalesTestSupport.openHome(equip)
        val name = home.findViewById<TextView>(R.id.scales_change_user_name)
        settle("小明") { name.text.toString() }
        val switcher = home.findViewById<View>(R.id.scales_change_user)
        // Clicking before the switcher has a listener would do nothing, hence the wait.
        waitFor { switcher.hasOnClickListeners() }
        switcher.performClick()
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup has two user slots; only visible ones count, and exactly one of them must show
        // the other user's name.
        listOf(R.id.user1, R.id.user2).map { window.findViewById<View>(it) }
            .single { it.visibility == View.VISIBLE && it.findViewById<TextView>(R.id.name).text == "小红" }.performClick()
        settle("小红") { name.text.toString() }
        // The other screens (measure, trend, "is it you?") read the switched user.
        waitFor { runCatching { ScalesManager.getCurrentUser().blockingFirst().id }.getOrNull() == other.id }

        home.findViewById<View>(R.id.scales_home_header_setting_weight_target).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Sets the integer wheel to 55; the confirmed target shows as 55.0 and is stored in the
        // profile as 55000, a thousand per displayed kilogram.
        picker.findViewById<View>(R.id.integer_wrapper)!!.findViewById<NumberPickerView>(R.id.picker).value = 55
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle("目标:55.0kg") { home.findViewById<TextView>(R.id.scales_home_header_setting_weight_target_text_view).text.toString() }
        assertEquals(55000, UserManager.getSync(other.userProfileId)!!.targetWeight)
        // Once the target is saved, the server's copy of the other user must carry an ext string
        // containing originalWeight.
        waitFor { server.equipUsers().any { it.asJsonObject["id"].asString == other.id && it.asJsonObject["ext"]?.asString?.contains("originalWeight") == true } }
    }

    /** Job 5: a target above the current weight (70.5) is saved only once "我想增重" confirms it (the picker keeps the current tenths). */
    @Test
    fun aTargetAboveTheCurrentWeightAsksFirst() {
        val home = homeWithTwoWeighings()
        home.findViewById<View>(R.id.scales_home_header_setting_weight_target).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // With a current weight of 70.5, the integer wheel at 75 and the tenths kept at 5 give
        // 75.5. That is above the current weight, so a confirm dialog opens instead of saving.
        picker.findViewById<View>(R.id.integer_wrapper)!!.findViewById<NumberPickerView>(R.id.picker).value = 75
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val ask = HostTestSupport.open(FlyPlainDialogActivity::class.java)
        assertEquals("你设置的目标体重大于当前体重哦", ask.findViewById<TextView>(R.id.dialog_content).text.toString())
        // Until the dialog is confirmed, the header still shows its unset text.
        assertEquals("设置目标体重", home.findViewById<TextView>(R.id.scales_home_header_setting_weight_target_text_view).text.toString())
        ask.findViewById<View>(R.id.dialog_ok).performClick()
        settle("目标:75.5kg") { home.findViewById<TextView>(R.id.scales_home_header_setting_weight_target_text_view).text.toString() }
    }

    /** Job 4: from the home screen's trend, the older point of the weight chart deleted; every chart loses it. */
    @Test
    fun deletesAPointInTheTrend() {
        val charts = deleteInTheTrend(homeWithTwoWeighings(), 0)
        // The server must keep one record, and every chart fragment, once more than one exists,
        // must hold one data item.
        waitFor { server.data().size() == 1 && charts().size > 1 && charts().all { it.equipDataList?.size == 1 } }
    }

    /** Job 4: with an older record that has no result (left out of the charts), the newest point deleted is the one that goes; the profile weight falls back to 71.2. */
    @Test
    fun deletingTheNewestPointInTheTrendLeavesTheOneBeforeAsTheWeight() {
        val home = homeWithTwoWeighings()
        val user = ScalesManager.getCurrentUser().await()
        // Adds a record dated ten days back with no result, so the chart lists it but draws no
        // point for it. Point 1 of the weight chart is therefore the newest record, 70.5.
        EquipDataPresenter.get(3).addEquipData(EquipData().apply { createTime = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -10) }.timeInMillis }, user).await()
        val charts = deleteInTheTrend(home, 1)
        waitFor { charts().size > 1 && charts().all { it.equipDataList?.size == 2 } }
        // Oldest first: the result-less record decodes to a null weight, then 71.2 decodes as
        // 71200.
        assertEquals(listOf(null, 71200), charts()[0].equipDataList!!.map { GsonUtil.gson.fromJson(it.result, EquipDataResult::class.java)?.weight })
        assertEquals(71200, UserManager.getSync(user.userProfileId)!!.weight)
    }

    /** Opens the trend from home and deletes the weight chart's [point] (0 the oldest); the trend's charts. */
    private fun deleteInTheTrend(home: HomeActivity, point: Int): () -> List<BaseTrendFragment> {
        home.findViewById<View>(R.id.scales_home_header_trend).performClick()
        val trend = HostTestSupport.open(ScalesMeasureTrendActivity::class.java)
        // A lambda, so each call reads the fragments attached at that moment, which change as
        // charts are created.
        val charts = { trend.supportFragmentManager.fragments.filterIsInstance<BaseTrendFragment>() }
        waitFor { charts().any { it is WeightTrendFragment && it.view != null } }
        val graph = charts().single { it is WeightTrendFragment }.requireView().findViewById<DiagramGraphView>(R.id.gv_history)
        // A zero width would make createBitmap throw, so drawing waits for layout.
        waitFor { graph.width > 0 }
        // Drawn, its point's column tapped (the chart starts one column in), drawn again with the delete mark above the point.
        val draw = { graph.draw(Canvas(Bitmap.createBitmap(graph.width, graph.height, Bitmap.Config.ARGB_8888))) }
        draw()
        val column = field<Float>(graph, "mColumnWidth")
        // Point n is tapped at column n+1, and subtracting scrollX turns content x into view x.
        // For example, point 0 with 50-pixel columns and no scroll is tapped at x 50, on the
        // bottom row.
        tap(graph, column * (1 + point) - graph.scrollX, graph.height - 1f)
        draw()
        val mark = field<Rect>(graph, "mSelectClickableRect")
        // The mark's rect is one column left of, and mPaddingTop above, its place in view
        // coordinates, so both are added before tapping its centre.
        tap(graph, mark.exactCenterX() + column - graph.scrollX, mark.exactCenterY() + field<Float>(graph, "mPaddingTop"))
        // Confirms the delete in the plain dialog that the mark opens.
        HostTestSupport.open(FlyPlainDialogActivity::class.java).findViewById<View>(R.id.dialog_ok).performClick()
        return charts
    }

    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make the tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /**
     * Reads a private DiagramGraphView field by reflection; the cast is unchecked, so a wrong T
     * fails only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(graph: DiagramGraphView, name: String): T =
        DiagramGraphView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(graph) as T

    private fun settle(expected: String, actual: () -> String) {
        // A timeout is swallowed so that the assertion below reports both the expected and the
        // actual text.
        runCatching { waitFor { actual() == expected } }
        assertEquals(expected, actual())
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Only attached rows are children of the list, which is why the older row is scrolled into
     * view before being searched for.
     */
    private fun row(list: RecyclerView, weight: String): View? = rows(list).firstOrNull { (it.findViewById<TextView>(R.id.scales_home_list_weight))?.text?.toString() == weight }
}
