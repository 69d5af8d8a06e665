package com.netease.intelligent.kernel.network.retrofit

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads answers through GsonResponseBodyConverter (which keeps the raw result of code -12) and
 * writes @Body parameters as JSON, both with the app's Gson.
 */
class GsonConverterFactory : Converter.Factory() {
    private val gson = GsonUtil.gson

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        GsonResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any, RequestBody> {
        RequestBody.create(MediaType.get("application/json; charset=UTF-8"), gson.toJson(it, type))
    }
}
