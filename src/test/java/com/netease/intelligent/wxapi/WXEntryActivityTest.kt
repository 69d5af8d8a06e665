package com.netease.intelligent.wxapi

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.vender.share.ShareResultEvent
import com.netease.intelligent.kernel.vender.share.weixin.WXConstants
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.modelbase.BaseResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import com.netease.intelligent.base.framework.IntelligentApplication
import org.robolectric.shadows.ShadowToast

/** WeChat's answers reach the app through WXEntryActivity. */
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

    @Test
    fun anAuthAnswerSignsInThroughAuthAndAShareAnswerPostsItsResult() {
        KernelTestSupport.start()
        val auth = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        auth.onResp(SendAuth.Resp().apply {
            errCode = 0
            transaction = "auth1"
            code = "wx-code"
            state = WXConstants.getStateAuthApp(auth)
        })
        // The sign-in goes to the server; its refusal comes back as a toast and the page closes.
        KernelTestSupport.waitFor { auth.isFinishing }
        assertTrue(ShadowToast.shownToastCount() > 0)

        // An answer for another app's state starts no sign-in.
        val other = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        other.onResp(SendAuth.Resp().apply { errCode = 0; transaction = "auth2"; code = "c"; state = "other" })
        assertFalse(other.isFinishing)

        val results = Results()
        EventBus.getDefault().register(results)
        try {
            val share = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            share.onResp(object : BaseResp() {}.apply { errCode = -2; transaction = "share_weixinTimeLine" })
            assertEquals(listOf(2), results.codes)
            assertEquals("已取消分享", ShadowToast.getTextOfLatestToast())
            assertTrue(share.isFinishing)
        } finally {
            EventBus.getDefault().unregister(results)
        }
    }
}
