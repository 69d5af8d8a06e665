/*
 * Gson extension helpers. The reified fromJson overloads capture full generic types, so type
 * arguments such as List<Foo> survive erasure. deepCopy reflectively calls the element's own
 * deepCopy.
 */
@file:JvmName("GsonUtilKt")

package com.netease.intelligent.base.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.Objects

inline fun <reified T> Gson.fromJson(json: String): T =
        fromJson(json, object: TypeToken<T>(){}.type)

inline fun <reified T> Gson.fromJson(json: JsonObject): T =
        fromJson(json as JsonElement, object: TypeToken<T>(){}.type)

fun <T> Gson.typedToJson(src: T): String =
        toJson(src)

fun JsonElement.deepCopy(): JsonObject {
    // getDeclaredMethod looks only at the runtime class itself and throws NoSuchMethodException if
    // that class does not declare deepCopy.
    val method = this::class.java.getDeclaredMethod("deepCopy")
    method.isAccessible = true
    // A null result throws NullPointerException with this message, and a copy that is not an
    // object throws ClassCastException.
    return Objects.requireNonNull(method.invoke(this), "null cannot be cast to non-null type com.google.gson.JsonObject") as JsonObject
}
