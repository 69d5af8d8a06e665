/*
 * Routes a verification request for a device to a fingerprint or password screen and reports the
 * outcome through a callback. For lock products it first loads the device's verify config and
 * creates an enabled one if none exists. It then reads the device's setting list, and other
 * products go straight to that step. An enabled fingerprint entry wins over an enabled password
 * entry, while a password entry with five or more failures shows a logout dialog instead. Both
 * lookups are bound to the activity's destroy event.
 */
package com.netease.intelligent.verify.modules.verify

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Lifecycle

import code.solution.base.CustomContext
import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.store.entry.EquipVerifyConf
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.kernel.store.verify.VerifyService
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BaseVerifyActivity
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object VerifyEntry {
    /** 智能密码锁产品ID */
    const val LOCK_PRODUCT_ID = 6

    /**
     * Only productId 6 gets the device-config check. Every outcome of that check, including its
     * error path, ends in getSettingVerifyConf.
     */
    @SuppressLint("CheckResult")
    fun verify(
            activity: BaseActivity,
            productId: Int,
            equipId: String,
            extendInfo: Map<String, String?>?,
            resultCallback: ((event: VerifyApi.VerifyEvent) -> Unit)
    ) {
        if (productId == LOCK_PRODUCT_ID) {
            VerifyService.getEquipConfByEquipId(equipId)
                    .bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A config counts as existing only when the response is ok and carries a
                        // non-null item. A null response, a failed status or a missing item all go
                        // to the create branch.
                        if (it != null && it.isOk() && it.result != null && it.result!!.item != null) {
                            getSettingVerifyConf(activity, equipId, extendInfo, resultCallback)
                        } else {
                            // No device config yet: create an enabled one, then continue
                            val conf = EquipVerifyConf()
                            conf.equipId = equipId
                            conf.isEnabled = true
                            conf.createTime = System.currentTimeMillis()
                            // The settings lookup runs only after add completes. If add fails, the
                            // error is logged and the settings lookup still runs.
                            VerifyService.add(conf)
                                    .subscribe({
                                        getSettingVerifyConf(activity, equipId, extendInfo, resultCallback)
                                    }, {
                                        L.exception(it)
                                        getSettingVerifyConf(activity, equipId, extendInfo, resultCallback)
                                    })
                        }
                    }, {
                        // A failed device-config lookup is not reported to the callback; the flow
                        // falls through to the settings lookup.
                        getSettingVerifyConf(activity, equipId, extendInfo, resultCallback)
                    })
        } else {
            getSettingVerifyConf(activity, equipId, extendInfo, resultCallback)
        }
    }

    @SuppressLint("CheckResult")
    private fun getSettingVerifyConf(
            activity: BaseActivity,
            equipId: String,
            extendInfo: Map<String, String?>?,
            resultCallback: ((event: VerifyApi.VerifyEvent) -> Unit)
    ) {
        VerifyService.getSettingConfByEquipId(equipId)
                .bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    // Drops the result once the activity is no longer valid, so no callback or
                    // screen start happens after that.
                    if (!activity.isValid) {
                        return@subscribe
                    }

                    // An empty setting list is handled like a failed lookup. The callback gets the
                    // response's own code and its message, or an empty string when the message is
                    // null.
                    if (it != null && it.isOk() && it.result != null && !it.result!!.list.isEmpty()) {
                        startActivity(it.result!!.list, activity, equipId, extendInfo, resultCallback)
                    } else {
                        resultCallback.invoke(VerifyApi.VerifyEvent(it.code, it.errorMsg ?: ""))
                    }
                }, {
                    // A thrown error reports code 0 with the database error text. The success and
                    // not-open events also use code 0, so only the message tells these apart.
                    resultCallback.invoke(VerifyApi.VerifyEvent(0, activity.getString(R.string.verify_data_base_error)))
                })
    }

    private fun startActivity(
            settingVerifyConfList: List<SettingVerifyConf>,
            context: BaseActivity,
            equipId: String,
            extendInfo: Map<String, String?>?,
            resultCallback: ((event: VerifyApi.VerifyEvent) -> Unit)
    ) {
        // If the list holds several entries of one type, the last one wins. Entries whose type is
        // neither 0 nor 1 are ignored.
        var fingerConf: SettingVerifyConf? = null
        var pwdConf: SettingVerifyConf? = null

        // type 1: password, type 0: fingerprint
        for (conf in settingVerifyConfList) {
            if (conf.type == 1) {
                pwdConf = conf
            } else if (conf.type == 0) {
                fingerConf = conf
            }
        }

        var intent: Intent? = null
        // Fingerprint takes priority. When both entries are enabled, the fingerprint screen opens
        // and the password entry's fail count is never checked.
        if (fingerConf != null && fingerConf.isEnabled) {
            intent = BaseVerifyActivity.buildIntent(context, equipId, FingerprintVerifyEntryActivity::class.java, extendInfo)
        } else if (pwdConf != null && pwdConf.isEnabled) {
            // Too many failed password attempts: force logout
            if (pwdConf.updateTime != null && pwdConf.failNum >= 5) {
                // For example, failNum 5 with a non-null updateTime shows the dialog and starts no
                // screen, while failNum 4 opens the password screen. The callback is not invoked
                // on this path.
                showLogout(context)
                return
            }
            intent = BaseVerifyActivity.buildIntent(context, equipId, PwdVerifyActivity::class.java, extendInfo)
        }

        if (intent != null) {
            BaseEntry.startActivityForResult(context, intent, object : BaseEntry.Companion.ResultCallback {
                override fun onResult(resultCode: Int, data: Intent?) {
                    // Only RESULT_OK reaches the callback; any other result code ends without an
                    // event.
                    if (resultCode == Activity.RESULT_OK) {
                        resultCallback.invoke(VerifyApi.VerifyEvent(0, context.getString(R.string.verify_activity_pwd_success)))
                    }
                }
            })
        } else {
            // Reached when neither type is present and enabled.
            resultCallback.invoke(VerifyApi.VerifyEvent(0, context.getString(R.string.verify_not_open)))
        }
    }

    /**
     * The dialog's dismiss handler is what starts the logout.
     */
    fun showLogout(context: BaseActivity) {
        if (!context.isValid) {
            return
        }

        FlyDialog.build(context)
                .setTitle(title = context.getString(R.string.verify_activity_pwd_error_title))
                .setMessage(message = context.getString(R.string.verify_activity_pwd_error_many_times))
                .setPositiveButton(text = context.getString(R.string.i_see))
                .doOnDimiss { logout(context) }
                .show()
    }

    @SuppressLint("CheckResult")
    private fun logout(context: BaseActivity) {
        if (!context.isValid) {
            return
        }

        // The mask is hidden in doFinally, so it clears on both success and error. Both consumers
        // are empty, so the logout result is otherwise ignored.
        context.showLoadingMask()
        // The cast requires the BaseActivity to also be a CustomContext, or it throws
        // ClassCastException.
        Hub.api(KernelApi::class).logout(context as CustomContext)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { context.hideLoadingMask() }
                .subscribe(Consumer {
                }, Consumer {
                })
    }

    /**
     * This helper and the two below start screens directly, with no config lookup and no callback.
     */
    fun showFingerprintVerifyEntry(context: BaseActivity, equipId: String?, extendInfo: Map<String, String>? = null) {
        context.startActivity(BaseVerifyActivity.buildIntent(context, equipId, FingerprintVerifyEntryActivity::class.java, extendInfo))
    }

    fun showPwdVerify(context: BaseActivity, equipId: String?, extendInfo: Map<String, String>? = null) {
        context.startActivity(BaseVerifyActivity.buildIntent(context, equipId, PwdVerifyActivity::class.java, extendInfo))
    }

    /**
     * resultCode is passed as the request code of startActivityForResult.
     */
    fun showFingerprintVerify(context: BaseActivity, equipId: String?, resultCode: Int) {
        context.startActivityForResult(
                BaseVerifyActivity.buildIntent(context, equipId, FingerprintVerifyActivity::class.java),
                resultCode
        )
    }
}
