/*
 * Runs the verify component end to end under Robolectric: each test asks it to verify for one
 * lock, turns password or fingerprint verification on through the settings screens, then checks
 * the stored settings and the event the verify callback gets. No screen starts by itself: open
 * takes the intent a screen started for result and builds that activity, and the test later hands
 * the result back with receiveResult. The steps must therefore follow the order in which screens
 * launch. The settings store, read through conf, carries enabled flags and fail counts from step
 * to step.
 */
package com.netease.intelligent.verify

import android.Manifest
import android.app.KeyguardManager
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import code.solution.widget.dialog.FlyDialogConfig
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.components.verify.VerifyComponent
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.kernel.store.verify.SettingVerifyService
import com.netease.intelligent.verify.common.base.BaseVerifyActivity
import com.netease.intelligent.verify.common.utils.VerifyUtil
import com.netease.intelligent.verify.common.widget.InputAuthView
import com.netease.intelligent.verify.modules.setting.VerifySettingActivity
import com.netease.intelligent.verify.modules.setting.fingerprint.VerifyOpenFingerprintActivity
import com.netease.intelligent.verify.modules.setting.password.VerifyOpenPwdActivity
import com.netease.intelligent.verify.modules.verify.FingerprintVerifyActivity
import com.netease.intelligent.verify.modules.verify.FingerprintVerifyEntryActivity
import com.netease.intelligent.verify.modules.verify.PwdVerifyActivity
import com.netease.intelligent.verify.modules.verify.VerifyEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import java.time.Duration

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class VerifyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lock = "lock-1"
    private lateinit var caller: RestoreFactoryActivity
    private lateinit var api: VerifyApi

    @Before
    fun setUp() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        FlyDialogConfig.application = app
        // A component left installed by an earlier test is removed first, so each test works with
        // a freshly installed one.
        if (Hub.isInstalled(VerifyComponent::class)) Hub.uninstall(VerifyComponent::class)
        Hub.install(VerifyComponent::class)
        api = Hub.api(VerifyApi::class)
        // The calling screen: verify and showSetting start their screens for result from it, and
        // results go back to it through receiveResult.
        caller = Robolectric.buildActivity(RestoreFactoryActivity::class.java).setup().get()
    }

    /**
     * Takes the last stored entry of the given type, and last throws if there is none; the tests
     * read type 1 after setting the password and type 0 after the fingerprint.
     */
    private fun conf(type: Int): SettingVerifyConf = SettingVerifyService.getSync(null).last { it.type == type }

    /** Opens the screen the caller asked for and waits until it has read the settings. */
    private fun <T : BaseVerifyActivity> open(type: Class<T>, from: android.app.Activity = caller): Pair<T, Intent> {
        KernelTestSupport.waitFor { shadowOf(from).peekNextStartedActivityForResult() != null }
        // Taking the intent also removes it from the started list, so the next open waits for a
        // new start.
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        // Reading pwdConf throws until the screen has loaded it; runCatching turns that into
        // false, so the wait ends once it can be read.
        KernelTestSupport.waitFor { runCatching { screen.pwdConf }.isSuccess }
        return screen to intent
    }

    private fun type(screen: android.app.Activity, digits: String, wait: Long) {
        screen.findViewById<InputAuthView>(R.id.verify_activity_input_auth_view).setText(digits)
        // Moves the main looper's clock on by wait milliseconds, running tasks posted with delays
        // up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
        KernelTestSupport.waitFor { true }
    }

    private fun verify(): () -> VerifyApi.VerifyEvent? {
        var event: VerifyApi.VerifyEvent? = null
        api.verify(caller, VerifyEntry.LOCK_PRODUCT_ID, lock, mapOf(BaseVerifyActivity.VERIFY_TITLE to "开门")) { event = it }
        // The lambda reads the captured var on each call, so it gives null until the callback
        // fires and then the event it got.
        return { event }
    }

    @Test
    fun passwordSetInSettingsIsAskedForAndFiveWrongOnesOfferLogout() {
        val first = verify()
        KernelTestSupport.waitFor { first() != null }
        assertEquals(app.getString(R.string.verify_not_open), first()!!.result)

        // Settings: the password switch opens the password screen; the same six digits twice set it.
        api.showSetting(caller, lock) {}
        val (settings, settingsRequest) = open(VerifySettingActivity::class.java)
        settings.findViewById<Switch>(R.id.verify_pwd_switch).performClick()
        val (setPwd, _) = open(VerifyOpenPwdActivity::class.java, settings)
        type(setPwd, "123456", 0)
        // The second, matching entry is followed by 1600 ms of looper time before the screen is
        // expected to finish.
        type(setPwd, "123456", 1600)
        KernelTestSupport.waitFor { setPwd.isFinishing }
        assertTrue(conf(1).isEnabled)
        // Only the salted SHA-2 hash of the digits is stored, so the test compares against the
        // same hash with the screen's salt.
        assertEquals(VerifyUtil.sha2EncryptSalt("123456", VerifyOpenPwdActivity.SALT), conf(1).value)

        // A cancelled result for the settings request, as if the user left settings, before the
        // next verify starts.
        shadowOf(caller).receiveResult(settingsRequest, android.app.Activity.RESULT_CANCELED, null)

        // Wrong passwords are counted; the fifth offers only to log in again.
        val second = verify()
        val (ask, request) = open(PwdVerifyActivity::class.java)
        for (i in 1..5) {
            // "00000$i" gives 000001 to 000005, five wrong entries; waiting for failNum to equal i
            // checks that each adds exactly one.
            type(ask, "00000$i", 3100)
            KernelTestSupport.waitFor { conf(1).failNum == i }
        }
        var last: Intent? = null
        // Drains the app's started activities; the elvis break stops before null is assigned, so
        // last keeps the most recently started intent, the dialog checked next.
        while (true) last = shadowOf(app).nextStartedActivity ?: break
        val dialog = Robolectric.buildActivity(FlyPlainDialogActivity::class.java, last).setup().get()
        assertEquals(app.getString(R.string.verify_activity_pwd_error_many_times),
            dialog.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_content).text.toString())

        // The right one passes and clears the count.
        type(ask, "123456", 3100)
        KernelTestSupport.waitFor { ask.isFinishing }
        KernelTestSupport.waitFor { conf(1).failNum == 0 }
        // The verify screen's result code is passed on to the caller, after which the callback's
        // event holds the success text.
        shadowOf(caller).receiveResult(request, shadowOf(ask).resultCode, null)
        assertEquals(app.getString(R.string.verify_activity_pwd_success), second()!!.result)
    }

    @Test
    fun fingerprintSwitchesOnWithAnEnrolledFinger() {
        val first = verify()
        KernelTestSupport.waitFor { first() != null }
        // Permission, detected hardware, one enrolled finger and a secure keyguard are all set up
        // before the switch is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)

        api.showSetting(caller, lock) {}
        val (settings, settingsRequest) = open(VerifySettingActivity::class.java)
        settings.findViewById<Switch>(R.id.verify_fingerprint_switch).performClick()
        val (finger, _) = open(VerifyOpenFingerprintActivity::class.java, settings)
        // The shadow reports success to the authentication the open screen has started.
        fingerprints.authenticationSucceeds()
        KernelTestSupport.waitFor { finger.isFinishing }
        assertTrue(conf(0).isEnabled)

        // Verifying now asks for the finger: a miss is counted and hinted, then a match passes.
        shadowOf(caller).receiveResult(settingsRequest, android.app.Activity.RESULT_CANCELED, null)
        val second = verify()
        val (entry, request) = open(FingerprintVerifyEntryActivity::class.java)
        // Verifying by fingerprint goes through an entry screen, which itself starts the prompt
        // screen for result.
        val (prompt, promptRequest) = open(FingerprintVerifyActivity::class.java, entry)
        fingerprints.authenticationFails()
        KernelTestSupport.waitFor { conf(0).failNum == 1 }
        assertEquals(app.getString(R.string.verify_activity_fingerprint_less_3times),
            prompt.findViewById<TextView>(R.id.fingerprint_validating).text.toString())
        fingerprints.authenticationSucceeds()
        KernelTestSupport.waitFor { prompt.isFinishing }
        assertEquals(0, conf(0).failNum)
        // Results go back one level at a time: the prompt's to the entry, which then finishes, and
        // the entry's to the caller, whose event shows the same success text as a password pass.
        shadowOf(entry).receiveResult(promptRequest, shadowOf(prompt).resultCode, null)
        assertTrue(entry.isFinishing)
        shadowOf(caller).receiveResult(request, shadowOf(entry).resultCode, null)
        assertEquals(app.getString(R.string.verify_activity_pwd_success), second()!!.result)
    }
}
