/*
 * Builds a login form that takes an account (an address in one of the DOMAINS, or a mobile number)
 * and a password, then submits them through Auth.mailLogin. While the user types, the account
 * field offers suggestions built from DOMAINS, and when it loses focus it may append the first
 * domain. login() checks the inputs in order, shows a loading mask around the request and uses the
 * response code to choose which field gets focus. The fragment is on EventBus from onCreate to
 * onDestroy, and every AuthEvent saves the current account under the same key 2 that is read back
 * to prefill the field on creation.
 */
package com.netease.intelligent.kernel.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import code.solution.base.BaseApplication
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.EditTextRightClearHelper
import com.netease.intelligent.base.util.MySubscriber
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.PasswordVisibleButton
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.auth.AuthEvent
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MailLoginFragment : BaseFragment() {

    companion object {
        /**
         * Order matters: DOMAINS[0] is the domain appended on focus loss, and the array order sets
         * the order of suggestions.
         */
        private val DOMAINS = arrayOf("163.com", "126.com", "yeah.net")

        fun newInstance(): MailLoginFragment {
            return MailLoginFragment()
        }
    }

    /**
     * Delegates.notNull throws if this is read before onCreateView assigns it.
     */
    private var mActivity: BaseActivity by Delegates.notNull()
    private var mView: View by Delegates.notNull()
    /**
     * The adapter uses this list as its data, so adapter.clear() and add() change this list.
     */
    private val mAutoCompleteDomain = ArrayList<String>()
    private var mAdapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast throws if the host activity is not a BaseActivity.
        mActivity = getActivity() as BaseActivity
        mView = inflater.inflate(R.layout.kernel_mail_login_fragment, container, false)
        mAdapter = ArrayAdapter(mActivity, R.layout.kernel_auto_complete_dropdown_item, mAutoCompleteDomain)
        val autoCompleteTextView = mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input)
        // Picking a suggestion moves focus to the password field. That runs the account field's
        // focus listener, which leaves the text unchanged if it already has "@" or passes the
        // mobile check.
        autoCompleteTextView.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input).requestFocus()
            }
        })
        (mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input)).setAdapter(mAdapter)
        mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).threshold = 1//设置输入一个字符 提示，默认为两个字符
        mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                /* 自动补全逻辑
                        输入手机号码联想域名
                        输入邮箱联想域名
                    */
                val input = s.toString().trim { it <= ' ' }
                // Splitting on "@" and then dropping trailing empty pieces handles the cases:
                // "abc" gives ["abc"], "abc@" gives ["abc"] so every domain is offered, "abc@1"
                // gives ["abc","1"], and "@" gives an empty array, which returns before the
                // adapter is touched.
                if (input == "") return
                val array = input.split("@".toRegex())
                val inputs = array.dropLastWhile { it.isEmpty() }.toTypedArray()
                if (inputs.isEmpty()) return
                val notCompleteDomain = inputs[0]
                var domainInput = ""
                // With several "@" signs, as in "a@b@c", the first piece is the name and the last
                // is the domain filter, so the result is "a" and "c".
                if (inputs.size > 1) {
                    domainInput = inputs[inputs.size - 1]
                }
                // Turning off per-change notification stops clear() and each add() from refreshing
                // the dropdown. The single notifyDataSetChanged at the end refreshes it once.
                mAdapter!!.setNotifyOnChange(false)
                mAdapter!!.clear()
                // A name that passes the mobile check is offered on its own as the first
                // suggestion, ahead of the domain forms.
                if (StringUtils.isMobile(notCompleteDomain, false)) {
                    mAdapter!!.add(notCompleteDomain)
                }
                for (domain in DOMAINS) {
                    // The filter is a substring match, so the text after "@" may match any part of
                    // a domain, not just its start.
                    if (domainInput == "" || domain.contains(domainInput)) {
                        mAdapter!!.add(notCompleteDomain+"@"+domain)
                    }
                }
                mAdapter!!.notifyDataSetChanged()
            }

        })
        (mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input)).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            /* 自动补全逻辑
                    失去焦点后，自动拼接域名
                */
            if (!hasFocus) {
                val input = mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).text.toString().trim { it <= ' ' }
                // The text is left unchanged when it is empty, already has "@", or passes the
                // mobile check with true. Otherwise "abc" becomes "abc@" plus DOMAINS[0].
                if (StringUtils.isMobile(input, true) ||
                        input == "" || input.contains("@")) {
                    return@OnFocusChangeListener
                }
                mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).setText(input+"@"+DOMAINS[0])
            }
        }
        UIUtils.hideSoftInput(mActivity, mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input))
        val pwdEditText = mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input)
        pwdEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Enter is taken only on ACTION_DOWN, so the key-up of the same press does not
                // start a second login.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
                    login()
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after login() starts.
                return false
            }
        })
        // Tapping the clear drawable empties the password field.
        EditTextRightClearHelper(pwdEditText, object : EditTextRightClearHelper.OnDrawableListener {
            override fun onDrawableClick() {
                pwdEditText.setText("")
            }
        }, object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // The wrapper layouts act as larger tap areas: each one focuses its field and opens the
        // keyboard.
        mView.findViewById<RelativeLayout>(R.id.mail_login_email_wrapper).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).requestFocus()
                UIUtils.showSoftInput(mActivity, mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input))
            }
        })
        mView.findViewById<RelativeLayout>(R.id.mail_login_pwd_wrapper).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input).requestFocus()
                UIUtils.showSoftInput(mActivity, mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input))
            }
        })
        mView.findViewById<Button>(R.id.mail_login_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                login()
            }
        })
        // Key 2 is the same key that onLoginSuccess saves under. setText here runs the suggestion
        // watcher, and focus then jumps to the password field so only the password is left to
        // type.
        val lastLoginInput = RememberLastLoginUtil.lastLoginAccount(this, 2)
        if (lastLoginInput != null && lastLoginInput.isNotEmpty()) {
            mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).setText(lastLoginInput)
            val pwdInput = mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input)
            pwdInput.requestFocus()
            UIUtils.showSoftInput(mActivity, pwdInput)
        }
        val pwdVisibleButton = mView.findViewById<View>(R.id.btn_password_visible) as PasswordVisibleButton
        pwdVisibleButton.setup(pwdEditText)
        // The password starts hidden.
        pwdVisibleButton.setIsVisible(false)
        mView.findViewById<View>(R.id.login_forget_pwd).setOnClickListener {
            val currentActivity = getBaseActivity()
            if (currentActivity != null) {
                // Passes a fixed address to Entry.go, and only when a base activity is available.
                Entry.go(currentActivity, "https://reg.163.com/getpasswd/RetakePassword.jsp?from=mail163")
            }
        }
        return mView
    }

    /**
     * Any AuthEvent posted while registered saves whatever the account field holds at that moment,
     * trimmed, which need not be the text that was submitted.
     */
    @Subscribe
    fun onLoginSuccess(event: AuthEvent) {
        // 记录输入的登录名
        RememberLastLoginUtil.remember(this, 2,
                mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).text.toString().trim { it <= ' ' })
    }

    internal fun login() {
        // trim with it <= ' ' removes spaces and control characters from both ends. The password
        // is also trimmed before it is sent.
        val input = mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).text.toString().trim { it <= ' ' }
        val pwdInput = mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input).text.toString().trim { it <= ' ' }

        // The checks run in a fixed order: account, then domain, then password. The first failure
        // focuses the field at fault, shows a hint and stops. A complete bare mobile number passes
        // the domain check even though it has no "@domain" ending.
        if (input == "") {
            mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).requestFocus()
            UIUtils.showToast(BaseApplication.getContext(), R.string.mail_login_email_hint)
            return
        }

        var matchDomain = false
        for (domain in DOMAINS) {
            // The suffix check is case-sensitive and needs the literal "@", so "a@" plus a domain
            // in upper case fails unless the input passes the mobile check.
            if (input.endsWith("@" + domain)) {
                matchDomain = true
                break
            }
        }
        if (!matchDomain && !StringUtils.isMobile(input, true)) {
            mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).requestFocus()
            UIUtils.showToast(BaseApplication.getContext(), R.string.mail_login_invalid_email)
            return
        }

        if (pwdInput == "") {
            mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input).requestFocus()
            UIUtils.showToast(BaseApplication.getContext(), R.string.mail_login_pwd_hint)
            return
        }

        // 隐藏键盘
        UIUtils.hideSoftInput(mActivity, mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input))
        UIUtils.hideSoftInput(mActivity, mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input))
        // The loading mask is shown here and hidden in both onNext and onError, so each path that
        // ends the request clears it.
        mActivity.showLoadingMask(getString(R.string.login_base_loading))
        // The Auth cache is cleared before every attempt, including attempts that later fail.
        Auth.clearCache(mActivity)
        Auth.mailLogin(mActivity, input, pwdInput).subscribe(object : MySubscriber<ResponseWrapper<out Any>>(this) {
            override fun onNext(responseWrapper: ResponseWrapper<out Any>?) {
                // When isValid is false the whole response is ignored, including hiding the mask.
                if (isValid) {
                    mActivity.hideLoadingMask()
                    if (!responseWrapper!!.isOk()) {
                        // Code 420 focuses the account field and 460 focuses the password field.
                        // Any other failure code changes no focus, but every failure shows
                        // errorMsg as a toast.
                        when (responseWrapper.code) {
                            420 -> mView.findViewById<AppCompatAutoCompleteTextView>(R.id.mail_login_email_input).requestFocus()
                            460 -> mView.findViewById<AppCompatEditText>(R.id.mail_login_pwd_input).requestFocus()
                            else -> {
                            }
                        }
                        UIUtils.showToast(BaseApplication.getContext(), responseWrapper.errorMsg)
                    }
                }
            }

            override fun onError(e: Throwable?) {
                // On a stream error only the mask is hidden: no message is shown, and isValid is
                // not checked.
                mActivity.hideLoadingMask()
            }
        })
    }

    override fun onFirstVisible() {

    }

    override fun onVisibleFromCache() {

    }

    override fun onHidden() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so EventBus stops delivering AuthEvent to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
