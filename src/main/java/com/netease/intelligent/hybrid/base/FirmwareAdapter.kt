package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import code.solution.base.CustomContext
import com.netease.intelligent.base.model.UnknownException
import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.Md5Util
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.RSAUtils
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.util.ciphers.Aes
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.nio.channels.FileChannel

class FirmwareAdapter(adapterType: AdapterType, context: Context, webView: JSBridgeWebView?) : BaseBridgeAdapter(adapterType, context, webView) {
    companion object {
        /**
         * Path constants are compared with uri.path in handle; any other path gets code -1.
         */
        const val DOWN_LOAD_URL = "/download"
        const val DECRIPT_VALUE = "/verify"
        const val OPEN_FILE = "/open"
        const val READ_FILE_PART = "/read"
        const val CLOSE_FILE = "/close"
        const val EXIST_FILE = "/exist"
        const val FILE_SUFFIX = ".Firmware"
        const val LENGTH_OF_FILE = "/info"
        const val MD5_OF_FILE = "/md5"
        const val DELETE_FILE = "/delete"
        /**
         * LOAD_FILE_SUCCESS is compared with the HTTP response code in downLoad; the negative
         * codes are thrown as UnknownException codes and reach the caller through handle.
         */
        const val LOAD_FILE_SUCCESS = 200
        const val FILE_NOT_FOUND = -100
        const val FILE_NOT_OPEN = -101
        const val FILE_OUT_OF_BOUND = -102
        private const val HOST = "file"
    }

    /**
     * Open read handles are keyed by the URL string, not by the on-disk name; openFile adds
     * entries and closeFile removes them.
     */
    var mRandomAccessFile = mutableMapOf<String, RandomAccessFile>()
    var mIsClose = false

    override fun close() {
        mIsClose = true
        // Iterates a snapshot of the entries; the map itself is not cleared, so closed handles
        // stay stored under their URLs.
        mRandomAccessFile.toList().forEach {
            it.second.close()
        }
    }

    override fun start() {
    }

    override fun getHost(): String {
        return HOST
    }


