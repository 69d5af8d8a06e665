/*
 * Gives Retrofit a string converter for enum parameters. Returning null for types that are not
 * enums, including parameterized types, lets Retrofit ask the next registered factory.
 */
package com.netease.intelligent.kernel.network.retrofit

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Field
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

// Converts enum values to strings using their @SerializedName value, falling back to the enum name
class GsonEnumConverterFactory : Converter.Factory() {

    override fun stringConverter(
        type: Type?,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, String>? {
        return if (type is Class<*> && type.isEnum) {
            @Suppress("UNCHECKED_CAST")
            Converter<Any, String> { value ->
                getSerializedNameValue(value as Enum<*>) ?: value.name
            }
        } else null
    }

    private fun <T : Enum<*>> getSerializedNameValue(e: T): String? {
        try {
            // For a constant ACTIVE annotated @SerializedName("active"), this reads the public
            // static field ACTIVE and yields "active". Without the annotation it yields null, and
            // the converter then sends "ACTIVE".
            val field: Field = e.javaClass.getField(e.name)
            val annotation = field.getAnnotation(SerializedName::class.java)
            return annotation?.value
        } catch (e: NoSuchFieldException) {
            // A missing field is only logged. The null return makes the converter fall back to the
            // constant's name.
            e.printStackTrace()
        }
        return null
    }
}
