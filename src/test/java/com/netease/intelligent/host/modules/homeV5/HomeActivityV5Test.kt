package com.netease.intelligent.host.modules.homeV5

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.modules.homeV5.adapter.EquipAdapter
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith

/** The home screen's tabs: scenes first, the devices of the current family from the server, and the account. */
@RunWith(AppTestRunner::class)
class HomeActivityV5Test {

    @After
    fun tearDown() = code.solution.base.BaseApplication.finishAllActivities()

    @Test
    fun theDevicesTabListsTheServersEquipmentAndTheMeTabTheAccount() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val equip = EquipPresenter[3].bindEquip(Equip().apply { name = "体脂秤"; alias = "卧室的秤"; sn = "SN-HOME" }).await()
        HostEntry.showHome()
        val home = HostTestSupport.open(HomeActivityV5::class.java)
        val pages = home.findViewById<ViewPager2>(R.id.vp)
        KernelTestSupport.waitFor { home.findViewById<TextView>(com.netease.intelligent.R.id.tv_home) != null }

        pages.currentItem = 1
        KernelTestSupport.waitFor {
            HostTestSupport.views(home.window.decorView, RecyclerView::class.java)
                .any { rv -> (rv.adapter as? EquipAdapter)?.data?.any { it.equip.id == equip.id && it.equip.alias == "卧室的秤" } == true }
        }

        pages.currentItem = 2
        KernelTestSupport.waitFor { home.findViewById<TextView>(R.id.tv_id)?.text?.contains(Auth.user.pid.toString()) == true }
    }
}
