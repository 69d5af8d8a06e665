/*
 * Runs the launch screen, which either asks for consent to the service, privacy and SDK agreements
 * or, once consent is stored, waits and routes to home or login. The consent dialog has clickable
 * links to each agreement page. Accepting stores the HAS_SHOW_PROTOCOL flag, publishes consent
 * through PrivacyLiveData and routes after a shorter delay, while declining closes every activity.
 * Delayed routing is posted on launchHandler, whose pending callbacks onDestroy clears so that a
 * closed screen does not navigate. showProtocolDialog fills contentSpan before calling setSpan.
 */
package com.netease.intelligent.host.modules.launch

import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.PrivacyLiveData
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.config.WebConfig
import com.umeng.analytics.MobclickAgent

class LaunchActivity : BaseActivity() {
    /**
     * Delay in milliseconds before routing on later launches; the agree path waits 1000 less,
     * which is 2000.
     */
    val WAIT_TIME = 3000L
    private val sp by lazy { SharedPrefsManager.getInstance(this) }
    private val contentText: String by lazy { getString(R.string.login_protocol_content) }
    /**
     * Assigned only in showProtocolDialog before any setSpan call, so it is never read on the
     * routing-only path.
     */
    private lateinit var contentSpan: SpannableString
    private val launchHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_launch)

        // Until the agree button stores this flag as true, each launch shows the consent dialog
        // instead of routing.
        if (!sp.getBooleanFiled("HAS_SHOW_PROTOCOL")) {
            showProtocolDialog()
        } else {
            launchHandler.postDelayed({
                // Logged-in users go home and are reported to analytics by nickname and pid, and
                // others get the login screen. Either way this screen then finishes.
                if (Hub.api(KernelApi::class).isLogin(this)) {
                    HostEntry.showHome();
                    MobclickAgent.onProfileSignIn(Auth.user.nickname, "${Auth.user.pid}")
                } else {
                    Hub.api(KernelApi::class).showLogin(this)
                }
                finish()
            }, WAIT_TIME)
        }
    }

    override fun onDestroy() {
        // Dropping queued callbacks keeps a delayed route from opening home or login after the
        // screen is gone.
        launchHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showProtocolDialog() {
        contentSpan = SpannableString(contentText)
        // Each call links one phrase inside the content text to its agreement page.
        setSpan(getString(R.string.login_protocol_service), WebConfig.URL_AGREEMENT_SERVICE)
        setSpan(getString(R.string.login_protocol_privacy), WebConfig.URL_AGREEMENT_PRIVACY)
        setSpan(getString(R.string.login_protocol_sdk), WebConfig.URL_AGREEMENT_SDK)

        FlyDialog.build(this)
            .setTitle(R.string.login_protocol_title)
            .setMessage(0, contentSpan, 1)
            .setPositiveButton(
                R.string.agree,
                colorInt = ContextCompat.getColor(this, R.color.blue_700B_303AB2)
            ) {
                sp.setBoolean("HAS_SHOW_PROTOCOL", true)
                // Publishes consent to whatever observes PrivacyLiveData.
                PrivacyLiveData.setValue(true)
                launchHandler.postDelayed({
                    if (Hub.api(KernelApi::class).isLogin(this)) {
                        HostEntry.showHome();
                        MobclickAgent.onProfileSignIn(Auth.user.nickname, "${Auth.user.pid}")
                    } else {
                        Hub.api(KernelApi::class).showLogin(this)
                    }
                    finish()
                }, WAIT_TIME - 1000)

            }
            .setNegativeButton(
                R.string.login_protocol_disagree
            ) {
                // A fresh Handler is used rather than launchHandler, so onDestroy's cleanup does
                // not cancel this exit.
                Handler().postDelayed({
                    BaseApplication.finishAllActivities()
                }, 500)
            }
            .show()
    }

    private fun setSpan(targetText: String, url: String) {
        // Only the first occurrence is linked, and a phrase missing from contentText (index -1)
        // gets no span. For example, a 4-character phrase at index 10 spans from 10 up to 14,
        // exclusive.
        val index = contentText.indexOf(targetText)
        if (index >= 0) {
            val length = targetText.length
            contentSpan.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Hub.api(HybridApi::class).showSimpleWeb(this@LaunchActivity, url)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Overrides without calling super, so only the color is set and the default
                    // link styling is not applied.
                    ds.color = ContextCompat.getColor(this@LaunchActivity, R.color.brand_blue)
                }
            }, index, index + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}
