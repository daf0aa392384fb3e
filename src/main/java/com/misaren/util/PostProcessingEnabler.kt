package com.misaren.util

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * A Gson [TypeAdapterFactory] that calls [PostProcessable.gsonPostProcess] on every object of a
 * [PostProcessable] type right after Gson has read it. Other types are left to Gson.
 */
class PostProcessingEnabler : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!PostProcessable::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        // The adapter Gson would use without this factory.
        val delegate = gson.getDelegateAdapter(this, type)

        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            override fun read(reader: JsonReader): T {
                val obj = delegate.read(reader)
                (obj as? PostProcessable)?.gsonPostProcess()
                return obj
            }
        }
    }
}
