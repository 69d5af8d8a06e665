/*
 * Hosts the phone login fragment and, on a successful AuthEvent, opens the URL passed in
 * FORWARD_URL and then closes. It listens on EventBus from onCreate until onDestroy, in the same
 * way as the mail login screen. It can also build an agreement dialog whose message turns three
 * phrases into clickable links. Each link opens a web page through HybridApi. Agreeing stores a
 * flag in shared prefs, and declining closes the screen.
 */
package com.netease.intelligent.kernel.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.AuthEvent
import com.netease.intelligent.kernel.config.WebConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @description 手机号登录
 */
class PhoneLoginActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key that LoginEntry.showLogin writes and onCreate reads back.
         */
        const val FORWARD_URL = "forward_url"
    }

    private val sp by lazy { SharedPrefsManager.getInstance(this) }

    /**
     * Created lazily, so each activity instance uses one fragment object.
     */
    private val phoneFragment by lazy {
        PhoneLoginFragment.newInstance()
    }

    private val contentText by lazy {
        getString(R.string.login_protocol_content)
    }

    private lateinit var contentSpan: SpannableString

    private var forwardUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kernel_activity_phone_login)

        // Without extras, forwardUrl stays null and that null is what Entry.go receives.
        intent.extras?.let {
            forwardUrl = it.getString(FORWARD_URL)
        }
        title = ""
        supportFragmentManager.beginTransaction()
            .replace(R.id.phone_login_container, phoneFragment)
            .commitAllowingStateLoss()
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onAuth(event: AuthEvent) {
        if (event.login) {
            // The target URL is opened before finish, so that screen follows the login.
            Entry.go(forwardUrl)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    private fun showProtocolDialog() {
        // The SpannableString is rebuilt on each call so spans do not pile up. It has to be
        // assigned before setSpan runs, because setSpan reads the lateinit field and would throw
        // if it were still unset.
        contentSpan = SpannableString(contentText)
        setSpan(
            getString(R.string.login_protocol_service),
            WebConfig.URL_AGREEMENT_SERVICE
        )
        setSpan(
            getString(R.string.login_protocol_privacy),
            WebConfig.URL_AGREEMENT_PRIVACY
        )
        setSpan(
            getString(R.string.login_protocol_sdk),
            WebConfig.URL_AGREEMENT_SDK
        )
        FlyDialog.build(this)
            .setTitle(R.string.login_protocol_title)
            .setMessage(message = contentSpan, alertContentAlign = 1)
            .setPositiveButton(
                R.string.agree,
                colorInt = ContextCompat.getColor(
                    this,
                    R.color.blue_700B_303AB2
                )
            ) {
                // Records agreement under the key HAS_SHOW_PROTOCOL.
                sp.setBoolean("HAS_SHOW_PROTOCOL", true)
            }
            .setNegativeButton(R.string.login_protocol_disagree) {
                // Declining closes the login screen.
                finish()
            }
            .show()
    }

    private fun setSpan(targetText: String, url: String) {
        // indexOf finds only the first occurrence, and a missing phrase (-1) adds no span. For
        // example, a phrase of length 4 found at index 10 gets a span over 10 to 14, with the end
        // excluded.
        val index = contentText.indexOf(targetText)
        if (index >= 0) {
            val end = index + targetText.length
            contentSpan.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The URL is captured per span, so each phrase opens its own page.
                        Hub.api(HybridApi::class).showSimpleWeb(this@PhoneLoginActivity, url)
                    }

                    // Sets the link color to brand_blue, and because super is not called,
                    // ClickableSpan's default underline is not applied.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color =
                            ContextCompat.getColor(this@PhoneLoginActivity, R.color.brand_blue)
                    }
                }, index, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}
