/*
 * A password check screen: after input completes, it shows a loading mask and three seconds later
 * compares the salted hash of the input from VerifyUtil.sha2EncryptSalt with the stored value in
 * pwdConf. A mismatch shows an error dialog and saves a higher fail count. From the fifth wrong
 * entry in this screen, dismissing the dialog logs out. A match saves a zero count, sets RESULT_OK
 * and finishes. The check needs handleResponse to have run first, because handleResponse sets
 * response and wires the fallback link.
 */
package com.netease.intelligent.verify.modules.verify

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.activity.ActionSheetActivity
import com.netease.intelligent.base.activity.ActionSheetModel
import com.netease.intelligent.base.activity.TitleItem
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.components.host.Host
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BasePwdVerifyActivity
import com.netease.intelligent.verify.common.utils.VerifyUtil

import io.reactivex.android.schedulers.AndroidSchedulers

class PwdVerifyActivity : BasePwdVerifyActivity() {
    /**
     * Counts mismatches for this activity instance only, unlike the persisted pwdConf.failNum, so
     * it starts again at zero when the activity is recreated.
     */
    private var failTime = 0
    private var inputPwd: String? = null
    /**
     * Set only by handleResponse. Until then pwdConf holds nothing to compare, so delayPlay just
     * shows a toast.
     */
    private var response = false
    /**
     * Read by successBack, so update callbacks close the screen only after a correct password.
     */
    private var success = false
    private lateinit var canNotVerify: TextView


