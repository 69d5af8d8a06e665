/*
 * Lets Gson fill CharSequence-typed fields by returning the element's string form. Numbers and
 * booleans become their text, while an object makes asString throw.
 */
package com.netease.intelligent.kernel.network.retrofit

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CharSequenceDeserializer : JsonDeserializer<CharSequence> {
    override fun deserialize(
        element: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): CharSequence {
        return element.asString
    }
}
