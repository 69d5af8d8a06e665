/*
 * Runs the add-device flow against the test server. After start and phone sign-in, the product
 * list loads its categories. A tap on the "体脂秤" row opens ProductDetailActivity, and that page's
 * submit button starts the bind activity. Every step waits on a condition instead of a fixed
 * delay, because each screen fills in only after earlier work finishes.
 */
package com.netease.intelligent.host.modules.bind

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.KernelTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Adding a device: the server's products by category; a product's page starts its binding. */
@RunWith(AppTestRunner::class)
class ProductListActivityTest {

    /**
     * Runs BaseApplication.finishAllActivities after each test, so screens opened here do not
     * carry over into the next test in the same process.
     */
    @After
    fun tearDown() = code.solution.base.BaseApplication.finishAllActivities()

    @Test
    fun tappingAProductOpensItsPageAndItsBindFlow() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val list = Robolectric.buildActivity(ProductListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_equip_type)
        // The category text exists only once the list has been filled. The search for the row must
        // come after this wait, or first() would find nothing and throw.
        KernelTestSupport.waitFor { HostTestSupport.views(rv, TextView::class.java).any { it.text.toString() == "体脂秤" } }
        val scale = HostTestSupport.views(rv, TextView::class.java).first { it.text.toString() == "体脂秤" }
        // Climbs the text view's parents to the view directly inside the RecyclerView, which is
        // the whole row, and clicks that instead of the text itself.
        generateSequence(scale as View) { it.parent as? View }.first { it.parent === rv }.performClick()

        val detail = HostTestSupport.open(ProductDetailActivity::class.java)
        KernelTestSupport.waitFor { detail.findViewById<View>(R.id.equip_entry_root).visibility == View.VISIBLE }
        assertEquals("体脂秤", detail.findViewById<TextView>(R.id.equip_entry_equip_name).text.toString())
        detail.findViewById<Button>(R.id.equip_entry_submit).performClick()
        // The peek leaves the started intent in the queue, so the assertion below can still take
        // it with nextStartedActivity.
        KernelTestSupport.waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // The bind activity is checked by its class name string, so this test needs no reference
        // to that class.
        assertEquals("com.netease.intelligent.scales.modules.bind.BindActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
