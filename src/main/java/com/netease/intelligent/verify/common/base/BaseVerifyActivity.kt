/*
 * Base for verification screens that load verify configs for one equipment id. onCreate reads the
 * id from the launching intent, closing the screen with a toast if it is null or empty, and
 * otherwise requests the configs. A non-empty successful list goes to handleResponse, which keeps
 * the list and picks out the password and fingerprint entries by type. Every other outcome goes to
 * handleResponseError. Subclasses can send a changed config through updateSettingVerifyConf and
 * react in updateSuccess or updateError. Both requests are bound to ON_DESTROY through
 * RxLifecycle, so their callbacks stop once the activity is destroyed.
 */
package com.netease.intelligent.verify.common.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.kernel.store.verify.SettingVerifyService
import com.netease.intelligent.kernel.store.verify.VerifyService
import com.netease.intelligent.verify.R
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.functions.Consumer

abstract class BaseVerifyActivity : BaseActivity() {
    /**
     * These lateinit fields are assigned only in handleResponse, so reading them before a
     * successful response throws UninitializedPropertyAccessException.
     */
    protected lateinit var settingVerifyConfList: List<SettingVerifyConf>
    /**
     * Holds the last entry of type 1 and stays unassigned if the list has none.
     */
    lateinit var pwdConf: SettingVerifyConf
        protected set
    protected lateinit var fingerConf: SettingVerifyConf
    var equipId: String? = null
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        equipId = intent.getStringExtra(EQUIP_ID)
        if (equipId.isNullOrEmpty()) {
            UIUtils.showToast(getString(R.string.data_error))
            finish()
            // Returning here keeps getVerifyConfig from running, and its non-null assertion on
            // equipId depends on this check.
            return
        }
        getVerifyConfig()
    }

    protected fun getVerifyConfig() {
        VerifyService.getSettingConfByEquipId(equipId!!)
                .bindUntilEvent(getLife(), Lifecycle.Event.ON_DESTROY)
                .subscribe(object : Consumer<ResponseWrapper<ListResponse<SettingVerifyConf>>> {
                    override fun accept(it: ResponseWrapper<ListResponse<SettingVerifyConf>>?) {
                        // A null wrapper, a not-ok status, a null result and an empty list are all
                        // treated as errors, so handleResponse only ever receives at least one
                        // config.
                        if (it == null || !it.isOk() || it.result == null || it.result!!.list.isEmpty()) {
                            this@BaseVerifyActivity.handleResponseError()
                            return
                        }
                        this@BaseVerifyActivity.handleResponse(it.result!!.list)
                    }
                }, object : Consumer<Throwable> {
                    // A thrown error shows the data-error toast and then goes to
                    // handleResponseError, which by default finishes the screen.
                    override fun accept(it: Throwable?) {
                        run {
                            UIUtils.showToast(this@BaseVerifyActivity.getString(R.string.data_error))
                            this@BaseVerifyActivity.handleResponseError()
                        }
                    }
                })
    }

    open fun handleResponseError() {
        UIUtils.showToast(getString(R.string.data_error))
        finish()
    }

    open fun handleResponse(settingVerifyConfList: List<SettingVerifyConf>) {
        // The loop keeps the last match of each type, so for types [0, 1, 1] fingerConf is the
        // first entry and pwdConf the third; entries of any other type are ignored.
        hideLoadingMask()
        this.settingVerifyConfList = settingVerifyConfList
        // type 1 holds the password config, type 0 the fingerprint config
        for (verifyConf: SettingVerifyConf in settingVerifyConfList) {
            if (verifyConf.type == 1) {
                pwdConf = verifyConf
                continue
            }
            if (verifyConf.type == 0) {
                fingerConf = verifyConf
            }
        }
    }


    fun updateSettingVerifyConf(settingVerifyConf: SettingVerifyConf) {
        SettingVerifyService.update(settingVerifyConf)
                .bindUntilEvent(getLife(), Lifecycle.Event.ON_DESTROY)
                .subscribe(object : Consumer<ResponseWrapper<ItemResponse<SettingVerifyConf>>> {
                    override fun accept(it: ResponseWrapper<ItemResponse<SettingVerifyConf>>) {
                        // A reply without an item calls updateError with null, while a thrown
                        // error passes the Throwable, which lets overrides tell the two apart.
                        if (!it.isOk() || it.result == null || it.result!!.item == null) {
                            this@BaseVerifyActivity.updateError(null)
                            return
                        }
                        this@BaseVerifyActivity.updateSuccess(it.result!!.item!!)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(it: Throwable?) {
                        this@BaseVerifyActivity.updateError(it)
                    }
                })
    }

    open fun updateError(it: Throwable?) {
        // By default the same toast is shown whatever the cause.
        UIUtils.showToast(getString(R.string.null_error))
    }

    open fun updateSuccess(settingVerifyConf: SettingVerifyConf) {

    }

    companion object {
        /**
         * onCreate reads this key, and buildIntent always writes it, even when the id is null.
         */
        const val EQUIP_ID: String = "EQUIP_ID"
        const val VERIFY_TITLE: String = "VERIFY_TITLE"

        fun buildIntent(
            context: Context,
            equipId: String?,
            clazz: Class<*>,
            extendInfo: Map<String, String?>? = null
        ): Intent {
            val result: Intent = Intent(context, clazz)
            result.putExtra(EQUIP_ID, equipId)
            if (extendInfo != null) {
                for (entry in extendInfo.entries) {
                    // Comparison binds looser than the elvis operator, so a null value counts as
                    // length 0; for example {"VERIFY_TITLE" to "Pay", "x" to null, "" to "a"} adds
                    // only VERIFY_TITLE.
                    if (entry.key.length > 0 && entry.value?.length ?: 0 > 0) {
                        result.putExtra(entry.key, entry.value)
                    }
                }
            }
            return result
        }

        const val LOADING_TIME = 3000L
    }
}
