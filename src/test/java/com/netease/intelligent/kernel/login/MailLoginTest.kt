/*
 * Covers mail sign-in, sign-out and the server's not-logged-in answer on one MailLoginActivity.
 * Two accounts are added to URSdk. A gmail address and a wrong password must both leave Auth
 * signed out, and only the 126 address with the right password signs in and posts an AuthEvent.
 * Logout through the Hub's KernelApi must clear USER_INFO and the EquipManager store and post a
 * second event. Last, getAccountInfo fails with NotLoginException and opens a dialog whose OK
 * leads to PhoneLoginActivity. onAuth collects the events between registration and stop.
 */
package com.netease.intelligent.kernel.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import code.solution.base.CustomContext
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.model.NotLoginException
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.auth.AuthEvent
import com.netease.intelligent.kernel.presenter.AccountPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.loginapi.URSdk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AppServer

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class MailLoginTest {
    /**
     * Runs once per test instance, so the test starts signed out.
     */
    private val server: AppServer = KernelTestSupport.start()
    /**
     * The login flag of each AuthEvent, in the order received.
     */
    private val events = ArrayList<Boolean>()

    @Subscribe
    fun onAuth(event: AuthEvent) {
        events.add(event.login)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun mailLoginLogoutAndNotLoggedIn() {
        val app = RuntimeEnvironment.getApplication() as IntelligentApplication
        EventBus.getDefault().register(this)
        URSdk.addMailAccount("home@126.com", "secret1")
        // The gmail account exists with the right password, so its rejection below depends on the
        // domain alone, not on the credentials.
        URSdk.addMailAccount("home@gmail.com", "secret1")
        LoginEntry.showMailLogin()
        val activity = KernelTestSupport.launched(MailLoginActivity::class.java)
        val mail = activity.findViewById<EditText>(R.id.mail_login_email_input)
        val pwd = activity.findViewById<EditText>(R.id.mail_login_pwd_input)
        val confirm = activity.findViewById<View>(R.id.mail_login_confirm)

        // Only the accepted mail domains are sent, and only with the right password.
        mail.setText("home@gmail.com")
        pwd.setText("secret1")
        confirm.performClick()
        mail.setText("home@126.com")
        pwd.setText("wrong")
        confirm.performClick()
        // Lets any replies to both attempts run before asserting that neither signed in.
        ShadowLooper.idleMainLooper()
        assertFalse(Auth.isLogin(app))
        pwd.setText("secret1")
        confirm.performClick()
        // the login event follows the stored login
        KernelTestSupport.waitFor { Auth.isLogin(app) && events.isNotEmpty() }
        assertEquals(listOf(true), events)

        // Logout clears the store and the saved account, and says so.
        EquipManager.addSync(Equip())
        Hub.api(KernelApi::class).logout(app).blockingFirst()
        assertFalse(Auth.isLogin(app))
        assertFalse(SharedPrefsManager.getInstance(app as CustomContext).contains("USER_INFO"))
        assertTrue(EquipManager.getSync().isEmpty())
        // The logout event may arrive after blockingFirst returns, so the test waits for it.
        KernelTestSupport.waitFor { events.size == 2 }
        assertEquals(listOf(true, false), events)

        // The server's not-logged-in answer asks to sign in again and opens the login screen
        // (the host's config gives dialogs the application).
        code.solution.widget.dialog.FlyDialogConfig.application = app
        // The test is signed out now, so the server answers not-logged-in. awaitDone blocks for up
        // to 10 s.
        val error = AccountPresenter.getAccountInfo().test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
        error.assertError(NotLoginException::class.java)
        val dialogIntent = shadowOf(app).nextStartedActivity
        // The dialog's class is not fixed in the test; it is loaded from the started intent's
        // component name.
        @Suppress("UNCHECKED_CAST")
        val dialog = Robolectric.buildActivity(Class.forName(dialogIntent.component!!.className) as Class<Activity>, dialogIntent)
            .setup().get()
        dialog.findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()
        // The OK click leads to the phone login screen; the wait ends when its start is queued.
        KernelTestSupport.waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == PhoneLoginActivity::class.java.name }
    }
}
