/*
 * Runs the phone-number and SMS-captcha login screen, which is also the entry point to mail and
 * WeChat login. Every entry is gated by the agreement checkbox. Each button stores its path in
 * loginType before it starts. The fragment is registered on the default EventBus from onCreate to
 * onDestroy, so onLoginSuccess receives AuthEvent and uses loginType to decide which account
 * RememberLastLoginUtil records. On the next creation, the stored account type either shows a
 * last-login banner or pre-fills the phone field.
 */
package com.netease.intelligent.kernel.login

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.EditTextRightClearHelper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.CheckBox
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.auth.AuthEvent
import com.netease.intelligent.kernel.auth.user.UserInfo
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.config.WebConfig

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.sufficientlysecure.htmltextview.LocalLinkMovementMethod

/**
 * Phone login fragment
 *
 */
class PhoneLoginFragment : BasePhoneFragment() {

    /**
     * Assigned only in onCreateView. checkAgreement and setCheck read it, so calling either before
     * the view is created throws UninitializedPropertyAccessException.
     */
    private lateinit var agreementCB: CheckBox
    private val sp: SharedPrefsManager by lazy { SharedPrefsManager.getInstance(this) }

    private lateinit var phoneEditText: AppCompatEditText

    /**
     * Holds -1 (initial or mail), 1 (WeChat) or 3 (phone). It is declared nullable, but the shown
     * code only ever assigns those integers.
     */
    private var loginType: Int? = -1

    private lateinit var validateText: AppCompatEditText
    /**
     * Each access runs findViewById on view!!. Reading this or captchaInput while the fragment has
     * no view throws a NullPointerException.
     */
    override val captchaView: Button
        get() = view!!.findViewById(R.id.phone_login_get_captcha)

