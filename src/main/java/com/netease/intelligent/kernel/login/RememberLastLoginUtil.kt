/*
 * Saves the account string and type code of the most recent login in shared prefs and reads them
 * back. remember writes both keys and clear removes both. The readers treat the record as absent
 * unless both keys exist, returning null or NONE in that case. showLastLoginAccount combines the
 * type and account reads and shortens mail and WeChat accounts for display, while phone accounts
 * come back as stored.
 */
package com.netease.intelligent.kernel.login

import android.util.Log
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.SharedPrefsManager

object RememberLastLoginUtil {

    private const val TAG = "RememberLastLoginUtil"

    private const val LAST_LOGIN_ACCOUNT_CACHE_NAME = "LAST_LOGIN_ACCOUNT_CACHE_NAME"
    private const val LAST_LOGIN_ACCOUNT_CACHE_TYPE = "LAST_LOGIN_ACCOUNT_CACHE_TYPE"

    /**
     * Separator that splits a mail account into a name and a domain.
     */
    const val SIGNAL = "@"

    /**
     * Type returned when no record exists or reading fails.
     */
    const val NONE = -1
    const val WX = 1
    const val MAIL = 2
    const val PHONE = 3

    /**
     * 获取用于展示的最后一次登录的账号
     */
    fun showLastLoginAccount(context: CustomContext): String? {
        // When the type is NONE, lastLoginAccount returns null, so the result is null.
        val loginType = lastLoginAccountType(context)
        var account = lastLoginAccount(context, loginType)
        if (loginType == MAIL) {//邮箱号中间省略展示
            // The split must give exactly two parts; for example, "a@b@c" gives three parts and is
            // returned unchanged.
            account?.split(SIGNAL)?.apply {
                if (size == 2) {
                    val name = get(0)
                    val domain = get(1)
                    account = if (name.length > 5) {
                        name.substring(0, 3) + "..." + name.substring(name.length - 1, name.length) + SIGNAL + domain
                    } else {
                        name + SIGNAL + domain
                    }
                }
            }
        } else if (loginType == WX) {//微信号中间省略展示
            account?.run {
                // Example: the 8-character "abcdefgh" becomes "abcde...h", and accounts of 6
                // characters or fewer are unchanged.
                account = if (length > 6) {
                    substring(0, 5) + "..." + substring(length - 1, length)
                } else {
                    this
                }
            }
        }
        return account
    }

    /**
     * 记住上一次登录的方式
     * @param context app可见的上下文
     * @param loginType 微信为1,邮箱为2,手机号为3
     * @param account 账号
     */
    fun remember(context: CustomContext, loginType: Int, account: String) {
        // The account and type are written as two separate calls to the same preferences.
        SharedPrefsManager.getInstance(context).setString(LAST_LOGIN_ACCOUNT_CACHE_NAME, account)
        SharedPrefsManager.getInstance(context).setInt(LAST_LOGIN_ACCOUNT_CACHE_TYPE, loginType)
    }

    /**
     * 清除上次登录方式
     * @param context app可见的上下文
     */
    fun clear(context: CustomContext) {
        SharedPrefsManager.getInstance(context).remove(LAST_LOGIN_ACCOUNT_CACHE_NAME)
        SharedPrefsManager.getInstance(context).remove(LAST_LOGIN_ACCOUNT_CACHE_TYPE)
    }

    /**
     * 获取上次登录方式的账号
     * @param context app可见的上下文
     * @param loginType 微信为1,邮箱为2,手机号为3
     * @return 账号
     */
    fun lastLoginAccount(context: CustomContext, loginType: Int): String? {
        // A record counts only when both keys are present; otherwise the result is null.
        if (SharedPrefsManager.getInstance(context)
                .contains(LAST_LOGIN_ACCOUNT_CACHE_NAME).not()
            || SharedPrefsManager.getInstance(context)
                .contains(LAST_LOGIN_ACCOUNT_CACHE_TYPE).not()
        ) {
            return null
        }
        try {
            val name = SharedPrefsManager.getInstance(context)
                .getString(LAST_LOGIN_ACCOUNT_CACHE_NAME)
            val type = SharedPrefsManager.getInstance(context)
                .getInt(LAST_LOGIN_ACCOUNT_CACHE_TYPE, NONE)
            // The account is returned only if the stored type matches the requested one, and a
            // request for NONE never matches.
            if (type == loginType && type != NONE) {
                return name
            }
        } catch (ex: Throwable) {
            // Read errors are logged and then treated as "no account".
            Log.e(TAG, ex.message, ex)
        }
        return null
    }

    /**
     * 之前的登录方式
     * @param context app可见的上下文
     * @return 微信为1,邮箱为2,手机号为3
     */
    fun lastLoginAccountType(context: CustomContext): Int {
        // Uses the same both-keys rule as lastLoginAccount, so the two readers agree on whether a
        // record exists.
        if (SharedPrefsManager.getInstance(context)
                .contains(LAST_LOGIN_ACCOUNT_CACHE_NAME).not()
            || SharedPrefsManager.getInstance(context)
                .contains(LAST_LOGIN_ACCOUNT_CACHE_TYPE).not()
        ) {
            return NONE
        }
        try {
            return SharedPrefsManager.getInstance(context)
                .getInt(LAST_LOGIN_ACCOUNT_CACHE_TYPE, NONE)
        } catch (ex: Throwable) {
            Log.e(TAG, ex.message, ex)
        }
        return NONE
    }
}
