/*
 * Gathers permission and notification helpers: opening the system notification settings page,
 * reading whether notifications are allowed, checking runtime permissions through BaseActivity,
 * and requesting permissions. Settings and notification calls default to the application context.
 * Requests go through OnResultProxy, and the grant array is reduced to one success or failure
 * callback.
 */
package com.netease.intelligent.base.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity

object PermissionUtil {

    /**
     * 跳转到权限管理页
     *
     * @param context
     */
    fun showNotifySetting(context: Context = BaseApplication.getContext()) {
        val localIntent = Intent()
        // A new task is required because the default context is the application context, not an
        // activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        when {
            // From API 26 the notification settings page takes the package through the platform
            // extra.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                localIntent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
            }
            // On API 21 to 25 the same page is opened with the "app_package" and "app_uid" extras
            // instead, e.g. API 23 takes this branch.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                localIntent.putExtra("app_package", context.packageName)
                localIntent.putExtra("app_uid", context.applicationInfo.uid)
            }
            // KitKat exactly falls back to the app details page with a "package:" URI.
            Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT -> {
                localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                localIntent.addCategory(Intent.CATEGORY_DEFAULT)
                localIntent.data = Uri.parse("package:" + context.packageName)
            }
            else -> {
                // Anything below KitKat also opens app details, with the URI built from parts.
                localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                localIntent.data = Uri.fromParts("package", context.packageName, null)
            }
        }
        context.startActivity(localIntent)
    }

    private const val CHECK_OP_NO_THROW = "checkOpNoThrow"
    private const val OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"

    fun isNotificationEnabled(context: Context = BaseApplication.getContext()): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun checkNotificationStatus(context: Context = BaseApplication.getContext()): Boolean {
        val instance: SharedPrefsManager = SharedPrefsManager.getInstance(object : CustomContext {
            override fun getAppContext(): Context {
                return context
            }
        })
        // The stored SHOW_SYS_NOTIFICATION flag counts only when present: absent means allowed,
        // while a stored false gives false whatever the system says.
        val granted = if (instance.contains("SHOW_SYS_NOTIFICATION")) !(!instance.getBooleanFiled("SHOW_SYS_NOTIFICATION")) else true

        // Notifications count as on only when both the stored flag and the system notification
        // switch allow them.
        return granted && isNotificationEnabled()
    }

    /**
     * 判断是否有权限
     *
     * @param permission 权限
     * @return 有权限时为 true
     */
    fun checkPermission(activity: BaseActivity, permission: String): Boolean {
        return activity.checkPermission(permission)
    }

    fun checkPermission(activity: BaseActivity, vararg permissions: String): Boolean {
        // Starts true, so an empty permission list yields true; any permission that is not granted
        // turns the result false.
        var all: Boolean = true
        permissions.forEach {
            if (!checkPermission(activity, it)) {
                all = false
                return@forEach
            }
        }
        return all
    }

    /**
     * activity 为空时直接回调失败
     */
    fun requestPermission(
        activity: FragmentActivity?,
        permissions: Array<String>,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        // With no activity, nothing is requested and failure is reported at once.
        if (activity == null) {
            onFail?.invoke()
            return
        }
        // Each call builds a proxy, which reuses the tagged fragment if the activity already has
        // one; the callback ignores the returned request code.
        OnResultProxy(activity).requestPermissions(permissions, BaseEntry.getSelfRequestCode(),
            object : OnResultProxy.PermissionResultCallback {
                override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
                    // Starting from isNotEmpty makes an empty result count as failure; e.g.
                    // [GRANTED, DENIED] gives onFail, [GRANTED] gives onSuccess.
                    var all: Boolean = grantResults.isNotEmpty()
                    for (g in grantResults) {
                        if (g != PackageManager.PERMISSION_GRANTED) {
                            all = false
                            break
                        }
                    }
                    if (all) onSuccess?.invoke() else onFail?.invoke()
                }

            }
        )
    }
}
