/*
 * Shows a dialog for a locked account after a failed URS login, chosen by the URS prompt code. The
 * code picks the title, message and button string resources plus an account page link. The
 * positive button opens that link through Entry.go, and the negative button only closes the
 * dialog.
 */
package com.netease.intelligent.kernel.auth

import android.util.Log
import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.R

object AuthCodeUtil {

    // URS 登录失败时的URS提示码
    const val ACCOUNT_LOCKED_422 = 422
    const val ACCOUNT_LOCKED_602 = 602

    /**
     * 弹出当前URS账号锁定的弹窗
     * @param code 账号锁定提示码
     */
    fun showAccountLockedDialog(code: Int) {
        var url = ""
        var title = 0
        var content = 0
        var okText = 0

        // Only 422 and 602 set texts and a link; any other code keeps the zero resource ids and
        // the empty link.
        when (code) {
            ACCOUNT_LOCKED_422 -> {
                title = R.string.kernel_urs_422_title
                content = R.string.kernel_urs_422_content
                okText = R.string.kernel_urs_422_ok_text
                url = "https://account.example/welcome?module=offAccountUnlock"
            }
            ACCOUNT_LOCKED_602 -> {
                title = R.string.kernel_urs_602_title
                content = R.string.kernel_urs_602_content
                okText = R.string.kernel_urs_602_ok_text
                url = "https://account.example/welcome?module=offAccountAppeal"
            }
        }
        FlyDialog.build(BaseApplication.getContext())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okText) {
                    // A navigation failure is logged and swallowed, so the button tap does not
                    // throw.
                    try {
                        Entry.go(url)
                    } catch (e: Exception) {
                        Log.e("AuthCodeUtil", e.message, e)
                    }
                }
                .setNegativeButton(R.string.cancel) {
                }
                .show()

    }

}
