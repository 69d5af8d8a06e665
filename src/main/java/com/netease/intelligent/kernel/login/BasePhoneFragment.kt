/*
 * Shared base for phone-verification screens: it checks phone and captcha input, requests an SMS
 * code through Auth, runs a 60-second resend countdown on the captcha button and performs phone
 * login, turning server error codes into toasts or a dialog. Subclasses supply captchaInput and
 * captchaView, which the timer and the SMS callback update. The timer is built in onCreate and
 * cancelled in onDestroy, so getSmsCode relies on onCreate having run. The asynchronous callbacks
 * check isValid before touching views or resources.
 */
package com.netease.intelligent.kernel.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import code.solution.base.CustomContext
import code.solution.widget.dialog.FlyDialog
import com.google.gson.JsonParser
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MySubscriber
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.Auth
import io.reactivex.functions.Consumer

/**
 * 通用phone验证Fragment
 */
abstract class BasePhoneFragment : BaseFragment() {
    companion object {
        private const val TOTAL_COUNT_DOWN_TIME_IN_SECOND = 60
        private const val TIME_STEP_IN_MILLISECOND = 1000
    }

    /**
     * Created in onCreate and started only after an SMS request succeeds.
     */
    private var mCountDownTimer: CountDownTimer? = null
    protected abstract val captchaInput: AppCompatEditText
    protected abstract val captchaView: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs for 60 × 1000 = 60000 ms and ticks every 1000 ms. Each tick shows the whole seconds
        // left; for example, 59400 ms shows 59 because the integer division truncates.
        mCountDownTimer = object : CountDownTimer((TOTAL_COUNT_DOWN_TIME_IN_SECOND * TIME_STEP_IN_MILLISECOND).toLong(), TIME_STEP_IN_MILLISECOND.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                if (isValid) {
                    captchaView.text = String.format(getString(R.string.login_base_resend), 
                        (millisUntilFinished / TIME_STEP_IN_MILLISECOND).toString())
                }
            }

