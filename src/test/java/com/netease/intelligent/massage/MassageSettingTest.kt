package com.netease.intelligent.massage

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.widget.visibleinfolist.VisibleTextItem
import com.netease.intelligent.kernel.KernelTestSupport.waitFor
import com.netease.intelligent.kernel.widget.VisibleEquipAliasItem
import com.netease.intelligent.massage.MassageTestSupport.answerScan
import com.netease.intelligent.massage.MassageTestSupport.got
import com.netease.intelligent.massage.MassageTestSupport.openHome
import com.netease.intelligent.massage.MassageTestSupport.startedDialog
import com.netease.intelligent.massage.modules.setting.SettingAboutActivity
import com.netease.intelligent.massage.modules.setting.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.CarryChair
import standin.HeatChair
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.modules.EquipComponentManager
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.hybrid.webview.WebViewActivity
import com.qiyukf.unicorn.api.Unicorn

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class MassageSettingTest {

    @After
    fun tearDown() = MassageTestSupport.tearDown()

    @Test
    fun settingsShowTheChairAboutCopiesItsSnAndUnbindCloses() {
        val chair = HeatChair().apply { version = 4 }
        val home = openHome(8, chair)
        answerScan(chair)
        waitFor { chair.got("HRCVC") && !ShadowDialog.getLatestDialog().isShowing }

        shadowOf(home).clickMenuItem(R.id.menu_setting)
        val setting = DeviceCard.started(SettingActivity::class.java)
        waitFor { setting.findViewById<VisibleEquipAliasItem>(R.id.ai_name).getText().toString() == "我的按摩仪" }

        setting.findViewById<View>(R.id.ti_about).performClick()
        val about = DeviceCard.started(SettingAboutActivity::class.java)
        waitFor { about.findViewById<VisibleTextItem>(R.id.ti_product_name).getText().toString() == "按摩底座" }
        assertEquals("SN-8", about.findViewById<TextView>(R.id.tv_equip_sn).text.toString())
        assertEquals("4.0", about.findViewById<VisibleTextItem>(R.id.ti_firmware_version).getText().toString())
        about.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("SN-8", clipboard.primaryClip!!.getItemAt(0).text.toString())

        setting.findViewById<View>(R.id.ui_unbind).performClick()
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        startedDialog().findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()
        waitFor { setting.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
        assertEquals(0, MassageTestSupport.server.equips().size())
    }

    /** The three web pages the product names, and help through customer service. */
    @Test
    fun settingsOpenTheProductsPagesAndHelp() {
        val home = openHome(7, CarryChair())
        // The pages open in the web component, which the app's start installs with the host.
        EquipComponentManager.install(Hybrid::class)
        shadowOf(home).clickMenuItem(R.id.menu_setting)
        val setting = DeviceCard.started(SettingActivity::class.java)
        for ((item, page) in listOf(R.id.ti_consumable to "consumable", R.id.ti_guidance to "guidance", R.id.ti_instruction to "instruction")) {
            setting.findViewById<View>(item).performClick()
            val web = DeviceCard.started(WebViewActivity::class.java)
            assertEquals(MassageTestSupport.server.url() + "/massage/" + page, web.intent.getStringExtra(WebViewActivity.ARG_URL))
        }

        // Customer service was set up by the home screen.
        waitFor { Unicorn.appKey != null }
        setting.findViewById<View>(R.id.ti_help_feedback).performClick()
        assertEquals(9048L, Unicorn.openedSource!!.robotId)
        assertEquals(setting.getString(com.netease.intelligent.host.R.string.host_app_name) +
            setting.getString(com.netease.intelligent.host.R.string.host_kefu), Unicorn.openedTitle)
    }
}
