/*
 * Turns a Retrofit response body into T by reading all of its text, parsing it with the typed
 * adapter and, for a ResponseWrapper with code -12, parsing the same text a second time with Gson.
 */
package com.netease.intelligent.kernel.network.retrofit

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.netease.intelligent.base.model.ResponseWrapper
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException

class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // The text is held in a string so it can be parsed twice below.
        val result = value.string()
        value.use {
            val t = adapter.fromJson(result)
            // For code -12 the untyped result is kept as well
            if (t is ResponseWrapper<*> && t.code == -12) {
                // Parsing against the raw ResponseWrapper class leaves result in Gson's untyped
                // maps and lists, and that form is stored in rawResult alongside the typed t.
                val resp = gson.fromJson<ResponseWrapper<*>>(result, ResponseWrapper::class.java)
                t.apply { rawResult = resp.result }
            }
            return t
        }
    }
}
