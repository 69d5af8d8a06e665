/*
 * Drives a two-step password setup in which the user enters a password and then confirms it. The
 * first entry sets currentState to 1, and it slides subTitle off to the left while secondSubTitle
 * slides in from the right. The second entry shows a loading mask and posts VerifyOpenPwdRunnable
 * to run after 1500 ms, and that runnable compares firstInput with secondInput. Back and up
 * navigation in state 1 reverse the slide and clear both entries instead of leaving. When the base
 * class reports a successful configuration update, the activity returns RESULT_OK with success and
 * reason extras.
 */
package com.netease.intelligent.verify.modules.setting.password

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BasePwdVerifyActivity

class VerifyOpenPwdActivity : BasePwdVerifyActivity() {

    // 0: first entry of the password, 1: confirmation entry
    private var currentState = 0

    /**
     * These two fields are not private because VerifyOpenPwdRunnable reads them when it checks for
     * a match.
     */
    var firstInput: String? = null
    var secondInput: String? = null

    private val runnable = VerifyOpenPwdRunnable(this)
    /**
     * Returns the first entry as the "save_password" extra with RESULT_OK and then closes, and
     * onDestroy removes it from titleView's queue.
     */
    private val runnableSuccess = Runnable {
        val intent = Intent()
        intent.putExtra("save_password", firstInput)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        titleView.text = getString(R.string.verify_activity_title)
        subTitle.text = getString(R.string.verify_activity_fill_text)
        secondSubTitle.visibility = View.VISIBLE
        // Places the second prompt one screen width to the right, off screen, so that the slide in
        // onInputComplete can bring it in to x = 0.
        secondSubTitle.x = UIUtils.screenWidth.toFloat()
    }

    /**
     * Only the entry for the current step is forgotten, and the other step's value is kept.
     */
    override fun onClearPwd() {
        subTitle.clearAnimation()
        secondSubTitle.clearAnimation()
        when (currentState) {
            0 -> firstInput = null
            1 -> secondInput = null
        }
    }

    /**
     * Individual keystrokes need no handling, because only complete entries are acted on.
     */
    override fun onInputPwdChange(pwd: String?) {
    }

    override fun onInputComplete(pwd: String?) {
        subTitle.clearAnimation()
        secondSubTitle.clearAnimation()
        when (currentState) {
            0 -> {
                currentState = 1
                firstInput = pwd
                // Empties the input view so that the confirmation entry starts blank.
                inputAuthView.clearInput()
                // With a screen width of 1080, subTitle moves from 0 to -1080 while secondSubTitle
                // moves from 1080 to 0, which swaps the visible prompt.
                ValueAnimator.ofFloat(0f, -UIUtils.screenWidth.toFloat()).apply {
                    addUpdateListener {
                        subTitle.x = it.animatedValue as Float
                    }
                    start()
                }
                ValueAnimator.ofFloat(UIUtils.screenWidth.toFloat(), 0f).apply {
                    addUpdateListener {
                        secondSubTitle.x = it.animatedValue as Float
                    }
                    start()
                }
            }
            1 -> {
                showLoadingMask(getString(R.string.verify_activity_close_setting))
                secondInput = pwd
                // The runnable is posted on subTitle, so onDestroy removes it from that same view.
                subTitle.postDelayed(runnable, 1500)
            }
        }
    }

    override fun updateSuccess(settingVerifyConf: SettingVerifyConf) {
        hideLoadingMask()
        super.updateSuccess(settingVerifyConf)
        val intent = Intent()
        intent.putExtra("success", true)
        intent.putExtra("reason", getString(R.string.verify_activity_success))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * In state 1 the up item steps back to the first entry and returns false instead of letting
     * the base class handle it.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (updateState()) {
            return super.onOptionsItemSelected(item)
        }
        return false
    }

    override fun onBackPressed() {
        if (updateState()) {
            super.onBackPressed()
        }
    }

    /**
     * From state 0 the decrement gives -1, which is reset to 0, and the method returns true so the
     * caller goes on to leave. From state 1 it gives 0, clears both entries and the input,
     * reverses the slide (subTitle from -width to 0, secondSubTitle from 0 to width) and returns
     * false. The runnable also calls this method after a mismatch dialog is dismissed.
     */
    fun updateState(): Boolean {
        subTitle.clearAnimation()
        secondSubTitle.clearAnimation()
        if (--currentState < 0) {
            currentState = 0
            return true
        }
        firstInput = null
        secondInput = null
        inputAuthView.clearInput()
        ValueAnimator.ofFloat(-UIUtils.screenWidth.toFloat(), 0f).apply {
            addUpdateListener {
                subTitle.x = it.animatedValue as Float
            }
            start()
        }
        ValueAnimator.ofFloat(0f, UIUtils.screenWidth.toFloat()).apply {
            addUpdateListener {
                secondSubTitle.x = it.animatedValue as Float
            }
            start()
        }
        return false
    }

    /**
     * Removes pending callbacks so that neither one runs after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        subTitle.removeCallbacks(runnable)
        titleView.removeCallbacks(runnableSuccess)
    }

    companion object {
        /**
         * Combined with the first entry in VerifyUtil.sha2EncryptSalt, so any change to it changes
         * every hash produced from the same password.
         */
        const val SALT = "Android~iOS"
    }
}
