/*
 * A Gson reader that turns any JSON value into plain collections and boxed values by recursion.
 * Arrays become ArrayList, objects become LinkedTreeMap, and strings, booleans and null map
 * directly. Numbers are narrowed to Int, Long or Double, depending on their text.
 */
package com.netease.intelligent.base.util

import com.google.gson.TypeAdapter
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class MapTypeAdapter : TypeAdapter<Any>() {
    override fun write(out: JsonWriter?, value: Any?) {
    }

    /**
     * Each array element and object value calls read again, so the recursion depth follows the
     * JSON nesting.
     */
    override fun read(reader: JsonReader): Any? {
        val token = reader.peek()
        when (token) {
            JsonToken.BEGIN_ARRAY -> {
                val list = ArrayList<Any?>()
                reader.beginArray()
                while (reader.hasNext()) {
                    list.add(read(reader))
                }
                reader.endArray()
                return list
            }
            JsonToken.BEGIN_OBJECT -> {
                // LinkedTreeMap keeps keys in the order they appear in the input.
                val map = LinkedTreeMap<String, Any?>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    map[name] = read(reader)
                }
                reader.endObject()
                return map
            }
            JsonToken.STRING -> {
                return reader.nextString()
            }
            JsonToken.NUMBER -> {
                // 有更好的方式吗？
                val numberStr = reader.nextString()
                // Any decimal point or exponent gives a Double, for example "1.0" gives 1.0 and
                // "1e3" gives 1000.0.
                if (numberStr.contains(".") || numberStr.contains("e") || numberStr.contains("E")) {
                    return numberStr.toDouble()
                }
                // "42" fits in Int and becomes 42, while "3000000000" is above Int.MAX_VALUE and
                // stays a Long. Text beyond the Long range makes toLong throw
                // NumberFormatException.
                return if (numberStr.toLong() in Int.MIN_VALUE..Int.MAX_VALUE) {
                    numberStr.toInt()
                } else {
                    numberStr.toLong()
                }
            }
            JsonToken.BOOLEAN -> {
                return reader.nextBoolean()
            }
            JsonToken.NULL -> {
                reader.nextNull()
                return null
            }
            else -> {
                // Reached when peek returns NAME, END_ARRAY, END_OBJECT or END_DOCUMENT, which no
                // value branch handles.
                throw IllegalStateException()
            }
        }
    }
}
