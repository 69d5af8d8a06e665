package com.netease.intelligent.scales

import android.view.View
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.scales.ScalesApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.scales.modules.home.HomeActivity
import com.netease.intelligent.scales.modules.measure.MeasureActivity
import com.netease.intelligent.scales.modules.measure.MeasureFailActivity
import com.netease.intelligent.scales.modules.measure.MeasureResultActivity
import com.netease.intelligent.scales.modules.measure.views.ScalesMeasureResultItem
import com.netease.intelligent.scales.modules.measure.views.ScalesMeasureResults
import com.netease.intelligent.scales.util.ScalesManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.KrellScale

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScalesMeasureTest {
    private val server = KernelTestSupport.start()
    private val scale = KrellScale()

    /** Home, connected and synced, then "measure": the screen that waits for the scale. */
    private fun measureScreen(): MeasureActivity {
        KernelTestSupport.phoneSignIn()
        ScalesTestSupport.enableBluetooth()
        val equip = ScalesTestSupport.bindScale()
        val user = ScalesTestSupport.addUser(equip)
        val life = ScalesTestSupport.startScales()
        Hub.api<ScalesApi>().showHome(3, equip.id)
        val home = KernelTestSupport.launched(HomeActivity::class.java)
        ScalesTestSupport.startService(life)
        ScalesTestSupport.connect(scale)
        KernelTestSupport.waitFor { scale.user(user.equipUserId.toLong()) != null && scale.commands.contains(0x36) }
        KernelTestSupport.waitFor { ScalesManager.isReady().blockingGet() }
        KernelTestSupport.waitFor { home.findViewById<View>(R.id.scales_start_measure)?.isShown == true }
        home.findViewById<View>(R.id.scales_start_measure).performClick()
        val measure = KernelTestSupport.launched(MeasureActivity::class.java)
        KernelTestSupport.waitFor { scale.selectedUser == user.equipUserId.toLong() }
        return measure
    }

    /** Job 3: the user stands on the scale; the result is saved and the result screen shows it. */
    @Test
    fun aWeighingOpensTheResultWithScoreAndIndicators() {
        measureScreen()
        scale.weigh()
        val app = RuntimeEnvironment.getApplication()
        KernelTestSupport.waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == MeasureResultActivity::class.java.name }
        val result = KernelTestSupport.launched(MeasureResultActivity::class.java)
        KernelTestSupport.waitFor { result.findViewById<TextView>(R.id.scales_measure_score).text.toString() == "86" }
        val groups = listOf(R.id.scales_first, R.id.scales_second).map { result.findViewById<ScalesMeasureResults>(it) }
        val shown = groups.filter { it.visibility == View.VISIBLE }.sumOf { group ->
            (1..12).count { i -> group.findViewById<ScalesMeasureResultItem>(resId("result_item$i")).visibility == View.VISIBLE }
        }
        // Nine indicators and body age.
        assertEquals(10, shown)
    }

    /** A weighing the scale couldn't match to a user (user 0) opens the fail page. */
    @Test
    fun aWeighingWithoutAUserOpensTheFailPage() {
        measureScreen()
        scale.selectedUser = 0
        scale.weigh()
        val app = RuntimeEnvironment.getApplication()
        KernelTestSupport.waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == MeasureFailActivity::class.java.name }
        val fail = KernelTestSupport.launched(MeasureFailActivity::class.java)
        assertEquals("65.0", fail.findViewById<TextView>(R.id.tv_value).text.toString())
    }

    private fun resId(name: String) = RuntimeEnvironment.getApplication().resources.getIdentifier(name, "id", RuntimeEnvironment.getApplication().packageName)
}
