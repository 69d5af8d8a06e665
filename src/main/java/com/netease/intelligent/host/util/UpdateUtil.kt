/*
 * Checks a server for a newer app build, offers it in an update dialog, downloads the APK and
 * opens the system installer. check sends the installed version code and source, then routes the
 * reply to a CheckUpdateListener; when a callback returns false, the default dialog or toast is
 * shown instead. showConfirm leads the dialog's OK action through a storage-permission prompt into
 * download. download runs an AsyncTask that writes the file and reports to a DownloadListener, and
 * showDownloadProgress supplies one backed by a ProgressDialog. The object's fields are shared by
 * all calls, so a second concurrent download would overwrite the cancel flag, length and dialog of
 * the first.
 */
package com.netease.intelligent.host.util

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import androidx.core.content.FileProvider
import code.solution.base.BaseActivity
import code.solution.base.BaseException
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.UtilException
import com.netease.intelligent.base.util.ciphers.BuildUtil
import com.netease.intelligent.host.modules.update.UpdateCheckRequest
import com.netease.intelligent.host.modules.update.UpdateCheckResponse
import com.netease.intelligent.host.modules.update.UpdateDialog
import com.netease.intelligent.host.modules.update.UpdateService
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object UpdateUtil {
    /**
     * Created anew by each showDownloadProgress call and driven only by the listener it returns.
     */
    private var mDownloadProgress: ProgressDialog? = null
    /**
     * Set on the background thread from contentLength and used as the denominator for progress
     * percentages.
     */
    private var mDownloadFileLength = 0L
    /**
     * Cleared when each download starts, set by the dialog's cancel button, and polled by the
     * background loop after every chunk.
     */
    private var mDownloadCancel = false

    /**
     * Filled with "app-update", so every download goes to the same app-update.apk file.
     */
    private val TMP_FILE = "%s.apk"

    // 0-没有数据; 1-有数据; -1-没有请求过
    var updateStatus = -1

    /**
     * Generates a Java overload without showDot, which then defaults to false.
     */
    @JvmOverloads
    fun check(activity: BaseActivity, listener: CheckUpdateListener, showDot: Boolean = false) {
        // Stays 0 if the version lookup throws, and the request is still sent with cver 0.
        var ver = 0
        try {
            ver = MiscUtils.getApplicationVersionCode(activity)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: UtilException) {
            e.printStackTrace()
        }

        val params = UpdateCheckRequest()
        params.sdk = Build.VERSION.SDK_INT
        params.p = MiscUtils.PRODUCT_NAME
        params.source = MiscUtils.getSource(activity)
        params.cver = ver

        UpdateService.check(params).subscribe(object : MyObserver<ResponseWrapper<UpdateCheckResponse>>(activity) {
            override fun onNext(t: ResponseWrapper<UpdateCheckResponse>) {
                try {
                    val data = t.result
                    // An update counts only when code is 1 and result is non-null; any other reply
                    // is treated as no update.
                    if (t.code == 1 && data != null) {
                        // updateStatus changes only for showDot calls, so otherwise it keeps its
                        // last value, -1 if never set.
                        if(showDot) {
                            updateStatus = 1
                        }

                        // A true return means the listener handled the update itself; false falls
                        // back to the default dialog.
                        if (!listener.hasUpdate(data)) {
                            showConfirm(activity, data)
                        }
                    } else {
                        if(showDot) {
                            updateStatus = 0
                        }
                        if (!listener.noUpdate()) {
                            UIUtils.showToast(activity, "没有新版本╮(╯_╰)╭")
                        }
                    }
                } catch (e: Exception) {
                    // Also reached when the listener or showConfirm throws inside onNext, so such
                    // failures show the network toast.
                    if (!listener.onError()) {
                        UIUtils.showToast(activity, "网络异常，请重试")
                    }
                }

            }

            override fun onError(e: Throwable) {
                if (!listener.onError()) {
                    UIUtils.showToast(activity, "网络异常，请重试")
                }
            }
        })
    }

    /**
     * Each callback returns true when it has handled the outcome, which suppresses the default UI
     * in check.
     */
    interface CheckUpdateListener {
        fun hasUpdate(data: UpdateCheckResponse): Boolean
        fun noUpdate(): Boolean
        fun onError(): Boolean
    }

    fun showConfirm(activity: BaseActivity, data: UpdateCheckResponse) {
        val force = data.force
        // Null fields become empty strings; an empty url makes URL() throw MalformedURLException,
        // an IOException, so the download ends in onError.
        val url = data.url ?: ""
        val title = data.title ?: ""
        val desc = data.desc ?: ""
        val version = data.version ?: ""

        val dialog = UpdateDialog(activity)
        dialog.version = version
        dialog.desc = desc
        dialog.force = force
        dialog.okListener = {
            PermissionsDialogs.showStorageTips(activity) {
                PermissionUtil.requestPermission(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                    download(url, showDownloadProgress(activity, dialog.force))
                })
            }
        }
        dialog.show()
    }

    interface DownloadListener {
        fun onStart()
        fun onFinish(apk: Uri?)
        fun onProgressUpdate(progress: Int)
        fun onError()
    }

    fun download(url: String, listener: DownloadListener) {
        listener.onStart()
        // Reset so that a cancel left over from an earlier download cannot stop this one.
        mDownloadCancel = false

        object : AsyncTask<Void, Long, Int>() {
            var mApk: Uri? = null

            override fun doInBackground(vararg params: Void?): Int {
                var connection: HttpURLConnection? = null
                var fileOutputStream: FileOutputStream? = null
                var inputStream: InputStream? = null
                // Stays 0 if an exception occurs before the response code is read, and
                // onPostExecute treats 0 as an error.
                var ret = 0
                try {
                    val fileUrl = URL(url)
                    connection = fileUrl.openConnection() as HttpURLConnection
                    connection.connect()
                    // getInputStream throws for 4xx and 5xx responses, so those end in the
                    // IOException catch with ret still 0.
                    inputStream = BufferedInputStream(connection.inputStream)
                    val code = connection.responseCode
                    ret = code

                    if (code == HttpURLConnection.HTTP_OK) {
                        mDownloadFileLength = connection.contentLength.toLong()
                        val tmpDir = FileManager.getExternalDownloadDir(IntelligentApplication.INSTANCE)
                        if (!tmpDir.exists()) {
                            // mkdir creates only the last directory level.
                            tmpDir.mkdir()
                        }

                        val tmpFile = File(tmpDir, String.format(UpdateUtil.TMP_FILE, "app-update"))
                        if (!tmpFile.exists()) {
                            tmpFile.createNewFile()
                        }
                        fileOutputStream = FileOutputStream(tmpFile)
                        val buffer = ByteArray(1024)
                        var read = inputStream.read(buffer)
                        var total = 0L
                        // Progress is published once per chunk of up to 1024 bytes; 512000 of
                        // 1024000 bytes gives 50 in onProgressUpdate.
                        while (read != -1) {
                            fileOutputStream.write(buffer, 0, read)
                            total+=read
                            publishProgress(total)
                            // The check comes after the write, so a cancelled download leaves a
                            // partial file and mApk stays null.
                            if(mDownloadCancel) {
                                break
                            }
                            read = inputStream.read(buffer)
                        }
                        fileOutputStream.flush()
                        // A cancelled download still returns 200, so onFinish runs with a null Uri
                        // and only dismisses the dialog.
                        if (!mDownloadCancel) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                mApk = FileProvider.getUriForFile(IntelligentApplication.INSTANCE, BuildUtil.getApplicationId()+ ".provider", tmpFile)
                            }else {
                                mApk = Uri.fromFile(tmpFile)
                            }
                        }
                    }
                } catch (e: IOException) {
                    L.exception(e)
                } catch (e: BaseException) {
                    L.exception(e)
                } finally {
                    try {
                        fileOutputStream?.close()
                        inputStream?.close()
                    } catch (e: IOException) {
                        L.exception(e)
                    }
                }
                return ret
            }

            override fun onPostExecute(result: Int?) {
                // Any code other than 200, including the 0 left by exceptions, goes to onError.
                if (result == null || result != HttpURLConnection.HTTP_OK) {
                    listener.onError()
                } else {
                    listener.onFinish(mApk)
                }
                super.onPostExecute(result)
            }

            override fun onProgressUpdate(vararg values: Long?) {
                // Percentage of bytes received: 256000 of 1024000 gives 25.
                val progress = (1.0 * values[0]!! / (1.0 * mDownloadFileLength) * 100).toInt()
                listener.onProgressUpdate(progress)
            }
        }.execute()
    }

    fun showDownloadProgress(context: BaseActivity, isForce: Boolean): DownloadListener {
        mDownloadProgress = ProgressDialog(context)
        mDownloadProgress!!.setMessage("正在更新")
        mDownloadProgress!!.isIndeterminate = false
        // The back key cannot close it; only the cancel button can, and only when the update is
        // not forced.
        mDownloadProgress!!.setCancelable(false)
        mDownloadProgress!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        if (!isForce) {
            // Pressing it dismisses the dialog and sets the flag; the loop stops after its next
            // chunk.
            mDownloadProgress!!.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dialog, which -> mDownloadCancel = true }
        }
        // Matches the 0 to 100 percentage computed in onProgressUpdate.
        mDownloadProgress!!.max = 100
        mDownloadProgress!!.setProgressNumberFormat("正在下载，请稍候…")
        return object : DownloadListener {
            override fun onProgressUpdate(progress: Int) {
                mDownloadProgress!!.progress = progress
            }

            override fun onStart() {
                mDownloadProgress!!.show()
            }

            override fun onFinish(apk: Uri?) {
                if (context.isValid()) {
                    mDownloadProgress!!.dismiss()
                }
                if (apk != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Lets the installer read the FileProvider content URI, which it could not
                    // open otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Needed because the listener may start the installer after the activity has
                    // changed state.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(apk, "application/vnd.android.package-archive")
                    context.startActivity(intent)
                }
            }

            override fun onError() {
                if (context.isValid()) {
                    mDownloadProgress!!.dismiss()
                }
                // The toast appears even when the dialog was not dismissed because the context was
                // no longer valid.
                UIUtils.showToast(context, "网络异常，请重试")
            }
        }
    }
}
