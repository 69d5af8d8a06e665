/*
 * Base screen for password-style verification, built on the config loading in BaseVerifyActivity.
 * On create it sets the password layout and connects the input view's callback, which forwards
 * input completion, clearing and each change to three abstract hooks that subclasses implement.
 * Once the parent has stored the configs, it calls showSoft on the input view. Leaving through
 * back or the toolbar home item clears what was typed.
 */
package com.netease.intelligent.verify.common.base

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.widget.InputAuthView

abstract class BasePwdVerifyActivity : BaseVerifyActivity() {
    protected val titleView by bindView<TextView>(R.id.verify_activity_title)
    val subTitle by bindView<TextView>(R.id.verify_activity_refill_pwd)
    val secondSubTitle by bindView<TextView>(R.id.verify_activity_second_refill_pwd)
    val inputAuthView by bindView<InputAuthView>(R.id.verify_activity_input_auth_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView reads views whose ids belong to this layout, so the content view is set before
        // it runs.
        setContentView(R.layout.verify_activity_pwd_verify)
        initView()
    }

    override fun handleResponse(settingVerifyConfList: List<SettingVerifyConf>) {
        // The parent call runs first, so pwdConf and fingerConf are already assigned when a
        // subclass sees the input view react.
        super.handleResponse(settingVerifyConfList)
        inputAuthView.showSoft()
    }

    private fun initView() {
        titleView.paint.isFakeBoldText = true
        // Each callback only forwards to the matching abstract hook, so all handling of the typed
        // value lives in subclasses.
        inputAuthView.setCallBack(object : InputAuthView.OnInputChangeCallBack {
            override fun onInputComplete(value: String?) {
                this@BasePwdVerifyActivity.onInputComplete(value)
            }

            override fun clear() {
                this@BasePwdVerifyActivity.onClearPwd()
            }

            override fun onChange(value: String?) {
                this@BasePwdVerifyActivity.onInputPwdChange(value)
            }
        })
    }

    abstract fun onInputComplete(value: String?)
    abstract fun onClearPwd()
    abstract fun onInputPwdChange(value: String?)

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Input is cleared only for the home item, and the parent's result is still returned, so
        // other menu handling is unchanged.
        if (item != null && android.R.id.home == item.itemId) {
            inputAuthView.clearInput()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Clearing runs after the default back handling.
        inputAuthView.clearInput()
    }
}
