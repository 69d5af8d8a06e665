/*
 * Walks both sides of equipment sharing through the real screens against the test server's share
 * routes. The first test shares a bound scale: from the share home it goes through the user
 * manager and the add menu to typing an account and confirming, then finds one recorded share with
 * that equipment and account name. The second test adds a pending request, reaches it from the
 * account page's red dot, accepts it, and cancels it through the action sheet. firstItem waits for
 * a list's first row before returning it.
 */
package com.netease.intelligent.host.modules.shareequip

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.netease.intelligent.base.activity.ActionSheetActivity
import com.netease.intelligent.host.DeviceCard
import com.google.gson.JsonObject
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.addshareequip.AddShareResultActivity
import com.netease.intelligent.host.modules.shareequip.addshareequip.InputAccountActivity
import com.netease.intelligent.host.modules.shareequip.addshareequip.ReConfirmAddShareActivity
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.AddShareEquipActivity
import com.netease.intelligent.host.modules.shareequip.home.ShareEquipActivity
import com.netease.intelligent.host.modules.shareequip.home.ShareEquipEntry
import com.netease.intelligent.host.modules.shareequip.sharemanager.ShareEquipUserManagerActivity
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import standin.HostRoutes

/** Sharing equipment: my equipment with another account, and accepting a share from another account. */
@RunWith(AppTestRunner::class)
class ShareEquipTest {

    /**
     * Closes the home opened by the second test, then finishes every screen the share flow
     * started.
     */
    @After
    fun tearDown() {
        DeviceCard.close()
        code.solution.base.BaseApplication.finishAllActivities()
    }

    /**
     * Waits until the list has a first row that contains a view of the given type, then returns
     * the first such view in that row.
     */
    private fun <T : View> firstItem(root: View, list: Int, type: Class<T>): T {
        val rv = root.findViewById<RecyclerView>(list)
        KernelTestSupport.waitFor { rv.childCount > 0 && HostTestSupport.views(rv.getChildAt(0), type).isNotEmpty() }
        return HostTestSupport.views(rv.getChildAt(0), type).first()
    }

    @Test
    fun anEquipmentIsSharedWithAnAccountFoundByItsName() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val equip = EquipPresenter[3].bindEquip(Equip().apply { name = "体脂秤"; alias = "共享的秤"; sn = "SN-SHARE" }).await()
        ShareEquipEntry.showHome(null, 0)
        val home = HostTestSupport.open(ShareEquipActivity::class.java)
        (firstItem(home.window.decorView, R.id.host_shareequip_share_list, View::class.java)).performClick()

        val manager = HostTestSupport.open(ShareEquipUserManagerActivity::class.java)
        // The add action is a menu item, so it is clicked through the activity shadow instead of a
        // view.
        shadowOf(manager).clickMenuItem(R.id.menu_add)
        val add = HostTestSupport.open(AddShareEquipActivity::class.java)
        KernelTestSupport.waitFor { add.findViewById<View>(R.id.host_shareequip_addequip_nit) != null }
        add.findViewById<View>(R.id.host_shareequip_addequip_nit).performClick()

        val input = HostTestSupport.open(InputAccountActivity::class.java)
        // The share target is found by the account name typed here, which the server record must
        // then carry.
        input.findViewById<EditText>(R.id.host_shareequip_input).setText("13900000001")
        input.findViewById<Button>(R.id.equip_entry_submit).performClick()
        val confirm = HostTestSupport.open(ReConfirmAddShareActivity::class.java)
        confirm.findViewById<Button>(R.id.equip_entry_submit).performClick()
        HostTestSupport.open(AddShareResultActivity::class.java)

        // single() fails unless the flow recorded exactly one share.
        val share = server.part(HostRoutes::class.java).shares.single()
        assertEquals(equip.id, share.get("equipId").asString)
        assertEquals("13900000001", share.getAsJsonObject("shared").get("username").asString)
    }

    @Test
    fun aShareFromAnotherAccountIsAcceptedThenCancelled() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val requests = server.part(HostRoutes::class.java).requests
        // The request starts at status 1. Accepting it must change that to 2.
        requests += JsonObject().apply {
            addProperty("id", 71); addProperty("equipId", "E-71"); addProperty("name", "小红的秤")
            addProperty("imageUrl", ""); addProperty("status", 1); addProperty("productId", 3)
            add("owner", JsonObject().apply { addProperty("pid", 20002); addProperty("username", "13900000002"); addProperty("nickname", "小红") })
        }
        // The me tab marks the unread request; its share row opens the received shares.
        val me = DeviceCard.home()
        me.findViewById<ViewPager2>(R.id.vp).currentItem = 2
        // The account page shows the red dot for the unread request before its share row is used.
        KernelTestSupport.waitFor { me.findViewById<View>(R.id.iv_share_red_dot)?.isShown == true }
        me.findViewById<View>(R.id.cl_share).performClick()
        val home = HostTestSupport.open(ShareEquipActivity::class.java)
        KernelTestSupport.waitFor { home.findViewById<Button>(R.id.host_shareequip_accept)?.isShown == true }
        home.findViewById<Button>(R.id.host_shareequip_accept).performClick()
        // The server's copy of the request is read, so the accept must have reached the server.
        KernelTestSupport.waitFor { requests[0].get("status").asInt == 2 }

        // The accepted share is cancelled from its row's more button and the sheet's confirm entry.
        KernelTestSupport.waitFor { home.findViewById<View>(R.id.host_shareequip_more)?.isShown == true }
        home.findViewById<View>(R.id.host_shareequip_more).performClick()
        val sheet = HostTestSupport.open(ActionSheetActivity::class.java)
        // The first child of the sheet's entry layout is the confirm entry that cancels the share.
        sheet.findViewById<LinearLayout>(R.id.action_sheet_divider).getChildAt(0).performClick()
        // Cancelling removes the request from the server's list altogether.
        KernelTestSupport.waitFor { requests.isEmpty() }
    }
}
