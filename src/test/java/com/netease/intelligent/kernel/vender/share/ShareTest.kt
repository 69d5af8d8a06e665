package com.netease.intelligent.kernel.vender.share

import android.app.Activity
import android.net.Uri
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.qiyu.QiyuUtil
import com.qiyukf.unicorn.api.Unicorn
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXTextObject
import com.tencent.mm.sdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ShareTest {

    @Test
    fun shareTextToWeixinAndOpenCustomerService() {
        val host = Robolectric.buildActivity(com.netease.intelligent.kernel.login.MailLoginActivity::class.java).setup().get()
        val info = """{"type":2,"summary":"一起来用智能家居","target":"weixin|sms"}"""
        ShareUtil.showShare(host, Uri.parse("nitbridge://share?shareInfo=" + Uri.encode(info)), null)

        // The share dialog offers the targets; WeChat gets the text through its SDK.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val dialog = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val grid = dialog.findViewById<GridLayout>(R.id.share_dialog_grid_layout)
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.share_dialog_item_name).text.toString() }
        assertEquals(listOf("微信", "短信"), names)
        WXAPIFactory.SENT.clear()
        grid.getChildAt(0).performClick()
        val req = WXAPIFactory.SENT.single() as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("一起来用智能家居", (req.message.mediaObject as WXTextObject).text)

        // Customer service opens with the signed-in user's card.
        Auth.user.uid = "u1"
        QiyuUtil.init(host, R.drawable.ic_netease_logo, BaseActivity::class.java, "在线客服")
        QiyuUtil.setUserInfo(host, true)
        QiyuUtil.openService(host)
        assertEquals("u1", Unicorn.userInfo.userId)
        assertEquals("在线客服", Unicorn.openedTitle)
        assertEquals(9048L, Unicorn.openedSource.robotId)
    }
}
