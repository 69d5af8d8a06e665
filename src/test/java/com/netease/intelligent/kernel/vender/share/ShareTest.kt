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
        // target lists the offered targets separated by |; the two here become the two grid items
        // checked below.
        val info = """{"type":2,"summary":"一起来用智能家居","target":"weixin|sms"}"""
        // Uri.encode escapes the JSON so it stays a single query parameter.
        ShareUtil.showShare(host, Uri.parse("nitbridge://share?shareInfo=" + Uri.encode(info)), null)

        // The share dialog offers the targets; WeChat gets the text through its SDK.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val dialog = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val grid = dialog.findViewById<GridLayout>(R.id.share_dialog_grid_layout)
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.share_dialog_item_name).text.toString() }
        assertEquals(listOf("微信", "短信"), names)
        // Cleared just before the click so single() sees only the request from this share.
        WXAPIFactory.SENT.clear()
        grid.getChildAt(0).performClick()
        val req = WXAPIFactory.SENT.single() as SendMessageToWX.Req
        // The request goes to the session scene, with the summary as its text.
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

    private fun openedDialog(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Finds a grid item by its shown name; first throws NoSuchElementException if no item matches.
     */
    private fun Activity.target(name: String): android.view.View {
        val grid = findViewById<GridLayout>(R.id.share_dialog_grid_layout)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.share_dialog_item_name).text == name }
    }

    @Test
    fun copyLinkPutsThePageLinkOnTheClipboard() {
        val host = Robolectric.buildActivity(com.netease.intelligent.kernel.login.MailLoginActivity::class.java).setup().get()
        // trimMargin strips the leading | so both lines form one JSON object. targetUrl has a
        // default and a copy entry, and the clipboard must get the copy one.
        val info = """{"type":0,"title":"智能门锁","imgUrl":["https://img.example/lock.png"],"target":"weixin|copy",
            |"targetUrl":{"default":"https://m.example/lock","copy":"https://m.example/lock?target=copy"}}""".trimMargin()
        ShareUtil.showShare(host, Uri.parse("nitbridge://share?shareInfo=" + Uri.encode(info)), null)

        openedDialog().target("复制链接").performClick()
        val clipboard = host.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("https://m.example/lock?target=copy", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun imageShareSavesToTheAlbum() {
        val host = Robolectric.buildActivity(com.netease.intelligent.kernel.login.MailLoginActivity::class.java).setup().get()
        // Storage permissions are granted and external storage is marked mounted so saving to the
        // album has somewhere to write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val image = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
        ShareUtil.sendImage(0, host, image, null, false, "test")

        openedDialog().target(host.getString(R.string.share_save_local)).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The toast uses a custom view, so its text is read from the message TextView inside that
        // view.
        val toast = org.robolectric.shadows.ShadowToast.getLatestToast().view!!
        assertEquals(host.getString(R.string.share_save_success),
            toast.findViewById<TextView>(com.netease.intelligent.base.R.id.message).text.toString())
    }
}
