/*
 * Shows a fingerprint verification entry screen. onCreate sets the title and app-bar divider and
 * looks up the two views. When handleResponse receives the verify settings, it wires the bottom
 * text according to whether password verification is enabled and launches fingerprint verification
 * at once. A RESULT_OK from a started activity is passed back and closes this screen. The fallback
 * paths lead either to password verification through an action sheet or to a dialog that logs out,
 * and the home button opens the host's home screen.
 */
package com.netease.intelligent.verify.modules.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.activity.ActionSheetActivity
import com.netease.intelligent.base.activity.ActionSheetModel
import com.netease.intelligent.base.activity.TitleItem
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.components.host.Host
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BaseVerifyActivity
import io.reactivex.android.schedulers.AndroidSchedulers

class FingerprintVerifyEntryActivity : BaseVerifyActivity() {

    private var fingerprint: ImageView? = null
    private var bottomText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.verify_activity_fingerprint_entry)
        // A null or empty title leaves the app bar without its divider, and any other title shows
        // the divider.
        val title = intent.getStringExtra("VERIFY_TITLE")
        setTitle(title)
        if (title.isNullOrEmpty()) {
            findViewById<AppBar>(R.id.app_bar).setDivideVisible(false)
        } else {
            findViewById<AppBar>(R.id.app_bar).setDivideVisible(true)
        }
        bottomText = findViewById<TextView>(R.id.fingerprint_bottom_text)
        fingerprint = findViewById<ImageView>(R.id.fingerprint_icon)
    }

    override fun handleResponse(settingVerifyConfList: List<SettingVerifyConf>) {
        super.handleResponse(settingVerifyConfList)
        // pwdConf comes from the base class. When password verification is enabled, the bottom
        // text opens the action sheet; otherwise it goes straight to the hint dialog that offers
        // re-login.
        if (pwdConf.isEnabled) {
            bottomText?.text = getString(R.string.verify_activity_pwd_more)
            bottomText?.setOnClickListener { onShowActionSheet() }
        } else {
            bottomText?.text = getString(R.string.verify_activity_can_not_verify)
            bottomText?.setOnClickListener { showHintDialog() }
        }
        // Fingerprint verification starts once automatically below, and again on every tap of the
        // icon area, so the user can retry after dismissing it.
        findViewById<View>(R.id.fingerprint_auth_container).setOnClickListener {
            VerifyEntry.showFingerprintVerify(this, equipId, VERIFY_SUCCESS)
        }
        VerifyEntry.showFingerprintVerify(this, equipId, VERIFY_SUCCESS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any started activity that returns RESULT_OK ends this
        // screen and hands the same code to the caller; other results keep the screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode)
            finish()
        }
    }

    private fun logout() {
        val kernelApi = Hub.api(KernelApi::class)
        // Results are observed on the main thread, so the loading mask is hidden there whether
        // logout succeeds or fails; both consumers ignore their argument.
        kernelApi.logout(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoadingMask() }
            .subscribe(LogoutSuccessConsumer, LogoutErrorConsumer)
    }

    private fun onShowActionSheet() {
        val menus = mutableListOf<TitleItem>()
        val model = ActionSheetModel()
        menus.add(TitleItem().apply {
            text = resources.getString(R.string.verify_activity_pwd_verify)
            colorRes = R.color.txt_1
        })
        menus.add(TitleItem().apply {
            text = resources.getString(R.string.verify_activity_can_not_verify)
            colorRes = R.color.txt_1
        })
        model.otherItems = menus
        model.cancelItem = TitleItem().apply {
            text = getString(R.string.cancel)
            colorRes = R.color.txt_1
        }
        // Positions index otherItems: 0 is password verification, and 1 ("can not verify") falls
        // to else and shows the hint dialog.
        startActivity(ActionSheetActivity.buildIntent(this, model) { position ->
            when (position) {
                // -1 is the cancel item
                -1 -> {
                }
                0 -> {
                    BaseEntry.startActivityForResult(
                        this, BaseVerifyActivity.buildIntent(
                            this,
                            equipId, PwdVerifyActivity::class.java, null
                        ), object : BaseEntry.Companion.ResultCallback {
                            override fun onResult(resultCode: Int, data: Intent?) {}
                        }
                    )
                }
                else -> showHintDialog()
            }
        })
    }

    private fun showHintDialog() {
        FlyDialog.build(this)
            .setTitle(title = getString(R.string.verify_activity_pwd_safe_tips))
            .setMessage(message = getString(R.string.verify_activity_fingerprint_tips))
            .setNegativeButton(text = getString(R.string.cancel))
            .setPositiveButton(text = getString(R.string.verify_activity_pwd_relogin)) {
                // Re-login here means logging out through KernelApi.
                logout()
            }
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            // The Host module is installed before its API is looked up, and returning true
            // consumes the home click.
            Hub.install(Host::class)
            Hub.api(HostApi::class).showHome(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Passed to showFingerprintVerify together with the equipId from the base class.
         */
        const val VERIFY_SUCCESS = 1000

    }
}
