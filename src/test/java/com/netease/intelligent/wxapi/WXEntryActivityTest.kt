package com.netease.intelligent.wxapi

import android.content.Intent
import androidx.core.os.bundleOf
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.R
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.vender.share.ShareResultEvent
import com.netease.intelligent.kernel.vender.share.weixin.WXConstants
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.netease.intelligent.base.framework.IntelligentApplication
import org.robolectric.shadows.ShadowToast

/** WeChat's answers reach the app through WXEntryActivity, started with the answer in its intent's extras. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class WXEntryActivityTest {

    class Results {
        val codes = ArrayList<Int>()

        @Subscribe
        fun onShare(event: ShareResultEvent) {
            codes.add(event.resultCode)
        }
    }

    /** WeChat opens the entry with its answer: command type 1 a sign-in, 2 a share. */
    private fun answer(vararg extras: Pair<String, Any?>) =
        Robolectric.buildActivity(WXEntryActivity::class.java, Intent().putExtras(bundleOf(*extras))).setup().get()

    @Test
    fun anAuthAnswerSignsInThroughAuthAndAShareAnswerPostsItsResult() {
        KernelTestSupport.start()
        val auth = answer("_wxapi_command_type" to 1, "_wxapi_baseresp_errcode" to 0, "_wxapi_baseresp_transaction" to "auth1",
            "_wxapi_sendauth_resp_token" to "wx-code", "_wxapi_sendauth_resp_state" to WXConstants.getStateAuthApp(RuntimeEnvironment.getApplication()))
        // The sign-in goes to the server; its refusal comes back as a toast and the page closes.
        KernelTestSupport.waitFor { auth.isFinishing }
        assertTrue(ShadowToast.shownToastCount() > 0)

        // An answer for another app's state starts no sign-in: the page closes at once with the plain answer.
        val other = answer("_wxapi_command_type" to 1, "_wxapi_baseresp_errcode" to 0, "_wxapi_baseresp_transaction" to "auth2",
            "_wxapi_sendauth_resp_token" to "c", "_wxapi_sendauth_resp_state" to "other")
        assertTrue(other.isFinishing)
        assertEquals(other.getString(R.string.auth_result_back), ShadowToast.getTextOfLatestToast())

        val results = Results()
        EventBus.getDefault().register(results)
        try {
            val share = answer("_wxapi_command_type" to 2, "_wxapi_baseresp_errcode" to -2, "_wxapi_baseresp_transaction" to "share_weixinTimeLine")
            assertEquals(listOf(2), results.codes)
            assertEquals("已取消分享", ShadowToast.getTextOfLatestToast())
            assertTrue(share.isFinishing)
        } finally {
            EventBus.getDefault().unregister(results)
        }
    }
}
