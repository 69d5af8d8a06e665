package com.netease.intelligent.scales

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.base.activity.TextEditActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.widget.infolist.InfoList
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.waitFor
import com.netease.intelligent.kernel.store.user.UserManager
import com.netease.intelligent.scales.modules.bind.UnbindActivity
import com.netease.intelligent.scales.modules.user.EquipManageActivity
import com.netease.intelligent.scales.modules.user.UserAddActivity
import com.netease.intelligent.scales.modules.user.UserEditActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScalesUserTest {
    /**
     * JUnit builds a new instance for each test method, so start() runs once per test.
     */
    private val server = KernelTestSupport.start()

    /**
     * Without this, screens left open here would keep listening on the manager's static flow
     * during the next test.
     */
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
        // The single row is the account's user from addUser. Later checks expect this count to
        // rise to two and fall back to one.
        waitFor { users.childCount == 1 }

        manage.findViewById<View>(R.id.tv_add_user).performClick()
        val add = HostTestSupport.open(UserAddActivity::class.java)
        add.findViewById<EditText>(R.id.user_add_nickname_input).setText("小红")
        shadowOf(add).clickMenuItem(R.id.menu_next)
        // settle is used instead of waitFor so a timeout fails with the name of the page that
        // never appeared.
        settle({ "sex page" }) { add.findViewById<View>(R.id.user_add_sex).isShown }
        add.findViewById<View>(R.id.user_add_sex_girl_wrapper).performClick()
        shadowOf(add).clickMenuItem(R.id.menu_next)
        settle({ "birth page" }) { add.findViewById<View>(R.id.user_add_birth).isShown }
        // Birthday and height, each taken as its picker offers it (the button's click is posted to the main looper).
        val steps = add.findViewById<InfoList>(R.id.user_add_birth_infolist)
        // Row 0 is birthday and row 1 is height. Accepting each dialog unchanged keeps the
        // picker's default value.
        for (row in 0 until 2) {
            steps.getChildAt(row).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(add).clickMenuItem(R.id.menu_next)
        // On failure, the message dumps the server's users, the step rows' texts and the latest
        // toast's texts. Success means this scale has two users (the account's and 小红) and the add
        // screen is closing.
        settle({ "saved: ${server.equipUsers()} ${texts(steps)} ${ShadowToast.getLatestToast()?.view?.let { texts(it) }}" }) {
            mine() == 2 && add.isFinishing
        }

        waitFor { users.childCount == 2 }
        // The new user's row (the rows' order is not fixed).
        (0 until users.childCount).map { users.getChildAt(it) }.first { "小红" in texts(it) }.performClick()
        val edit = HostTestSupport.open(UserEditActivity::class.java)
        // The layout shows the button before the user loads; its click is set with the user.
        waitFor { edit.findViewById<View>(R.id.delete).hasOnClickListeners() }
        edit.findViewById<View>(R.id.delete).performClick()
        HostTestSupport.open(code.solution.widget.dialog.FlyPlainDialogActivity::class.java)
            .findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()
        // Confirming deletion on the server brings this scale back to its single account user.
        waitFor { mine() == 1 && edit.isFinishing }
    }

    /** Job 6: from the scale's settings, the account's user edited (name, sex, birthday, height), then the scale unbound. */
    @Test
    fun editsTheUserAndUnbindsTheScale() {
        KernelTestSupport.phoneSignIn()
        val equip = ScalesTestSupport.bindScale()
        val profileId = ScalesTestSupport.addUser(equip).userProfileId
        val home = ScalesTestSupport.openHome(equip)
        shadowOf(home).clickMenuItem(R.id.menu_setting)
        val manage = HostTestSupport.open(EquipManageActivity::class.java)
        val users = manage.findViewById<InfoList>(R.id.il_user)
        waitFor { users.childCount == 1 }
        users.getChildAt(0).performClick()
        val edit = HostTestSupport.open(UserEditActivity::class.java)
        val rows = edit.findViewById<InfoList>(R.id.info_list)
        // The four rows are name, sex, birthday and height, so the dialog loop below uses rows 1
        // to 3 as row + 1.
        waitFor { rows.childCount == 4 }
        // The name through the text editor; sex, birthday and height through their dialogs.
        rows.getChildAt(0).performClick()
        // The editor's answer is delivered straight to the edit screen, as if TextEditActivity had
        // returned "大明".
        shadowOf(edit).receiveResult(shadowOf(edit).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
            Intent().putExtra(TextEditActivity.RESULT_KEY_TEXT, "大明"))
        // Each lambda sets its dialog's value before the positive button is pressed. Sex item 0
        // matches the asserted sex 0, the year 1990 matches the birthday check, and height 180
        // matches 1800.
        for ((row, pick) in listOf<(AlertDialog) -> Unit>(
            { shadowOf(it.listView).performItemClick(0) },
            { it.findViewById<View>(R.id.year_wrapper)!!.findViewById<NumberPickerView>(R.id.picker).value = 1990 },
            { it.findViewById<NumberPickerView>(R.id.picker)!!.value = 180 }).withIndex()) {
            rows.getChildAt(row + 1).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            pick(dialog)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(edit).clickMenuItem(R.id.menu_save)
        // The account's own user: the prompt to sync it to the scale closes the screen.
        HostTestSupport.open(FlyPlainDialogActivity::class.java).findViewById<View>(R.id.dialog_ok).performClick()
        waitFor { edit.isFinishing && server.account()["nickname"].asString == "大明" }
        assertEquals(0, server.account()["sex"].asInt)
        assertEquals(1990, Calendar.getInstance().apply { timeInMillis = server.account()["birthday"].asLong }[Calendar.YEAR])
        // The picker's 180 is stored as 1800, the same scale as the 1750 that addUser gives for
        // 175 cm.
        assertEquals(1800, UserManager.getSync(profileId)!!.height)
        waitFor { texts(users).contains("大明") }

        manage.findViewById<View>(R.id.tv_unbind).performClick()
        val unbind = HostTestSupport.open(UnbindActivity::class.java)
        unbind.findViewById<View>(R.id.btn_unbind).performClick()
        HostTestSupport.open(FlyPlainDialogActivity::class.java).findViewById<View>(R.id.dialog_ok).performClick()
        // The scale must be gone from the server and both the unbind and manage screens must be
        // closing.
        waitFor { server.equips().none { it.asJsonObject["id"].asString == equip.id } && unbind.isFinishing && manage.isFinishing }
    }

    /**
     * The waitFor timeout is swallowed so assertTrue re-checks the condition and fails with what()
     * as its message.
     */
    private fun settle(what: () -> String, condition: () -> Boolean) {
        runCatching { waitFor(condition) }
        assertTrue(what(), condition())
    }

    /**
     * Depth-first, this collects the text of every TextView in the tree, including EditTexts and
     * Buttons since they extend TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
