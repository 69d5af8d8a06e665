/*
 * Uploads the image behind a Uri as one multipart/form-data POST and parses the JSON reply. The
 * work runs in an Rx chain subscribed on the IO scheduler. The first map builds the request,
 * writes the hand-made multipart body and returns the response text on HTTP 200. The second map
 * turns that text into a ResponseWrapper of UploadResponse with Gson. Any exception thrown inside
 * either map, including the one for a non-200 status, reaches the subscriber as onError.
 */
package com.netease.intelligent.kernel.util

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.network.HeaderManager
import code.solution.base.BaseApplication
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

object UploadUtil {
    /**
     * 30 seconds in milliseconds, used for both the connect timeout and the read timeout.
     */
    private const val TIME_OUT = 1000 * 30 // 超时时间
    private const val CHARSET = "utf-8" // 设置编码

    /**
     * Nothing runs until the result is subscribed, and each subscription repeats the whole upload;
     * key becomes the form field name of the file part.
     */
    fun upload(imageUri: Uri, requestUrl: String, key: String): Observable<ResponseWrapper<UploadResponse>> =
            Observable.just(requestUrl)
                    .subscribeOn(Schedulers.io())
                    .map {
                        val context = BaseApplication.getContext()
                        // The !! throws when the Uri cannot be resolved, so the stream fails
                        // before any connection is opened.
                        val file = FileManager.getFileByUri(context, imageUri)!!
                        // A new UUID per request makes it unlikely that the boundary text also
                        // appears inside the image bytes.
                        val BOUNDARY = UUID.randomUUID().toString()// 边界标识 随机生成
                        val PREFIX = "--"
                        val LINE_END = "\r\n"
                        val CONTENT_TYPE = "multipart/form-data" // 内容类型
                        // The settings below must all be made before getOutputStream, because
                        // opening the output stream starts the request.
                        val urlConnection = URL(it).openConnection() as HttpURLConnection
                        // This finally disconnects on every path, including the ConnectException
                        // thrown for a non-200 status.
                        try {
                        urlConnection.readTimeout = TIME_OUT
                        urlConnection.connectTimeout = TIME_OUT
                        urlConnection.doInput = true // 允许输入流
                        urlConnection.doOutput = true // 允许输出流
                        urlConnection.useCaches = false // 不允许使用缓存
                        urlConnection.requestMethod = "POST" // 请求方式
                        urlConnection.setRequestProperty("Charset", CHARSET) // 设置编码
                        urlConnection.setRequestProperty("connection", "keep-alive")
                        // The boundary declared here has to match the one written into the body
                        // below.
                        urlConnection.setRequestProperty("Content-Type", "$CONTENT_TYPE;boundary=$BOUNDARY")
                        val user = Auth.getCookieString(context)
                        urlConnection.setRequestProperty("Cookie", user)
                        val header = HeaderManager.generateUserAgentHeader(context.appContext)
                        urlConnection.setRequestProperty(header.name, header.value)

                        val dos = DataOutputStream(urlConnection.getOutputStream())// 输出流
                        val sb = StringBuilder()
                        // The part header is "--" plus the boundary, the disposition and
                        // content-type lines, then an empty CRLF line that separates the headers
                        // from the raw file bytes.
                        sb.append(PREFIX)
                        sb.append(BOUNDARY)
                        sb.append(LINE_END)
                        // The file name sent is always avatar.jpeg, whatever file the Uri points
                        // to.
                        sb.append("Content-Disposition: form-data; name=\"$key\"; filename=\"" + "avatar" + ".jpeg\"" + LINE_END)
                        sb.append("Content-Type:image/jpeg" + LINE_END)
                        sb.append("Content-Type: application/octet-stream; charset=$CHARSET$LINE_END")
                        sb.append(LINE_END)
                        dos.write(sb.toString().toByteArray())
                        val input = FileInputStream(file.fileDescriptor)
                        try {
                        val bytes = ByteArray(1024)
                        // Copies the file in 1 KB chunks; read returns -1 at end of file, and the
                        // last chunk may be shorter than 1024, hence write(bytes, 0, len).
                        var len = input.read(bytes)
                        while (len != -1) {
                            dos.write(bytes, 0, len)
                            len = input.read(bytes)
                        }
                        } finally {
                            // Both the input stream and the file handle are closed even if the
                            // copy throws.
                            input.close()
                            file.close()
                        }
                        dos.write(LINE_END.toByteArray())
                        // The closing delimiter has "--" on both sides of the boundary, for
                        // example "--<uuid>--\r\n".
                        val endData = (PREFIX + BOUNDARY + PREFIX + LINE_END).toByteArray()
                        dos.write(endData)
                        dos.flush()
                        dos.close()
                        // Blocks until the server answers or the read timeout expires.
                        val res = urlConnection.responseCode
                        // Only exactly 200 counts as success, so even another 2xx code throws.
                        if (res == HttpURLConnection.HTTP_OK) {
                            val buffer = StringBuilder()
                            val reader = BufferedReader(InputStreamReader(urlConnection.inputStream, CHARSET))
                            // readLine drops line breaks, so a multi-line body is joined into one
                            // string; this is harmless for JSON.
                            var line = reader.readLine()
                            while (line != null) {
                                buffer.append(line)
                                line = reader.readLine()
                            }
                            reader.close()
                            // As the last expression of the if branch, this string becomes the
                            // result of the map.
                            buffer.toString()
                        } else {
                            throw ConnectException()
                        }
                        } finally {
                            urlConnection.disconnect()
                        }
                    }.map {
                        // The anonymous TypeToken subclass keeps the generic arguments, so Gson
                        // builds a ResponseWrapper<UploadResponse> rather than a raw type.
                        Gson().fromJson(it, object : TypeToken<ResponseWrapper<UploadResponse>>() {}.type)
                    }

    /**
     * url stays null unless the JSON supplies it; Gson sets even val fields by reflection.
     */
    class UploadResponse {
        val url: String? = null
    }
}
