/*
 * Drives phone sign-in with an SMS code through the login screen that KernelApi.showLogin opens,
 * against the AppServer brought up by KernelTestSupport.start. The phone number is entered, a code
 * is requested and read back from URSdk, and confirm is then pressed three times: without the
 * agreement ticked, with a wrong code, and with the right code. Only the last attempt may sign in.
 * When it does, the activity finishes, Auth.user gets the server account's pid, and an activity is
 * started for the forward URI passed to showLogin.
 */
package com.netease.intelligent.kernel.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.widget.CheckBox
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.Auth
import com.netease.loginapi.URSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AppServer

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class PhoneLoginTest {
    /**
     * JUnit 4 creates a new instance of the class for each test method, so start runs once for
     * every test.
     */
    private val server: AppServer = KernelTestSupport.start()

    @Test
    fun phoneLoginWithSmsCode() {
        val app = RuntimeEnvironment.getApplication()
        SharedPrefsManager.getInstance(app as code.solution.base.CustomContext).setBoolean("HAS_SHOW_PROTOCOL", true)
        // Something on the device opens the forward URL.
        val forward = Uri.parse("demo://after-login")
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, forward),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "demo"; name = "demo.Viewer" } })
        Hub.api(KernelApi::class).showLogin(app, forward.toString())
        // launched returns the activity that showLogin started; the looper is idled so its
        // start-up work runs before any view is touched.
        val activity = KernelTestSupport.launched(PhoneLoginActivity::class.java)
        ShadowLooper.idleMainLooper()
        val phone = "13912345678"
        activity.findViewById<EditText>(R.id.phone_login_phone_input).setText(phone)
        activity.findViewById<View>(R.id.phone_login_get_captcha).performClick()
        val code = URSdk.smsCodeFor(phone)
        val captcha = activity.findViewById<EditText>(R.id.phone_login_captcha_input)
        val confirm = activity.findViewById<View>(R.id.phone_login_confirm)

        // Without the agreement ticked nothing is sent.
        captcha.setText(code)
        confirm.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(code, URSdk.smsCodeFor(phone))
        assertFalse(Auth.isLogin(app))

        // A wrong code is refused by the sign-in service.
        activity.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        // Picks a value that can never equal the real code: 000000, or 111111 when the real code
        // happens to be 000000.
        captcha.setText("000000".takeIf { it != code } ?: "111111")
        confirm.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Auth.isLogin(app))

        captcha.setText(code)
        confirm.performClick()
        // Success is polled for rather than idled, because the activity starts finishing only once
        // sign-in completes.
        KernelTestSupport.waitFor { activity.isFinishing }
        assertTrue(Auth.isLogin(app))
        // The signed-in pid must match the server account, and the next started activity must
        // carry the forward URI, so the login result leads to that URL.
        assertEquals(server.account().get("pid").asLong, Auth.user.pid)
        assertEquals(forward, shadowOf(app).nextStartedActivity.data)
    }
}
