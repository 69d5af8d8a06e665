/*
 * A singleton of storage helpers. It resolves app cache and app-specific external directories,
 * deletes and measures file trees, builds shareable image Uris, and writes streams and bitmaps to
 * disk. The external-directory getters throw BaseException(3) when storage is not mounted or
 * Android returns no directory, and they create the directory through ensurePath. The save helpers
 * catch I/O errors instead of throwing them, and report failure through a return value or a
 * printed stack trace.
 */
package com.netease.intelligent.base.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import code.solution.base.BaseApplication
import code.solution.base.BaseException
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileManager {

    private val PHOTO_DIR_NAME = "photo"
    private val DOWNLOAD_DIR_NAME =  "download"
    /**
     * Filled from the first context passed to getCacheDir; later contexts are ignored.
     */
    private var mCacheDir: File? = null

    private val isExternalStorageWritable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    fun getCacheDir(context: Context): File {
        if (mCacheDir == null)
            mCacheDir = context.cacheDir
        return mCacheDir!!
    }

    fun getExternalPhotoDir(context: Context): File {
        return getExternalFilesDir(context, PHOTO_DIR_NAME)
    }

    fun getExternalDownloadDir(context: Context): File {
        return getExternalFilesDir(context, DOWNLOAD_DIR_NAME)
    }

    private fun getExternalFilesDir(context: Context, dir: String): File {
        if (!isExternalStorageWritable) {
            throw BaseException(3)
        }
        // getExternalFilesDir can return null when shared storage is unavailable, which leads to
        // the throw below.
        context.getExternalFilesDir(dir)?.run {
            absolutePath.also { ensurePath(it) }
            return this
        } ?: throw BaseException(3)
    }

    fun getExternalCacheDir(context: Context): File {
        if (!isExternalStorageWritable) {
            throw BaseException(3)
        }
        context.externalCacheDir?.run {
            absolutePath.also { ensurePath(it) }
            return this
        } ?: throw BaseException(3)
    }

    /**
     * Synchronized on the FileManager object so that concurrent callers do not race on mkdirs. A
     * failure is only logged, so callers still receive the File.
     */
    @Synchronized
    private fun ensurePath(path: String) {
        val file = File(path)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                L.warn("create directory $path" + "failed")
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The result reflects
     * only the top-level delete, since child failures are ignored. A media-scan broadcast is sent
     * for every existing path, even when its delete fails.
     */
    fun removeFile(context: Context, file: File): Boolean {
        var success = false
        if (file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (child in files) {
                        removeFile(context, child)
                    }
                }
            }
            success = file.delete()
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
        return success
    }

    /**
     * Sums file lengths recursively. For example, a folder holding 100 and 200 byte files plus a
     * subfolder with a 50 byte file gives 350. A missing path gives 0.
     */
    fun getFileSize(f: File): Long {
        var size: Long = 0
        if (f.exists()) {
            if (f.isDirectory) {
                val files = f.listFiles()
                if (files != null) {
                    for (subF in files) {
                        size += if (subF.isDirectory) getFileSize(subF) else subF.length()
                    }
                }
            } else if (f.isFile) {
                size = f.length()
            }
        }
        return size
    }

    fun getImageFileUri(context: Context, applicationId: String, fileName: String): Uri {
        var imageStorageDir: File? = null
        // A storage failure is only logged, so the method still builds a Uri.
        try {
            imageStorageDir = getExternalPhotoDir(context)
        } catch (e: BaseException) {
            L.exception(e)
        }
        if (imageStorageDir != null && !imageStorageDir.exists()) {
            imageStorageDir.mkdirs()
        }
        val imageFile = File(imageStorageDir.toString() + File.separator + fileName)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(BaseApplication.getContext(), "$applicationId.provider", imageFile)
        } else {
            Uri.fromFile(imageFile)
        }
    }

    /**
     * Opens the file read-only. It may throw FileNotFoundException, and the caller must close the
     * returned descriptor.
     */
    fun getFileByUri(context: Context, uri: Uri): ParcelFileDescriptor? {
        val cr = context.contentResolver
        return cr.openFileDescriptor(uri, "r")
    }

    /**
     * Copies the stream in 1024-byte chunks. An IOException is printed rather than thrown, which
     * can leave targetFile partly written.
     */
    fun save2Local(targetFile: File, inputStream: InputStream) {
        try {
            inputStream.use { FileOutputStream(targetFile).use { outputStream ->
            val buffer = ByteArray(1024)
            var beRead = inputStream.read(buffer)
            while (-1 != beRead) {
                outputStream.write(buffer, 0, beRead)
                beRead = inputStream.read(buffer)
            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
            } }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the parent directory, then writes the bitmap as JPEG at quality 100. Returns 0 on
     * success and -1 on an I/O failure.
     */
    fun saveBitmap2Local(file: File, bitmap: Bitmap): Int {
        val dir = file.parentFile
        ensurePath(dir.absolutePath)

        try {
            FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            return 0
            }
        } catch (fnfe: FileNotFoundException) {
            fnfe.printStackTrace()
            return -1
        } catch (e: IOException) {
            e.printStackTrace()
            return -1
        }

    }

    /**
     * Writes the bitmap to a JPEG named after the current millisecond time, in a fixed folder
     * under the external storage root. It then asks the media scanner to index the file. Returns
     * false for a null bitmap or an IOException, otherwise the compress result.
     */
    fun saveImageToGallery(context: android.content.Context, bmp: Bitmap?): Boolean {
        // 首先保存图片
        if (bmp == null) {
            return false
        }
        val imgPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "dearxy"

        val appDir = File(imgPath)
        if (!appDir.exists()) {
            appDir.mkdir()
        }

        val fileName = String.format("%s.jpg", System.currentTimeMillis().toString())
        val file = File(appDir, fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            val compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            val uri = Uri.fromFile(file)
            // 通知系统媒体扫描新文件
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            return compressed
        } catch (e: IOException) {
            L.exception(e)
            return false
        } finally {
            try {
                fos?.close()
            } catch (e: Exception) {
                L.exception(e)
            }

        }
    }
}
