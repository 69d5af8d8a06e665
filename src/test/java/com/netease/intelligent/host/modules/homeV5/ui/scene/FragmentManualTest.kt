/*
 * Tests the scenes page, the home pager's page 0, with scenes and templates added to the test
 * server first. The first test needs two manual scenes shown in server order. The ready one shows
 * a run button and the not-ready one a settings link, and running the ready one records it on the
 * server and marks it RUNNING. The second test opens the auto-template tab, taps the first banner
 * page, and expects the scene editor to start with that template's route.
 */
package com.netease.intelligent.host.modules.homeV5.ui.scene

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.homeV5.adapter.ManualAIAdapter
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.store.entry.scene.SceneResultEnum
import com.netease.intelligent.kernel.store.entry.scene.SceneTmpl
import com.netease.intelligent.kernel.store.scene.SceneManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import com.zhpan.bannerview.BannerViewPager
import org.junit.runner.RunWith
import standin.HostRoutes

/** The scenes tab, the home screen's first: the family's manual scenes, each run from its button, and the auto-scene templates. */
@RunWith(AppTestRunner::class)
class FragmentManualTest {

    @After
    fun tearDown() {
        DeviceCard.close()
        code.solution.base.BaseApplication.finishAllActivities()
    }

    @Test
    fun theFamilysManualScenesShowAndTheRunButtonStartsOne() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val scenes = server.part(HostRoutes::class.java)
        // Scene 11 is "ON" and scene 12 is "NOT_READY", which decides which button each row shows
        // below.
        scenes.scene(11, "回家", "ON")
        scenes.scene(12, "离家", "NOT_READY")
        val home = DeviceCard.home()
        home.findViewById<ViewPager2>(R.id.vp).currentItem = 0

        var rv: RecyclerView? = null
        // The list is found by its ManualAIAdapter, and the wait passes only when titles come in
        // server order.
        KernelTestSupport.waitFor {
            rv = HostTestSupport.views(home.window.decorView, RecyclerView::class.java).firstOrNull { it.adapter is ManualAIAdapter }
            (rv?.adapter as? ManualAIAdapter)?.data?.map { it.title } == listOf("回家", "离家")
        }
        // Row 1 may be bound later than row 0, so both rows are read only after it exists.
        KernelTestSupport.waitFor { rv!!.findViewHolderForAdapterPosition(1) != null }
        val ready = rv!!.findViewHolderForAdapterPosition(0)!!.itemView
        val notReady = rv!!.findViewHolderForAdapterPosition(1)!!.itemView
        // A scene not set up yet offers its settings instead of the run button.
        assertEquals(View.VISIBLE, ready.findViewById<View>(R.id.btn_run).visibility)
        assertEquals(View.GONE, notReady.findViewById<View>(R.id.btn_run).visibility)
        assertEquals(View.VISIBLE, notReady.findViewById<View>(R.id.tv_setting).visibility)

        ready.findViewById<View>(R.id.btn_run).performClick()
        // The server must have started exactly scene 11, and SceneManager must show it as RUNNING.
        KernelTestSupport.waitFor { scenes.started == listOf(11L) && SceneManager.getStatus(11) == SceneResultEnum.RUNNING }
    }

    @Test
    fun anAutoTemplateOpensItsSceneEditorForTheFamily() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // Two templates, 21 then 22, are added. Their titles must appear in the banner in that
        // order.
        server.part(HostRoutes::class.java).apply { template(21, "离家自动关灯"); template(22, "回家开空调") }
        val home = DeviceCard.home()
        home.findViewById<ViewPager2>(R.id.vp).currentItem = 0
        // The second tab of the scenes page.
        KernelTestSupport.waitFor { home.findViewById<ViewPager2>(R.id.vp_ai) != null }
        home.findViewById<ViewPager2>(R.id.vp_ai).currentItem = 1
        var banner: BannerViewPager<SceneTmpl>? = null
        KernelTestSupport.waitFor {
            // Generic types are erased at runtime, so the cast to BannerViewPager of SceneTmpl
            // cannot be checked and its warning is suppressed.
            @Suppress("UNCHECKED_CAST")
            banner = HostTestSupport.views(home.window.decorView, BannerViewPager::class.java).firstOrNull() as BannerViewPager<SceneTmpl>?
            banner?.data?.map { it.title } == listOf("离家自动关灯", "回家开空调")
        }
        var page: View? = null
        KernelTestSupport.waitFor {
            // Banner pages are items of a RecyclerView inside the banner. Position 0 holds the
            // first template.
            page = HostTestSupport.views(banner!!, RecyclerView::class.java).firstOrNull()?.findViewHolderForAdapterPosition(0)?.itemView
            page != null
        }
        // A device's clock is long past the banner's tap debounce (600 ms since boot here).
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1))
        page!!.performClick()
        val editor = HostTestSupport.startedIntent(FlutterContainerActivity::class.java)
        // sceneTmplId is 21 because the tapped page is position 0, the first template added. The
        // route also carries familyId=1.
        assertEquals("/smart_family_auto_category?familyId=1&sceneTmplId=21", editor.getStringExtra("route"))
    }
}
