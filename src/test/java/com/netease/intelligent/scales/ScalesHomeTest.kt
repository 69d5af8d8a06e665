package com.netease.intelligent.scales

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.waitFor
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
    private val server = KernelTestSupport.start()

    @After
    fun tearDown() = ScalesTestSupport.tearDown()

    /** Job 5: the newest weighing on the card, the older one in the history; a long press deletes it. */
    @Test
    fun showsTheNewestWeighingAndDeletesAnOlderOne() {
        KernelTestSupport.phoneSignIn()
        ScalesTestSupport.enableBluetooth()
        val equip = ScalesTestSupport.bindScale()
        val id = ScalesTestSupport.addUser(equip).equipUserId.toLong()
        val scale = KrellScale()
        scale.history.add(KrellScale.Record(id, 712, 31, 10, 29, 495, 541, 1610, 150, 5, 82).apply { time.add(Calendar.DAY_OF_YEAR, -2) })
        scale.history.add(KrellScale.Record(id, 705, 31, 10, 29, 495, 541, 1610, 150, 5, 83))
        val home = ScalesTestSupport.openHome(equip)
        ScalesTestSupport.connect(scale)

        settle("70.5") { home.findViewById<TextView>(R.id.scales_newest_weight).text.toString() }
        val list = home.findViewById<RecyclerView>(R.id.scales_home_recycler_view)
        // The older one is further down the history.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        runCatching { waitFor { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); row(list, "71.2") != null } }
        assertNotNull("${list.adapter?.itemCount} items, rows ${rows(list).map { it.findViewById<TextView>(R.id.scales_home_list_weight)?.text }}", row(list, "71.2"))
        row(list, "71.2")!!.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.action_select_dialog_item).performClick()
        waitFor { server.data().size() == 1 && row(list, "71.2") == null }
    }

    private fun settle(expected: String, actual: () -> String) {
        runCatching { waitFor { actual() == expected } }
        assertEquals(expected, actual())
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun row(list: RecyclerView, weight: String): View? = rows(list).firstOrNull { (it.findViewById<TextView>(R.id.scales_home_list_weight))?.text?.toString() == weight }
}
