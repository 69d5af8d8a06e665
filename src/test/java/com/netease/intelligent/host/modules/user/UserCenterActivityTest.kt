/*
 * Opens the user centre for a phone-signed-in account, waits for the id row to show the user's
 * pid, checks the name against the nickname, and presses logout. It then waits until the kernel
 * API, reached through Hub, reports no login.
 */
package com.netease.intelligent.host.modules.user

import android.widget.TextView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.auth.Auth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The user centre shows the signed-in account; its logout signs out. */
@RunWith(AppTestRunner::class)
class UserCenterActivityTest {

    @After
    fun tearDown() = code.solution.base.BaseApplication.finishAllActivities()

    @Test
    fun showsTheAccountAndLogsOut() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        HostEntry.showUserCenter()
        val center = HostTestSupport.open(UserCenterActivity::class.java)
        // The id text fills in after the screen opens, so the wait must pass before the name is
        // compared.
        KernelTestSupport.waitFor { center.findViewById<TextView>(com.netease.intelligent.R.id.tv_id).text.contains(Auth.user.pid.toString()) }
        assertEquals(Auth.user.nickname, center.findViewById<TextView>(com.netease.intelligent.R.id.tv_name).text.toString())

        center.findViewById<TextView>(com.netease.intelligent.R.id.tv_logout).performClick()
        // The logged-out state is read through Hub's KernelApi, not through Auth directly.
        KernelTestSupport.waitFor { !Hub.api(KernelApi::class).isLogin(center) }
    }
}