    /**
     * This has the same id as validateText, so both names refer to one EditText.
     */
    override val captchaInput: AppCompatEditText
        get() = view!!.findViewById(R.id.phone_login_captcha_input)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration covers the fragment lifetime rather than the view lifetime. It is undone
        // only in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView =
            inflater.inflate(R.layout.kernel_phone_login_fragment, container, false)
        contentView.findViewById<LinearLayout>(R.id.phone_login_mail).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Mail login opens only once the agreement is checked. loginType -1 means
                // onLoginSuccess remembers nothing for it.
                if (checkAgreement()) {
                    loginType = -1
                    LoginEntry.showMailLogin()
                }
            }
        })

        contentView.findViewById<LinearLayout>(R.id.phone_login_wx).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkAgreement()) {
                    loginType = 1
                    // activity!! assumes the fragment is attached when the click arrives.
                    LoginEntry.showWeixinLogin(activity!!)
                }
            }
        })
        // This is assigned before the listeners below can fire and before the last-login branch 3
        // writes into it.
        phoneEditText = contentView.findViewById(R.id.phone_login_phone_input)
        contentView.findViewById<Button>(R.id.phone_login_get_captcha)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // Sends the prefix-formatted phone from getPhone. The base class receives
                    // phoneEditText for error display.
                    getSmsCode(getPhone(), phoneEditText)
                }
            })

        contentView.findViewById<Button>(R.id.phone_login_confirm)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val phone = getPhone().trim()
                    val captcha = captchaInput.text.toString().trim()
                    // The && chain short-circuits. Phone errors are reported first, then captcha
                    // errors, and the agreement hint appears only when both inputs pass.
                    if (validatePhone(phone, phoneEditText) && validateCaptcha(
                            captcha,
                            captchaInput
                        ) && checkAgreement()
                    ) {
                        UIUtils.hideSoftInput(activity!!, phoneEditText)
                        UIUtils.hideSoftInput(activity!!, captchaInput)
                        // The mask stays up until something else hides it. getBaseActivity()!!
                        // throws if the host is not a base activity.
                        getBaseActivity()!!.showLoadingMask(getString(R.string.login_base_loading))
                        loginType = 3
                        login(phone, captcha)
                    }
                }
            })
        // Links are added only where the service and privacy strings appear inside the full
        // agreement text. indexOf marks only the first occurrence, and a missing substring (-1)
        // leaves plain text.
        val agreement = getString(R.string.login_agreement)
        val agreementSpannable = SpannableString(agreement)

        val agreementStr = getString(R.string.login_agreement_service)
        val agreementIndex = agreement.indexOf(agreementStr)
        if (agreementIndex >= 0) {
            agreementSpannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    activity?.let {
                        Hub.api(HybridApi::class)
                            .showSimpleWeb(it, WebConfig.URL_AGREEMENT_SERVICE)
                    }
                }

                // super is not called, so ClickableSpan's default link colour and underline are
                // not applied. Only the brand colour is set, and only while a context exists.
                override fun updateDrawState(ds: TextPaint) {
                    context?.let {
                        ds.color = ContextCompat.getColor(it, R.color.brand_blue)
                    }
                }
            }, agreementIndex, agreementIndex + agreementStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        val privacyStr = getString(R.string.login_agreement_privacy)
        val privacyIndex = agreement.indexOf(privacyStr)
        if (privacyIndex >= 0) {
            agreementSpannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    activity?.let {
                        Hub.api(HybridApi::class)
                            .showSimpleWeb(it, WebConfig.URL_AGREEMENT_PRIVACY)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    context?.let {
                        ds.color = ContextCompat.getColor(it, R.color.brand_blue)
                    }
                }
            }, privacyIndex, privacyIndex + privacyStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        agreementCB = contentView.findViewById(R.id.cb_agreement)
        agreementCB.text = agreementSpannable
        // Without a link movement method, the ClickableSpans on the checkbox label would never
        // receive clicks.
        agreementCB.movementMethod = LocalLinkMovementMethod.getInstance()

        validateText = contentView.findViewById(R.id.phone_login_captcha_input)

        // Type 1 shows the WeChat banner and type 2 shows the mail banner. Type 3 pre-fills the
        // phone, focuses the captcha field and opens the keyboard. Any other value leaves the
        // default layout.
        when (RememberLastLoginUtil.lastLoginAccountType(this)) {
            1 -> {
                val wxAccount = RememberLastLoginUtil.showLastLoginAccount(this)
                contentView.findViewById<ConstraintLayout>(R.id.login_last_login_wx).apply {
                    visibility = View.VISIBLE
                    findViewById<TextView>(R.id.login_account_desc_wx).text =
                        String.format(getString(R.string.login_last_login), wxAccount)
                }
            }
            2 -> {
                val mailAccount = RememberLastLoginUtil.showLastLoginAccount(this)
                contentView.findViewById<ConstraintLayout>(R.id.login_last_login).apply {
                    visibility = View.VISIBLE
                    findViewById<TextView>(R.id.login_account_desc).text =
                        String.format(getString(R.string.login_last_login), mailAccount)
                }
            }
            3 -> {
                // This value was written by onLoginSuccess case 3, so it is the getPhone() form,
                // including any dash inserted there.
                val phone = RememberLastLoginUtil.lastLoginAccount(this, 3)
                phoneEditText.setText(phone)
                validateText.requestFocus()
                activity?.let { UIUtils.showSoftInput(it, validateText) }
            }
        }
        // A tap on the right drawable clears the captcha. The left-drawable callback and the
        // TextWatcher are deliberately empty.
        EditTextRightClearHelper(validateText, object : EditTextRightClearHelper.OnDrawableListener {
            override fun onRightDrawableClick(v: View, right: Drawable?) {
                validateText.setText("")
            }

            override fun onLeftDrawableClick(v: View, left: Drawable?) {
            }
        },
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        return contentView
    }

    /**
     * Lets a host preset the agreement state. It must run after onCreateView because agreementCB
     * is lateinit.
     */
    fun setCheck(check:Boolean) {
        agreementCB.isChecked = check
    }


    /**
     * 登录成功后记住本次登录的账号
     *
     * @param event 登录事件
     */
    @Subscribe
    fun onLoginSuccess(event: AuthEvent) {
        // loginType is set by the WeChat (1), confirm (3) and mail (-1) clicks, and it keeps its
        // last value. So mail login or the initial -1 remembers nothing here.
        when (loginType) {
            1 -> {
                val accountDesc = Auth.user.accountDesc
                if (!accountDesc.isNullOrEmpty()) {
                    // Waits 2 seconds on a new thread, then reads Auth.user again instead of
                    // reusing accountDesc from above. What gets stored is the value at that
                    // moment, and the filter drops it if it is empty by then. Errors go to L.exception.
                    Flowable.timer(
                        2,
                        TimeUnit.SECONDS,
                        Schedulers.newThread()
                    ).flatMap { Flowable.just(Auth.user) }
                        .filter { !it.accountDesc.isNullOrEmpty() }
                        .subscribe(
                            Consumer<UserInfo> { userInfo ->
                                RememberLastLoginUtil.remember(this, 1, userInfo.accountDesc!!)
                            },
                            Consumer(L::exception)
                        )
                }

            }
            3 -> {
                // The phone is re-read from the field when the event arrives, not when confirm was
                // pressed. An edit made in between is what gets stored.
                val phone = getPhone().trim()
                RememberLastLoginUtil.remember(
                    this,
                    3,
                    phone
                )
            }
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate. Without it, EventBus would keep a
        // reference to the destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns false without any hint when the fragment has no context. When unchecked, it shows
     * the hint as an in-activity alert mask if notifications are enabled, or otherwise as a
     * FlyDialog, and then blocks the action.
     */
    private fun checkAgreement(): Boolean {
        val context = context ?: return false
        if (!agreementCB.isChecked) {
            if (PermissionUtil.isNotificationEnabled(context)) {
                getBaseActivity()?.showAlertMask(R.string.login_agreement_hint)
            } else {
                FlyDialog.build(context)
                    .setTitle(R.string.login_agreement_hint)
                    .setPositiveButton(R.string.i_see)
                    .show()
            }
            return false
        }
        return true
    }

    /**
     * Inserts a dash after a leading "82" or "852" on the raw, untrimmed text. For example,
     * "8213800" becomes "82-13800" and "85212345" becomes "852-12345". "82" is tested first, but a
     * "852" input does not start with "82", so the order does not matter. Any other input is
     * returned unchanged.
     */
    private fun getPhone(): String {
        var phone = phoneEditText.text.toString()
        if (phone.startsWith("82")) {
            val temp = phone.substring(2)
            phone = "82-$temp"
        } else if (phone.startsWith("852")) {
            val temp = phone.substring(3)
            phone = "852-$temp"
        }
        return phone
    }

    /**
     * These three visibility hooks from the base class have no behaviour on this screen.
     */
    override fun onFirstVisible() {

    }

    override fun onHidden() {

    }

    override fun onVisibleFromCache() {

    }

    companion object {
        private const val ARG_PARAM_SHOW_TOOLBAR = "show_toolbar"

        @JvmOverloads
        fun newInstance(showToolbar: Boolean = false): PhoneLoginFragment {
            return PhoneLoginFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_PARAM_SHOW_TOOLBAR, showToolbar)
                }
            }
        }
    }
}
