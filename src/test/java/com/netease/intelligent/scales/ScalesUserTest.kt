package com.netease.intelligent.scales

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.widget.infolist.InfoList
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.waitFor
import com.netease.intelligent.scales.modules.user.EquipManageActivity
import com.netease.intelligent.scales.modules.user.UserAddActivity
import com.netease.intelligent.scales.modules.user.UserEditActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScalesUserTest {
    private val server = KernelTestSupport.start()

    @After
    fun tearDown() = ScalesTestSupport.tearDown()

    /** Job 6: from the scale's settings, a user added through the three steps, then deleted. */
    @Test
    fun addsAUserInThreeStepsAndDeletesIt() {
        KernelTestSupport.phoneSignIn()
        val equip = ScalesTestSupport.bindScale()
        // The stand-in keeps other tests' scales and their users: count this scale's.
        val mine = { server.equipUsers().count { it.asJsonObject["equipId"].asString == equip.id } }
        ScalesTestSupport.addUser(equip)
        val home = ScalesTestSupport.openHome(equip)
        shadowOf(home).clickMenuItem(R.id.menu_setting)
        val manage = HostTestSupport.open(EquipManageActivity::class.java)
        val users = manage.findViewById<InfoList>(R.id.il_user)
        waitFor { users.childCount == 1 }

        manage.findViewById<View>(R.id.tv_add_user).performClick()
        val add = HostTestSupport.open(UserAddActivity::class.java)
        add.findViewById<EditText>(R.id.user_add_nickname_input).setText("小红")
        shadowOf(add).clickMenuItem(R.id.menu_next)
        settle({ "sex page" }) { add.findViewById<View>(R.id.user_add_sex).isShown }
        add.findViewById<View>(R.id.user_add_sex_girl_wrapper).performClick()
        shadowOf(add).clickMenuItem(R.id.menu_next)
        settle({ "birth page" }) { add.findViewById<View>(R.id.user_add_birth).isShown }
        // Birthday and height, each taken as its picker offers it (the button's click is posted to the main looper).
        val steps = add.findViewById<InfoList>(R.id.user_add_birth_infolist)
        for (row in 0 until 2) {
            steps.getChildAt(row).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(add).clickMenuItem(R.id.menu_next)
        settle({ "saved: ${server.equipUsers()} ${texts(steps)} ${ShadowToast.getLatestToast()?.view?.let { texts(it) }}" }) {
            mine() == 2 && add.isFinishing
        }

        waitFor { users.childCount == 2 }
        users.getChildAt(1).performClick()
        val edit = HostTestSupport.open(UserEditActivity::class.java)
        // The layout shows the button before the user loads; its click is set with the user.
        waitFor { edit.findViewById<View>(R.id.delete).hasOnClickListeners() }
        edit.findViewById<View>(R.id.delete).performClick()
        HostTestSupport.open(code.solution.widget.dialog.FlyPlainDialogActivity::class.java)
            .findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()
        waitFor { mine() == 1 && edit.isFinishing }
    }

    private fun settle(what: () -> String, condition: () -> Boolean) {
        runCatching { waitFor(condition) }
        assertTrue(what(), condition())
    }

    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