            // Re-enables the button and restores its grant label and brand color, undoing what
            // getSmsCode set before starting the timer.
            override fun onFinish() {
                if (isValid) {
                    captchaView.isEnabled = true
                    captchaView.text = getString(R.string.login_base_captcha_grant)
                    captchaView.setTextColor(resources.getColor(R.color.brand_blue))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer!!.cancel()
    }

    @SuppressLint("CheckResult")
    internal fun validatePhone(phone: String, editText: AppCompatEditText): Boolean {
        // An empty number and a number failing StringUtils.isMobile each show their own toast and
        // move focus back to the field; only a passing number returns true.
        return if (TextUtils.isEmpty(phone)) {
            UIUtils.showToast(context, R.string.login_base_number)
            editText.requestFocus()
            false
        } else if (!StringUtils.isMobile(phone, true)) {
            UIUtils.showToast(context, R.string.login_base_invalid_phone)
            editText.requestFocus()
            false
        } else {
            true
        }

    }

    internal fun validateCaptcha(captcha: String, editText: AppCompatEditText): Boolean {
        return if (TextUtils.isEmpty(captcha)) {
            UIUtils.showToast(context, R.string.login_base_captcha)
            editText.requestFocus()
            false
        } else {
            true
        }
    }

    @SuppressLint("CheckResult")
    internal fun getSmsCode(phone: String, editText: AppCompatEditText) {
        if (validatePhone(phone, editText)) {
            Auth.acquireSmsCode(this as CustomContext, phone).subscribe(Consumer {
                if (isValid) {
                    // On success, focus moves to the captcha field, the button is disabled and
                    // shows the full 60 seconds in the txt_3 color, and the countdown starts.
                    if (it.isOk()) {
                        captchaInput.requestFocus()
                        captchaView.isEnabled = false
                        UIUtils.showToast(context, R.string.login_base_captcha_send)
                        captchaView.text = String.format(getString(R.string.login_base_resend), TOTAL_COUNT_DOWN_TIME_IN_SECOND.toString())
                        captchaView.setTextColor(resources.getColor(R.color.txt_3))
                        mCountDownTimer!!.start()
                    } else if (it.code == 411) {
                        alertToUpload(it.errorMsg)
                    } else if (it.code == -520 || it.code == 520) {
                        UIUtils.showToast(context, R.string.login_base_captcha_send_times_out)
                    } else if (it.code == -517) {
                        UIUtils.showToast(context, R.string.login_base_captcha_send_times)
                    } else if (StringUtils.notEmpty(it.errorMsg)) {
                        UIUtils.showToast(context, it.errorMsg)
                    } else if (it.code != 422 && it.code != 602) {
                        UIUtils.showToast(context, R.string.login_base_captcha_send_err)
                    }
                }
            }, Consumer { L.exception(it) })
        }
    }

    @SuppressLint("CheckResult")
    internal fun login(phone: String, smsCode: String) {
        // Cached auth data is cleared before the login request is sent.
        Auth.clearCache(this as CustomContext)
        Auth.phoneLogin(this as CustomContext, phone, smsCode).subscribe(object : MySubscriber<ResponseWrapper<*>>(this as CustomContext) {
            override fun onNext(responseWrapper: ResponseWrapper<*>?) {
                if (isValid) {
                    (activity as BaseActivity).hideLoadingMask()
                    // The loading mask is hidden for every response, and only failures produce a
                    // toast.
                    if (!responseWrapper!!.isOk()) {
                        var tip = responseWrapper.errorMsg
                        val code = responseWrapper.code
                        // 413 always maps to the captcha error text, even when the server sent its
                        // own message.
                        if (code == 413) {
                            tip = getString(R.string.login_base_captcha_err)
                        }
                        // These fallbacks apply only when no message came back: the network error
                        // by default, the captcha error for -518, the too-many-errors text for
                        // -521, and an emptied tip for 422 or 602. For example, code -521 with an
                        // empty errorMsg shows login_base_captcha_err_max.
                        if (TextUtils.isEmpty(tip)) {
                            tip = getString(R.string.network_error)
                            if (code == -518) {
                                tip = getString(R.string.login_base_captcha_err)
                            } else if (code == -521) {
                                tip = getString(R.string.login_base_captcha_err_max)
                            }
                            if (code == 422 || code == 602) {
                                tip = ""
                            }
                        }
                        UIUtils.showToast(context, tip)
                    }
                }
            }

            override fun onError(ex: Throwable?) {
                (activity as? BaseActivity)?.hideLoadingMask()
            }
        })
    }


    /**
     * The text is read as a JSON object with string fields unlockCode and number, and both are
     * required. A missing number is logged by the inner catch and any other parse failure by the
     * outer one. In either case a value stays null and the generic send-error toast replaces the
     * dialog.
     */
    private fun alertToUpload(jsonObject: String?) {
        var unlockCode: String? = null
        var number: String? = null
        try {
            val jsonParser = JsonParser()
            val jsonElement = jsonParser.parse(jsonObject)
            val jsonObject1 = jsonElement.asJsonObject
            unlockCode = jsonObject1.get("unlockCode").asString
            try {
                number = jsonObject1.get("number").asString
            } catch (e: Exception) {
                L.exception(e)
            }
        } catch (e: Exception) {
            L.exception(e)
        }
        if (unlockCode != null && number != null) {
            // Both values are filled into the alert text; the dialog appears only when
            // getBaseActivity returns an activity.
            val content = String.format(getString(R.string.login_base_upload_alert_content), unlockCode, number)
            val activity: BaseActivity? = getBaseActivity()
            if (activity != null) {
                FlyDialog.build(activity).setMessage(message = content)
                        .setPositiveButton(R.string.login_base_already_send)
                        .setNegativeButton(R.string.cancel)
                        .show()
            }
        } else {
            UIUtils.showToast(context, R.string.login_base_captcha_send_err)
        }
    }
}
