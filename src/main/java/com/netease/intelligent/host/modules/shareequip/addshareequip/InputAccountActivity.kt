/*
 * Collects an account name and looks it up on the server before the share is confirmed. initView
 * wires the input field so the submit button is enabled only while text is present. The clear icon
 * empties the field. submit sends one queryUserAccount request at a time, guarded by dataBack. On
 * success, or when the server returns code 101, it opens ReConfirmAddShareActivity with the
 * returned account. Any other result or a network error shows an alert mask.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequip

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.Lifecycle

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.EditTextRightClearHelper
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.shareequip.BaseCloseActivity
import com.netease.intelligent.host.modules.shareequip.home.models.UserAccount
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import android.view.View

/**
 *
 * 输入账号验证昵称页面
 *
 */

class InputAccountActivity : BaseCloseActivity() {

    companion object{
        const val EQUIP_ID = "EQUIP_ID"
        fun buildIntent(context: Context, equipId: String):Intent{
            val intent = Intent(context,InputAccountActivity::class.java)
            intent.putExtra(EQUIP_ID, equipId)
            return intent
        }
    }

    private var equipId: String ?= null

    /**
     * True when no lookup is in flight. submit sets it to false, and both subscriber callbacks set
     * it back to true.
     */
    private var dataBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_layout_shareequip_input_account);
        equipId = intent.getStringExtra(EQUIP_ID)
        // Without an equipment id the next screen cannot be built, so the activity finishes before
        // initView runs.
        if(equipId.isNullOrEmpty()){
            UIUtils.showToast(getString(R.string.data_error))
            finish()
            return
        }
        initView()
    }

    private fun initView(){
        val editText = findViewById<EditText>(R.id.host_shareequip_input)
        val button = findViewById<Button>(R.id.equip_entry_submit)
        EditTextRightClearHelper(editText,object: EditTextRightClearHelper.OnDrawableListener{
            override fun onRightDrawableClick(v: View, right: Drawable?) {
                // A tap on the right drawable clears the field, which fires the watcher and
                // disables the button again.
                editText.setText("")
            }

            override fun onLeftDrawableClick(v: View, left: Drawable?) {

            }

        },object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Only emptiness is checked, so whitespace-only input still enables the button.
                button.isEnabled = !(editText.text == null || editText.text.isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Starts disabled because the field begins empty and the watcher fires only on a change.
        button.isEnabled = false
        button.setOnClickListener{
            if(editText.text == null || editText.text.isEmpty()){
                showAlertMask(getString(R.string.host_shareequip_input_error))
                return@setOnClickListener
            }
            submit(editText.text.toString())
        }
    }

    private fun submit(username: String){
        // Taps while a request is pending are dropped, so repeated clicks cannot start parallel
        // lookups.
        if(!dataBack){
            return
        }
        dataBack = false
        // The request is bound to ON_DESTROY so the stream ends with the activity. The network
        // call runs on the io scheduler, and the result is delivered on the main thread for the UI
        // work.
        val response = RetrofitUtil.createService(Action::class.java)
            .queryUserAccount(username)
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .subscribeOn(Schedulers.io())
        response.showLoadingMask(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ResponseWrapper<UserAccount>>{
                dataBack = true
                 // Code 101 is routed the same way as isOk(), so the next screen receives
                 // it.result in both cases.
                 if(it.isOk() || it.code == 101){
                    startActivity(ReConfirmAddShareActivity.buildIntent(this,equipId!!,it.result))
                 }else{
                     // A server message takes priority; otherwise the generic data-error text is
                     // shown.
                     if(it.errorMsg.isNullOrEmpty()){
                         showError(getString(R.string.data_error))
                     }else{
                         showError(it.errorMsg!!)
                     }
                 }
            }, Consumer<Throwable> {
                // The flag is reset on failure too, otherwise the button would stay dead after one
                // network error.
                dataBack = true
                showError(getString(R.string.data_error))
            })
    }

    /**
     * Single place where this screen reports errors, through the base class alert mask.
     */
    private fun showError(error: String){
        showAlertMask(error)
    }
}
