/*
 * Entry points for runtime permissions. requestPermissionIfNotGranted hands the list and callbacks
 * to FlyPermissionRequestActivity through its companion fields and then launches it, while
 * checkPermissionGranted tests grants with no UI at all. openPermissionSetting sends the user to a
 * settings screen. It reads the MIUI version through a getprop child process: a version below 10
 * opens the MIUI security center component, and anything else opens the standard app details page.
 */
package code.solution.util.permission

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object FlyPermission {
    /**
     * 请求权限（如果没有授予过的话），授予后直接回调；被拒绝后弹出提示框，可跳转到手机设置
     *
     * @param context            上下文
     * @param flyPermissions     权限列表
     * @param success            请求权限或授予无需请求权限的回调
     * @param fail               权限被拒绝后关闭提示框时的回调
     */
    fun requestPermissionIfNotGranted(context: Context, flyPermissions: List<FlyPermissionItem>, success: (() -> Unit)? = null, fail: (() -> Unit)? = null) {
        // The activity reads and clears these in onCreate, so they must be set before
        // startActivity; a second call that comes before that onCreate replaces them.
        FlyPermissionRequestActivity.flyPermissionsParam = flyPermissions
        FlyPermissionRequestActivity.successParam = success
        FlyPermissionRequestActivity.failParam = fail

        val intent = Intent(context, FlyPermissionRequestActivity::class.java)
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 权限是否被授予
     * @return true为都已授权，false为存在未授权
     */
    fun checkPermissionGranted(context: Context, flyPermissions: List<FlyPermissionItem>): Boolean {
        for (item in flyPermissions) {
            // Returns false at the first denied flag; an empty list returns true.
            if (ContextCompat.checkSelfPermission(context, item.flag) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * 打开app设置页面
     *
     * @param activity 上下文
     */
    fun openPermissionSetting(activity: Activity) {
        // 针对小米系统的机型直接定位到对应的权限管理
        val miuiVersion = miuiVersion
        if (!miuiVersion.isNullOrEmpty()) {
            var version = 0
            try {
                // Drops the first character and parses the rest, so "V9" gives 9; if parsing
                // fails, version stays 0 and the MIUI component path is taken.
                version = miuiVersion!!.substring(1).toInt()
            } catch (ignore: Throwable) {
            }

            if (version < 10) {
                val componentName = ComponentName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty")
                val intent = Intent()
                intent.component = componentName
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            } else {
                openOriginPermissionSetting(activity)
            }
        } else {
            openOriginPermissionSetting(activity)
        }
    }

    /**
     * 直接打开app设置页面
     *
     * @param activity 上下文
     */
    private fun openOriginPermissionSetting(activity: Activity) {
        // The package: URI selects this app's own details page.
        val packageURI = Uri.parse("package:" + activity.packageName)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
        activity.startActivity(intent)
    }

    /**
     * 获取系统指定的属性
     *
     * @param propName 需要获取的属性名
     * @return 属性值
     */
    @Throws(IOException::class)
    private fun getSystemProperty(propName: String): String {
        var line: String
        var reader: BufferedReader? = null
        var process: Process? = null
        try {
            // Runs the getprop shell command and keeps only the first line of its output; any
            // exception is rethrown as IOException.
            process = Runtime.getRuntime().exec("getprop $propName")
            reader = BufferedReader(InputStreamReader(process.inputStream), 1024)
            line = reader.readLine()
            reader.close()
        } catch (e: Exception) {
            throw IOException("unknow exception", e)
        } finally {
            if (reader != null) {
                reader.close()
            }
            process?.destroy()
        }
        return line
    }

    /**
     * 获取miui版本
     *
     * @return version or null
     */
    private val miuiVersion: String?
        get() {
            var version: String? = null
            try {
                // An IOException from the lookup yields null, which openPermissionSetting treats
                // as a non-MIUI device and so opens the standard page.
                version = getSystemProperty("ro.miui.ui.version.name")
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return version
        }
}
