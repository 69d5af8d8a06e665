/*
 * Configures Bugly crash reporting at startup. init builds a user strategy from DeviceUtil's
 * device ID and model and from MiscUtils' app version. Debug mode is on only for non-release
 * builds, and reports are tagged with the signed-in user's pid. The process name read from /proc
 * decides whether this process is the one that uploads reports.
 */
package com.netease.intelligent.host.util

import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.kernel.auth.Auth
import com.tencent.bugly.crashreport.CrashReport
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object BuglyUtil {

    fun init(context: Context) {
        val packageName = context.packageName
        // Read from /proc rather than an Android API; null means the name could not be read, and
        // that case still allows uploading.
        val processName = getProcessName(Process.myPid())
        val strategy = CrashReport.UserStrategy(context)
        strategy.deviceID = DeviceUtil.getDeviceID(context)
        strategy.deviceModel = DeviceUtil.getPhoneModel()
        strategy.appVersion = MiscUtils.getApplicationVersionName(context)
        // only upload from the main process (or when the process name is unknown)
        strategy.isUploadProcess = processName == null || processName == packageName
        // The third argument is Bugly's debug flag, so it is true whenever MiscUtils.isRelease
        // returns false.
        CrashReport.initCrashReport(
            context,
            "YOUR_BUGLY_APP_ID",
            !MiscUtils.isRelease(context),
            strategy
        )
        // Set after initCrashReport so that reports carry the user's pid as their user ID.
        CrashReport.setUserId(Auth.user.pid.toString())
    }

    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // cmdline holds the process name followed by NUL-separated arguments, and readLine
            // returns null if the file is empty.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // cmdline is padded with NUL characters, so strip all control chars as well
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // Reached only after an exception, which has already been printed and swallowed, so
        // callers see null instead of an error.
        return null
    }
}
