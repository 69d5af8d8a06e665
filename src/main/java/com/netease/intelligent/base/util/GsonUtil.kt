/*
 * Provides one lazily built Gson shared by every caller. It can deserialize CharSequence fields,
 * which Gson cannot create from an interface on its own.
 */
package com.netease.intelligent.base.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

object GsonUtil {
    fun getGson(): Gson = gson

    /**
     * Renames the Java getter so that it does not clash with the getGson() method above.
     */
    @get:JvmName("gsonInstance")
    val gson: Gson by lazy {
        GsonBuilder()
                .registerTypeAdapter(CharSequence::class.java, object : JsonDeserializer<CharSequence> {
                    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CharSequence {
                        // Uses the element's string value, or an empty string when the element
                        // passed is null.
                        return json?.asString ?: ""
                    }

                })
                .create()
    }

}
