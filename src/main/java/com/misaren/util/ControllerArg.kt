package com.misaren.util

import android.os.Bundle
import android.os.Parcelable
import com.bluelinelabs.conductor.Controller
import java.io.Serializable
import kotlin.reflect.KProperty

/**
 * A controller property kept in the controller's Conductor args bundle under the property's
 * name, so it is saved and restored with the controller.
 *
 * Without a [serializer] the value is stored as it is: Boolean, Int, Long, Float, Double,
 * String, Parcelable (e.g. Uri), a List (stored as an ArrayList, so its elements must be
 * Serializable) or another Serializable; null removes the entry. Other types need an
 * [ArgSerializer] (see ArgSerializers.kt). Reading a property that was never set gives null.
 */
class ControllerArg<T>(private val serializer: ArgSerializer<in T, out T>? = null) {

    operator fun getValue(thisRef: Controller, property: KProperty<*>): T {
        val args = thisRef.args
        if (serializer != null) {
            return serializer.deserialize(args, property.name)
        }
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        return args.get(property.name) as T
    }

    operator fun setValue(thisRef: Controller, property: KProperty<*>, value: T) {
        val args = thisRef.args
        if (serializer != null) {
            serializer.serialize(args, property.name, value)
        } else {
            putArg(args, property.name, value)
        }
    }

    private fun putArg(bundle: Bundle, key: String, value: Any?) {
        when (value) {
            null -> bundle.remove(key)
            is Boolean -> bundle.putBoolean(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is List<*> -> bundle.putSerializable(key, value as? ArrayList<*> ?: ArrayList(value))
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException(
                    "Can't keep ${value.javaClass.name} in controller args as '$key'; give ControllerArg an ArgSerializer")
        }
    }
}

/**
 * Writes a [ControllerArg] value of type [I] into the args bundle and reads it back as [O].
 */
interface ArgSerializer<in I, out O> {
    fun serialize(bundle: Bundle, key: String, value: I)
    fun deserialize(bundle: Bundle, key: String): O
}
