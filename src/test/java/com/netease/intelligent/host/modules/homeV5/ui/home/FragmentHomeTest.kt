/*
 * Tests the devices tab's whole-house page. The first test binds two scales and checks they show
 * newest first. It then drags them into a new order in edit mode, checks the order saved on the
 * server, and checks the order again after closing and reopening home. The second test binds a
 * socket and checks that its card's quick button sends one switch-on command. The allRoom helper
 * finds the page's list through the fragment tree and waits for an exact card count.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import standin.HostRoutes

/** The devices tab: cards put in order in edit mode keep it; a card's quick button sends its command. */
@RunWith(AppTestRunner::class)
class FragmentHomeTest {

    /**
     * DeviceCard.close runs before the activities are finished, so a test that fails with home
     * open still leaves nothing behind.
     */
    @After
    fun tearDown() {
        DeviceCard.close()
        code.solution.base.BaseApplication.finishAllActivities()
    }

    /** The whole-house page's card list, once it shows [count] cards. */
    private fun allRoom(home: HomeActivityV5, count: Int): RecyclerView {
        home.findViewById<ViewPager2>(R.id.vp).currentItem = 1
        var rv: RecyclerView? = null
        // The page is found by walking FragmentHome's child fragments to FragmentAllRoom. Both may
        // be missing until the pager builds them, so every step is null-safe.
        KernelTestSupport.waitFor {
            val page = home.supportFragmentManager.fragments.filterIsInstance<FragmentHome>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<FragmentAllRoom>()?.firstOrNull()
            rv = page?.view?.findViewById(com.netease.intelligent.R.id.rv)
            // The last card must be bound and the adapter must hold exactly count items. With more
            // cards than count, the wait never passes.
            rv?.findViewHolderForAdapterPosition(count - 1) != null && page?.equipAdapter?.data?.size == count
        }
        return rv!!
    }

    /**
     * Reads card aliases in adapter order, which is the order being tested.
     */
    private fun order(rv: RecyclerView) = (rv.adapter as com.netease.intelligent.host.modules.homeV5.adapter.EquipAdapter).data.map { it.equip.alias }

    @Test
    fun theOrderSavedInEditModeStandsOnTheNextVisit() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        EquipPresenter[3].bindEquip(Equip().apply { name = "体脂秤"; alias = "客厅的秤"; sn = "SN-SORT-1" }).await()
        // Keeps the two binds a few milliseconds apart, so the second is strictly newer for the
        // newest-first order checked below.
        Thread.sleep(5)
        EquipPresenter[3].bindEquip(Equip().apply { name = "体脂秤"; alias = "卧室的秤"; sn = "SN-SORT-2" }).await()
        val home = DeviceCard.home()
        val rv = allRoom(home, 2)
        // Newest first until an order is saved.
        assertEquals(listOf("卧室的秤", "客厅的秤"), order(rv))

        // A long press on a card enters edit mode, which shows the done button waited for next.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val done = home.findViewById<View>(com.netease.intelligent.R.id.tv_edit_complete)
        KernelTestSupport.waitFor { done.isShown }
        // The drag of the second card onto the first.
        (rv.adapter as com.netease.intelligent.host.modules.homeV5.adapter.EquipAdapter).draggableModule.onItemDragMoving(1, 0)
        // Before the drag the list is [卧室的秤, 客厅的秤]. Moving index 1 to 0 gives [客厅的秤, 卧室的秤], which
        // done then saves.
        done.performClick()
        KernelTestSupport.waitFor { !done.isShown }
        val rids = server.equips().map { it.asJsonObject["rid"].asLong }
        // sortInfo is a JSON string inside the family info. The saved rid array sits under key
        // "1", then "0", and must follow the server's equipment order, which here is bind order.
        val saved = JsonParser.parseString(server.familyInfo()["sortInfo"].asString).asJsonObject["1"].asJsonObject["0"]
        assertEquals(rids, saved.asJsonArray.map { it.asLong })

        DeviceCard.close()
        // Closing and reopening home rebuilds the page from saved data, so the dragged order must
        // survive the reload.
        assertEquals(listOf("客厅的秤", "卧室的秤"), order(allRoom(DeviceCard.home(), 2)))
    }

    @Test
    fun theQuickButtonOfAnOnlineSocketSwitchesItOn() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val socket = EquipPresenter[41].bindEquip(Equip().apply { name = "智能插座"; alias = "台灯插座"; sn = "SN-QUICK" }).await()
        val rv = allRoom(DeviceCard.home(), 1)
        // The card is bound again as the socket's status arrives.
        fun button() = rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(com.netease.intelligent.R.id.btn_operate)
        // The button is read again on each check, because rebinding the card can replace the view.
        KernelTestSupport.waitFor { button()?.isShown == true }
        button()!!.performClick()
        val sent = server.part(HostRoutes::class.java).commands
        KernelTestSupport.waitFor { sent.isNotEmpty() }
        // Exactly one command is expected. Its equipId, code and value, read as strings, must be
        // the socket's id, "switch" and "true".
        assertEquals(listOf(socket.id, "switch", "true"), sent.single().let { c -> listOf("equipId", "code", "value").map { c[it].asString } })
    }
}