    // Checks the entered password against the stored salted hash once the loading delay has passed
    private val delayPlay = Runnable {
        hideLoadingMask()
        if (!response) {
            UIUtils.showToast(getString(R.string.verify_activity_data_not_back))
            return@Runnable
        }
        // inputPwd is set by onInputComplete before this runnable is posted. The comparison is
        // case-sensitive.
        if (!VerifyUtil.sha2EncryptSalt(inputPwd!!,
                        "Android~iOS").equals(pwdConf.value, ignoreCase = false)) {
            // Checked before the increment below, so the fifth wrong entry (failTime 4) gets the
            // dialog that logs out on dismiss.
            if (failTime >= 4) {
                FlyDialog.build(this@PwdVerifyActivity)
                        .setTitle(title = getString(R.string.verify_activity_pwd_error_title))
                        .setMessage(message = getString(R.string.verify_activity_pwd_error_many_times))
                        .setPositiveButton(text = getString(R.string.i_see))
                        .doOnDimiss { logout() }
                        .show()
            } else {
                FlyDialog.build(this@PwdVerifyActivity)
                        .setTitle(title = getString(R.string.verify_activity_pwd_error_title))
                        .setMessage(message = getString(R.string.verify_activity_pwd_error))
                        .setPositiveButton(text = getString(R.string.i_see))
                        .doOnDimiss {
                            inputAuthView.clearInput()
                            // Clears the input and reopens the soft keyboard 200 ms after the
                            // dialog closes, so the user can try again.
                            inputAuthView.postDelayed(Runnable {
                                inputAuthView.showSoft()
                            }, 200)
                        }
                        .show()
            }
            failTime++
            // The stored failure count is capped at 5
            pwdConf.apply {
                failNum += 1
            }.let {
                // For example, a stored count of 5 becomes 6 and is saved as 5, while 2 becomes 3
                // and is saved unchanged.
                pwdConf.failNum = if (pwdConf.failNum <= 5) pwdConf.failNum else 5
                updateSettingVerifyConf(pwdConf)
            }
            return@Runnable
        } else {
            pwdConf.run {
                // A correct password clears the persisted failure count before the screen closes.
                failNum = 0
            }.let {
                updateSettingVerifyConf(pwdConf)
            }
        }
        success = true
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun logout() {
        Hub.api(KernelApi::class).logout(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { hideLoadingMask() }
                .subscribe({}, {})
    }

    override fun onInputPwdChange(s: String?) {
    }

    override fun onInputComplete(password: String?) {
        inputPwd = password
        showLoadingMask(getString(R.string.verify_activity_close_toast))
        // Posted on canNotVerify so onDestroy can cancel the same pending check through that view.
        canNotVerify.postDelayed(delayPlay, 3000)
    }

    override fun onClearPwd() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("VERIFY_TITLE")
        initView()
    }

    override fun handleResponse(settingVerifyConfList: List<SettingVerifyConf>) {
        super.handleResponse(settingVerifyConfList)
        response = true
        // Without a stored hash no comparison is possible, so the screen closes instead of waiting
        // for input.
        if (pwdConf.value.isNullOrEmpty()) {
            UIUtils.showToast(getString(R.string.data_error))
            finish()
            return
        }
        canNotVerify.visibility = View.VISIBLE
        // With fingerprint enabled, the link opens a sheet offering fingerprint or the relogin
        // prompt. Otherwise it goes straight to the relogin prompt.
        if (fingerConf.isEnabled) {
            canNotVerify.text = getString(R.string.verify_activity_pwd_more)
            canNotVerify.setOnClickListener {
                onShowActionSheet()
            }
        } else {
            canNotVerify.text = getString(R.string.verify_activity_can_not_verify)
            canNotVerify.setOnClickListener {
                showErrorDialog()
            }
        }
    }

    private fun initView() {
        canNotVerify = findViewById(R.id.verify_activity_can_not_verify)
        subTitle.visibility = View.GONE
        titleView.text = getString(R.string.verify_activity_pwd_title)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a still-pending delayPlay so it cannot show dialogs or finish after the activity
        // is gone.
        canNotVerify.removeCallbacks(delayPlay)
    }

    override fun updateError(it: Throwable?) {
        super.updateError(it)
        // Both update outcomes end here, and the screen closes only if the password already
        // matched.
        successBack()
    }

    override fun updateSuccess(settingVerifyConf: SettingVerifyConf) {
        super.updateSuccess(settingVerifyConf)
        successBack()
    }

    private fun successBack(){
        if (success) {
            hideLoadingMask()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun onShowActionSheet(){
        val items = ArrayList<TitleItem>()
        val actionSheetModel = ActionSheetModel()
        val item1 = TitleItem()
        item1.text = resources.getString(R.string.verify_activity_fingerprint_verify)
        item1.colorRes = R.color.txt_1
        items.add(item1)
        val item2 = TitleItem()
        item2.text = resources.getString(R.string.verify_activity_can_not_verify)
        item2.colorRes = R.color.txt_1
        items.add(item2)
        actionSheetModel.otherItems = items
        val cancelItem = TitleItem()
        cancelItem.text = getString(R.string.cancel)
        cancelItem.colorRes = R.color.txt_1
        actionSheetModel.cancelItem = cancelItem
        // which is -1 for cancel, which does nothing. Index 0 switches to fingerprint verification
        // and closes this screen. Any other index shows the relogin prompt.
        startActivity(ActionSheetActivity.buildIntent(this, actionSheetModel) { which ->
            when (which) {
                -1 -> {
                }
                0 -> {
                    VerifyEntry.showFingerprintVerifyEntry(this@PwdVerifyActivity, equipId)
                    finish()
                }
                else -> {
                    showErrorDialog()
                }
            }
        })
    }
    private fun showErrorDialog() {
        // The positive button logs out through KernelApi, and the negative button just closes the
        // dialog.
        FlyDialog.build(this@PwdVerifyActivity)
                .setTitle(title = getString(R.string.verify_activity_pwd_safe_tips))
                .setMessage(message = getString(R.string.verify_activity_pwd_tips))
                .setNegativeButton(text = getString(R.string.cancel))
                .setPositiveButton(text = getString(R.string.verify_activity_pwd_relogin)) { logout() }
                .show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar home button opens the host's home screen instead of navigating back,
        // installing Host in Hub before requesting its API.
        return  if (item != null && item.itemId == android.R.id.home) {
            Hub.install(Host::class)
            Hub.api(HostApi::class).showHome(this@PwdVerifyActivity)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
