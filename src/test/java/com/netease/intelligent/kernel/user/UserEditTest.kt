/*
 * Covers two editing screens used while signed in against the AppServer. editProfileThenDeregister
 * opens UserEditActivity for the main user and changes the nickname through the text editor, the
 * sex through a choice dialog and the birth year through a date picker. It then saves and checks
 * the server account and the local user. Next it reopens the screen and deregisters through a
 * confirm dialog that runs as an activity, which signs the user out and leaves an empty nickname
 * on the server. renameEquipment opens EquipAliasEditActivity for a newly bound scale. It shows
 * that a blank name is refused and nothing is sent, then saves a real alias and checks the server,
 * the store and the result intent.
 */
package com.netease.intelligent.kernel.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.netease.intelligent.base.R as BaseR
import java.util.Calendar
import androidx.appcompat.app.AlertDialog
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.TextEditActivity
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.kernel.KernelUserApi
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.AppServer

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class UserEditTest {
    private val server: AppServer = KernelTestSupport.start()

    @Test
    fun editProfileThenDeregister() {
        KernelTestSupport.phoneSignIn()
        // The dialog library gets the application before any screen that uses its dialogs is
        // opened.
        code.solution.widget.dialog.FlyDialogConfig.application = RuntimeEnvironment.getApplication()
        val profile = UserManager.ensureMainUser().handleItemResponse().await()
        // setup drives the activity to resumed, but the info list fills afterwards, so the test
        // polls for its five rows.
        val activity = Robolectric.buildActivity(UserEditActivity::class.java, UserEditActivity.buildIntent(
            RuntimeEnvironment.getApplication(), profile.id, KernelUserApi.UserProperty.Name, KernelUserApi.UserProperty.Gender
        )).setup().get()
        KernelTestSupport.waitFor { activity.findViewById<ViewGroup>(R.id.info_list).childCount == 5 }
        val rows = activity.findViewById<ViewGroup>(R.id.info_list)
        // Save sits on the bar, which names the screen.
        ShadowLooper.idleMainLooper()
        assertEquals("编辑资料", activity.supportActionBar!!.title)
        assertTrue(activity.findViewById<View>(R.id.menu_save).isShown)

        // Nickname through the text editor, sex through its choice dialog, birthday through the date picker.
        rows.getChildAt(0).performClick()
        // peek leaves the started intent queued. receiveResult then returns the nickname as if
        // TextEditActivity had finished with RESULT_OK.
        val edit = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals(TextEditActivity::class.java.name, edit.intent.component!!.className)
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, Intent().putExtra(TextEditActivity.RESULT_KEY_TEXT, "小明"))
        rows.getChildAt(1).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the second choice, which the server later stores as sex 1.
        shadowOf(dialog.listView).performItemClick(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        rows.getChildAt(2).performClick()
        val date = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the year wheel is set, and only the year is checked afterwards.
        date.findViewById<View>(BaseR.id.year_wrapper)!!.findViewById<NumberPickerView>(BaseR.id.picker).value = 1990
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles so the dialog callbacks have updated the screen before save is pressed.
        ShadowLooper.idleMainLooper()
        shadowOf(activity).clickMenuItem(R.id.menu_save)
        KernelTestSupport.waitFor { activity.isFinishing }
        // The account update lands after the activity finishes, so the nickname on the server is
        // polled for.
        KernelTestSupport.waitFor { server.account()["nickname"].asString == "小明" }
        assertEquals(1, server.account()["sex"].asInt)
        // birthday is stored in milliseconds; loading it into a default Calendar gives the year to
        // compare.
        val birthday = Calendar.getInstance().apply { timeInMillis = server.account()["birthday"].asLong }
        assertEquals(1990, birthday[Calendar.YEAR])
        assertEquals("小明", UserManager.getSync(profile.id)!!.name)

        // Deregistering, once confirmed, signs out.
        val again = Robolectric.buildActivity(UserEditActivity::class.java, UserEditActivity.buildIntent(
            RuntimeEnvironment.getApplication(), profile.id)).setup().get()
        KernelTestSupport.waitFor { again.findViewById<ViewGroup>(R.id.info_list).childCount == 5 }
        again.findViewById<View>(R.id.deregister).performClick()
        // Deregister starts an activity instead of showing a dialog. The test builds that activity
        // from the intent's class name so it can press the activity's OK button.
        val confirm = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val fly = Robolectric.buildActivity(Class.forName(confirm.component!!.className) as Class<Activity>, confirm).setup().get()
        fly.findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()
        KernelTestSupport.waitFor { !Auth.isLogin(RuntimeEnvironment.getApplication() as code.solution.base.CustomContext) }
        assertEquals("", server.account()["nickname"].asString)
    }

    @Test
    fun renameEquipment() {
        KernelTestSupport.phoneSignIn()
        val equip = EquipPresenter[3].bindEquip(Equip().apply { name = "体脂秤"; sn = "SN-9" }).await()
        val activity = Robolectric.buildActivity(EquipAliasEditActivity::class.java,
            EquipAliasEditActivity.bindIntent(RuntimeEnvironment.getApplication(), equip)).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_input)

        // An empty name is refused and nothing is sent.
        input.setText("  ")
        shadowOf(activity).clickMenuItem(R.id.menu_save)
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        assertEquals("", server.equips()[0].asJsonObject["alias"].asString)

        input.setText("卧室秤")
        shadowOf(activity).clickMenuItem(R.id.menu_save)
        KernelTestSupport.waitFor { activity.isFinishing }
        assertEquals("卧室秤", server.equips()[0].asJsonObject["alias"].asString)
        assertEquals("卧室秤", EquipManager.getSync(equip.id)!!.alias)
        // The saved Equip also comes back in the result intent under the key equip.
        assertEquals("卧室秤", (shadowOf(activity).resultIntent.getSerializableExtra("equip") as Equip).alias)
    }
}
