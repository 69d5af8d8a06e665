/*
 * Shows the outcome of an equipment share request. The caller passes the response through
 * buildIntent, which stores it in a static companion field, and passes the equipment id as an
 * intent extra. onCreate takes the response, clears the field and draws either the success or the
 * failure state. Its buttons either restart the add flow or go home. The up action either opens
 * the user manager or posts OnShareEquipResultEvent, depending on BaseCloseActivity.fromHome.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.modules.shareequip.BaseCloseActivity
import com.netease.intelligent.host.modules.shareequip.OnShareEquipResultEvent
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.AddShareEquipActivity
import com.netease.intelligent.host.modules.shareequip.sharemanager.ShareEquipUserManagerActivity
import com.netease.intelligent.host.modules.shareequip.sharemanager.models.ShareEquipUserManagerRefreshEvent

import org.greenrobot.eventbus.EventBus

/**
 *
 * 设备分享结果页面
 *
 */

class AddShareResultActivity : BaseActivity(){

    /**
     * Read from the EQUIP_ID extra in onCreate; later used with !! by the button and up-action
     * handlers.
     */
    private var equipId: String ?= null

    companion object{
        const val EQUIP_ID = "EQUIP_ID"
        /**
         * Hands the response to the next instance through static state instead of the intent, so
         * only one pending response exists at a time. A second buildIntent before onCreate
         * overwrites the first.
         */
        var response: ResponseWrapper<out Any> ?= null
        /**
         * Besides building the intent, this stores the response in the companion field as a side
         * effect.
         */
        fun buildIntent(context: Context, response: ResponseWrapper<out Any>, equipId: String):Intent{
            val intent = Intent(context,AddShareResultActivity::class.java)
            this.response = response
            intent.putExtra(EQUIP_ID, equipId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val response = AddShareResultActivity.response
        // Cleared right after reading, so a recreated instance finds null and takes the data-error
        // exit rather than reusing an old result.
        AddShareResultActivity.response = null
        equipId = intent.getStringExtra(EQUIP_ID)
        // Either missing input shows a toast and finishes before any layout is set, so the code
        // below can rely on both being present.
        if(response == null || equipId.isNullOrEmpty()){
            UIUtils.showToast(getString(R.string.data_error))
            finish()
            return
        }
        setContentView(R.layout.host_layout_shareequip_confirm_result)
        val icon = findViewById<ImageView>(R.id.host_shareequip_invite_result_icon)
        val resultText = findViewById<TextView>(R.id.host_shareequip_invite_result_text)
        val resultReason = findViewById<TextView>(R.id.host_shareequip_invite_result_reason)
        val backHome = findViewById<Button>(R.id.host_shareequip_back_home)
        val addAgain = findViewById<Button>(R.id.host_shareequip_add_agin)
        if(response.isOk()){
            resultText.text = getString(R.string.host_shareequip_invite_result_success)
            resultReason.text = getString(R.string.host_shareequip_invite_result_success_des)
            addAgain.text = getString(R.string.host_shareequip_invite_contine)
            icon.setBackgroundResource(R.drawable.ic_shareequip_success)
            // On success, the refresh event is posted so listeners of
            // ShareEquipUserManagerRefreshEvent can reload the shared-user list.
            EventBus.getDefault().post(ShareEquipUserManagerRefreshEvent())
        }else{
            resultText.text = getString(R.string.host_shareequip_invite_result_fail)
            // A server message takes priority, and the generic failure text is used only when
            // errorMsg is null or empty.
            if(response.errorMsg.isNullOrEmpty()){
                resultReason.text = getString(R.string.host_shareequip_invite_result_fail_des)
            }else{
                resultReason.text = response.errorMsg
            }
            addAgain.text = getString(R.string.host_shareequip_invite_again)
            icon.setBackgroundResource(R.drawable.host_warn_red)
        }
        addAgain.setOnClickListener{
            // equipId is non-null here because onCreate returns early when it is null or empty.
            // This screen finishes so it does not stay under the new add screen.
            startActivity(AddShareEquipActivity.buildIntent(this,equipId!!))
            finish()
        }
        backHome.setOnClickListener {
            HostEntry.showHome()
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && android.R.id.home == item.itemId) {
            // When the flag is set, the user manager screen for this equipment is opened.
            // Otherwise the event is posted for whichever screens subscribe to it.
            if(BaseCloseActivity.fromHome){
                startActivity(ShareEquipUserManagerActivity.buildIntent(this,equipId!!))
            }else{
                EventBus.getDefault().post(OnShareEquipResultEvent())
            }
        }
        // super runs after either branch, so the base class still handles the home item as well.
        return super.onOptionsItemSelected(item)
    }
}
