/*
 * Shows an alert when the login is no longer valid. On confirm, it logs out in the background and
 * then reopens the login screen with FORWARD_HOME.
 */
package com.netease.intelligent.kernel.util

import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.util.L
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.login.LoginEntry

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object LoginUtil {
    fun handleNotLogin() {
        val alertItem = FlyAlertItem()
        // With no close button and outside taps ignored, the confirm button is the only way to
        // leave the dialog, and it closes the dialog.
        alertItem.isShowClose = false
        alertItem.isCloseOuterWhenClick = false
        alertItem.isCloseWhenSubmit = true
        alertItem.alertTitle = getResourceString(R.string.login_error)
        alertItem.okText = getResourceString(R.string.re_login)
        alertItem.onOkHandler = { activity ->
            Hub.api(KernelApi::class)
                    .logout(IntelligentApplication.INSTANCE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // Logout runs on the io scheduler and its result arrives on the main
                        // thread. There, every open activity is finished before login opens. A
                        // failed logout is only logged, and no navigation happens.
                        BaseApplication.finishAllActivities()
                        LoginEntry.showLogin(LoginEntry.FORWARD_HOME)
                    }, Consumer { L.exception(it) })
        }
        FlyDialog.showCommonAlertDialog(alertItem)
    }

    private fun getResourceString(res: Int): String {
        return IntelligentApplication.INSTANCE.resources.getString(res)
    }
}