    /**
     * Returns false only for URIs with another scheme or host, leaving them to other adapters;
     * once matched it returns true even when the result is an error code.
     */
    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if ("nitbridge" == uri.scheme && uri.host == HOST) {
            val callBack = uri.getQueryParameter("callback")
            val params = mutableMapOf<String, Any?>()
            // Every path, including unknown ones, needs a non-empty url; without one the callback
            // gets -2 and null params before any dispatch.
            val fileUrl = uri.getQueryParameter("url") ?: ""
            if (fileUrl.isEmpty()) {
                call(callBack, -2, null, flutterResult)
                return true
            }

            try {

                when (uri.path) {
                    DOWN_LOAD_URL -> {
                        // Returns at once; downLoad answers later and may call the callback many
                        // times with progress.
                        downLoad(fileUrl, callBack, flutterResult)
                    }
                    DECRIPT_VALUE -> {
                        val signature = uri.getQueryParameter("signatureInBase64") ?: ""
                        if (signature.isEmpty()) {
                            call(callBack, -2, params, flutterResult)
                            return true
                        }
                        // The signature is checked against the bytes of the MD5 string from
                        // md5OfFile, not the file bytes, and the query value is passed as its raw
                        // bytes. A missing file throws FILE_NOT_FOUND first.
                        params["valid"] = RSAUtils.verify(md5OfFile(fileUrl).toByteArray(), signature.toByteArray())
                        call(callBack, 0, params, flutterResult)
                    }
                    OPEN_FILE -> {
                        params["success"] = openFile(fileUrl)
                        call(callBack, 0, params, flutterResult)
                    }
                    READ_FILE_PART -> {
                        // Absent values default to 0; a non-numeric value throws
                        // NumberFormatException, which the generic catch reports as -999.
                        val offSet = uri.getQueryParameter("offset")?.toLong() ?: 0
                        val length = uri.getQueryParameter("length")?.toLong() ?: 0
                        params["data"] = read(fileUrl, offSet, length)
                        call(callBack, 0, params, flutterResult)
                    }
                    CLOSE_FILE -> {
                        // closeFile throws FILE_NOT_OPEN for an unopened URL, so success=true is
                        // only sent after a stored handle was closed.
                        closeFile(fileUrl)
                        params["success"] = true
                        call(callBack, 0, params, flutterResult)
                    }
                    EXIST_FILE -> {
                        params["existed"] = existFile(fileUrl)
                        call(callBack, 0, params, flutterResult)
                    }
                    LENGTH_OF_FILE -> {
                        params["size"] = readFirmwareLength(fileUrl)
                        call(callBack, 0, params, flutterResult)
                    }
                    MD5_OF_FILE -> {
                        params["md5"] = md5OfFile(fileUrl)
                        call(callBack, 0, params, flutterResult)
                    }
                    DELETE_FILE -> {
                        params["success"] = deleteFile(fileUrl)
                        call(callBack, 0, params, flutterResult)
                    }
                    else -> {
                        call(callBack, -1, null, flutterResult)
                    }
                }
            } catch (e: UnknownException) {
                call(callBack, e.code, null, flutterResult)
            } catch (e: Exception) {
                call(callBack, -999, null, flutterResult)
                L.exception(e)
            }
            return true
        }
        return false
    }

    /**
     * Closes any handle already stored for this URL before reopening, so repeated opens do not
     * leak handles. Throws FILE_NOT_FOUND when the directory or file is missing; returns false
     * only when mContext is null.
     */
    fun openFile(fileUrl: String): Boolean {
        mContext?.let {
            mRandomAccessFile[fileUrl]?.close()

            val downDir = FileManager.getExternalDownloadDir(it)
            if (!downDir.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            var file = File(downDir, Aes.md5(fileUrl) + FILE_SUFFIX)
            if (!file.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            mRandomAccessFile[fileUrl] = RandomAccessFile(file, "r")
            return true
        }
        return false
    }

    /**
     * Requires a handle from openFile and clamps the count to the bytes left in the file. For
     * example, with a 1000-byte file, start 900 and count 200 give ac = 1000 - 900 = 100. Each
     * byte is returned as an unsigned int from 0 to 255.
     */
    fun read(fileUrl: String, start: Long, count: Long): MutableList<Int> {
        if (!mRandomAccessFile.containsKey(fileUrl)) {
            throw UnknownException(FILE_NOT_OPEN, null)
        }
        val fileLength = readFirmwareLength(fileUrl)
        val ac = if (start + count > fileLength) {
            fileLength - start
        } else {
            count
        }
        val fcin = mRandomAccessFile[fileUrl]?.channel
        val result = ArrayList<Int>()
        // Maps exactly ac bytes read-only from start; the loop indexes that buffer from 0, so
        // index 0 is the byte at start.
        val byteBuff = fcin?.map(FileChannel.MapMode.READ_ONLY, start, ac)
        for (i in 0 until (ac).toInt()) {
            result.add(ByteUtil.byte2UnsignedInt(byteBuff!![i]))
        }
        // clear only resets the buffer's position and limit; it does not release the mapping.
        byteBuff?.clear()
        return result

    }

    fun closeFile(fileUrl: String) {
        if (!mRandomAccessFile.containsKey(fileUrl)) {
            throw UnknownException(FILE_NOT_OPEN, null)
        }
        // Closes before removing so the key and its open file never go out of step.
        mRandomAccessFile[fileUrl]?.close()
        mRandomAccessFile.remove(fileUrl)
        return
    }

    /**
     * Unlike openFile or readFirmwareLength, a missing directory or file yields false instead of
     * an exception.
     */
    fun existFile(fileUrl: String): Boolean {
        mContext?.let {
            val downDir = FileManager.getExternalDownloadDir(it)
            if (!downDir.exists()) {
                return false
            }
            var file = File(downDir, Aes.md5(fileUrl) + FILE_SUFFIX)
            return file.exists()
        }
        return false
    }

    fun deleteFile(fileUrl: String): Boolean {
        mContext?.let {
            val downDir = FileManager.getExternalDownloadDir(it)
            if (!downDir.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            // Deletion does not close a handle stored for this URL in mRandomAccessFile.
            var file = File(downDir, Aes.md5(fileUrl) + FILE_SUFFIX)
            if (!file.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            try {
                // The -3 thrown here is caught by the catch below, logged, and rethrown as a new
                // -3, so a false return and a thrown exception look the same to the caller.
                if (!file.delete()) throw UnknownException(-3, null)
            } catch (e: Exception) {
                L.exception(e)
                throw UnknownException(-3, null)
            }

            return true
        }
        return false
    }

    fun downLoad(fileUrl: String, callBack: String?, flutterResult: MethodChannel.Result?) {
        val context = mContext
        // With an empty URL or null context nothing runs and no callback is ever made.
        if (StringUtils.notEmpty(fileUrl) && context != null) {
            Observable.create<Any> {
                var fos: FileOutputStream? = null
                var bis: BufferedInputStream? = null
                var conn: HttpURLConnection? = null
                try {
                    val url = URL(fileUrl)
                    conn = url.openConnection() as HttpURLConnection
                    conn.connect()
                    val code = conn.responseCode
                    when (code) {
                        LOAD_FILE_SUCCESS -> {
                            val downDir = FileManager.getExternalDownloadDir(context)
                            var file = File(downDir, Aes.md5(fileUrl) + FILE_SUFFIX)
                            if (!file.exists()) {
                                // FileOutputStream below truncates an existing file, so a new
                                // download replaces an earlier one.
                                file.createNewFile()
                            }
                            val result = mutableMapOf<String, Any>()
                            // contentLength is -1 when the server sends no length.
                            result["expectedSize"] = conn.contentLength
                            result["finished"] = false
                            fos = FileOutputStream(file)
                            bis = BufferedInputStream(conn.getInputStream())
                            val byteArray = ByteArray(1024)
                            var size = bis.read(byteArray)
                            var total = 0
                            while (size != -1) {
                                fos.write(byteArray, 0, size)
                                total += size
                                result["receivedSize"] = total
                                // Emits a copy via toMap so later changes to result do not alter
                                // maps already queued for the main thread. For example, a
                                // 2500-byte body read as 1024, 1024 and 452 bytes gives
                                // receivedSize 1024, 2048, 2500, then a final map with finished
                                // true.
                                it.onNext(result.toMap())
                                size = bis.read(byteArray)
                            }
                            fos.flush()
                            result["finished"] = true
                            it.onNext(result.toMap())
                            try {
                                bis.close()
                            } catch (e: Exception) {
                                L.exception(e)
                            }
                            try {
                                fos.close()
                            } catch (e: Exception) {
                                L.exception(e)
                            }


                        }
                        else -> {
                            // Any status other than 200 ends in onError, and no file is created.
                            it.onError(UnknownException(-3, "load error"))
                        }
                    }
                } catch (e: Exception) {
                    L.exception(e)
                    try {
                        bis?.close()
                    } catch (e: Exception) {
                        L.exception(e)
                    }
                    try {
                        fos?.close()
                    } catch (e: Exception) {
                        L.exception(e)
                    }
                    // The partial file is removed only if the output stream was opened, meaning it
                    // had been created or truncated.
                    if (fos != null) File(FileManager.getExternalDownloadDir(context), Aes.md5(fileUrl) + FILE_SUFFIX).delete()
                    it.onError(UnknownException(-3, "load error"))
                } catch (e: Throwable) {
                    // Non-Exception throwables close both streams and are rethrown; the partial
                    // file is left in place.
                    try {
                        bis?.close()
                    } catch (e: Exception) {
                        L.exception(e)
                    }
                    try {
                        fos?.close()
                    } catch (e: Exception) {
                        L.exception(e)
                    }
                    throw e
                } finally {
                    // Runs on every path, including non-200 responses and rethrown throwables.
                    conn?.disconnect()
                }

            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : MyObserver<Any>(object : CustomContext {
                override fun getAppContext(): Context? {
                    return mContext
                }
            }) {
                // Called once per chunk plus once more at finish, so the callback must accept
                // repeated invocations.
                override fun onNext(result: Any) {
                    call(callBack, 0, result, flutterResult)
                }

                override fun onError(e: Throwable) {
                    call(callBack, -3, null, flutterResult)
                }

            })
        }
    }

    /**
     * Returns 0 only when mContext is null; a missing directory or file throws FILE_NOT_FOUND.
     */
    fun readFirmwareLength(fileUrl: String): Long {
        mContext?.let {
            val downDir = FileManager.getExternalDownloadDir(it)
            if (!downDir.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            var file = File(downDir, Aes.md5(fileUrl) + FILE_SUFFIX)
            if (!file.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            return file.length()
        }
        return 0
    }

    fun md5OfFile(fileUrl: String): String {
        mContext?.let {
            val downDir = FileManager.getExternalDownloadDir(it)
            if (!downDir.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            val file = File(downDir, Aes.md5(fileUrl) + FILE_SUFFIX)
            if (!file.exists()) {
                throw UnknownException(FILE_NOT_FOUND, null)
            }
            // A null result from Md5Util throws NullPointerException here, which handle reports as
            // -999.
            return Md5Util.fileMd5(file)!!
        }
        // Empty string only when mContext is null.
        return ""
    }

    /**
     * Loads the whole file into memory. Returns null when there is no context or the stream cannot
     * be opened; on a read error it returns the array as filled so far.
     */
    fun readFile(fileUrl: String): ByteArray? {
        if (!existFile(fileUrl)) {
            throw UnknownException(FILE_NOT_FOUND, null)
        }
        var result: ByteArray? = null
        mContext?.let {
            val downDir = FileManager.getExternalDownloadDir(it)
            val file = File(downDir, Aes.md5(fileUrl) + FILE_SUFFIX)
            val temp = ByteArray(1024)
            var inputStream: FileInputStream?
            try {
                inputStream = FileInputStream(file)
            } catch (e: Exception) {
                L.exception(e)
                return@let
            }
            try {
                // The array is sized from available(), then 1024-byte chunks are copied in at
                // increasing offsets.
                result = ByteArray(inputStream.available())
                var len = inputStream.read(temp)
                var readIndex = 0
                while (len != -1) {
                    System.arraycopy(temp, 0, result, readIndex, len)
                    readIndex += len
                    len = inputStream.read(temp)
                }
            } catch (e: Exception) {
                L.exception(e)
            } finally {
                try {
                    // Closed in finally so the stream is released whether the copy loop finishes
                    // or throws.
                    inputStream.close()
                } catch (e: Exception) {
                    L.exception(e)
                }
            }

        }
        return result
    }


}
