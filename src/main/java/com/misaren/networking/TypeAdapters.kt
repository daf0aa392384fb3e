/*
 * Gives Gson custom handling for two types, chosen by raw class. Unit values are skipped when read
 * and produce no output when written. Date values are written in ISO 8601 and read from ISO 8601
 * or from several fallback formats. Once the factory is registered with Gson, every Unit or Date
 * field goes through these adapters, and other types fall back to Gson's own handling.
 */
package com.misaren.networking

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.bind.util.ISO8601Utils
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.DateFormat
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TypeAdapters : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        when (type.rawType) {
            // A Unit body or field is consumed and discarded, so responses with content still
            // parse when nothing is needed from them.
            Unit::class.java -> {
                @Suppress("UNCHECKED_CAST")
                IgnoreTypeAdapter(Unit) as TypeAdapter<T>
            }
            Date::class.java -> {
                @Suppress("UNCHECKED_CAST")
                DateTypeAdapter() as TypeAdapter<T>
            }
            else -> null
        }

    /**
     * Whatever JSON value is present, including a whole object or array, is skipped and the fixed
     * returnValue is returned.
     */
    internal class IgnoreTypeAdapter<T : Any>(private val returnValue: T) : TypeAdapter<T>() {

        override fun write(out: JsonWriter?, value: T?) = Unit
        override fun read(`in`: JsonReader): T = returnValue.also { `in`.skipValue() }
    }

    internal class DateTypeAdapter : TypeAdapter<Date>() {

        /**
         * Tried in list order after ISO 8601 fails; the third format uses the device's default
         * locale, so what it accepts depends on device settings.
         */
        private val possibleDateFormats = listOf<DateFormat>(
            SimpleDateFormat("yyyy-MM-dd", Locale.US),
            DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                Locale.US
            ),
            DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM
            ),
            SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US)
        )

        /**
         * A null date becomes JSON null; any other is written in ISO 8601 form.
         */
        override fun write(out: JsonWriter?, value: Date?) {
            if (value == null) {
                out?.nullValue()
            } else {
                out?.value(ISO8601Utils.format(value))
            }
        }

        override fun read(`in`: JsonReader): Date? {
            // The null token must be consumed before returning, or the reader would stay on it.
            if (`in`.peek() == JsonToken.NULL) {
                `in`.nextNull()
                return null
            }
            val input = `in`.nextString()
            try {
                // ISO 8601 is tried first, matching what write produces.
                return ISO8601Utils.parse(input, ParsePosition(0))
            } catch (ignored: ParseException) {
                // try other formats
            }
            // DateFormat instances keep internal state and are not thread-safe, so the shared list
            // is locked while parsing.
            synchronized(possibleDateFormats) {
                possibleDateFormats.forEach {
                    try {
                        return it.parse(input)
                    } catch (ignored: ParseException) {
                        // try other formats
                    }
                }
            }
            // Reached only when every format fails; the raw input becomes the exception message.
            throw JsonSyntaxException(input, ParseException(input, 0))
        }
    }
}
