package com.misaren.util

import android.os.Bundle
import android.os.Parcelable
import com.misaren.networking.TypeAdapters
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/*
 * The [ArgSerializer]s that [ControllerArg] properties use for enums, data objects and lists of
 * Parcelables.
 */

/** An enum stored by its name; [fromName] turns the name back into the value. */
class EnumArgSerializer<E : Enum<E>>(private val fromName: (String) -> E) : ArgSerializer<E?, E> {

    override fun serialize(bundle: Bundle, key: String, value: E?) {
        bundle.putString(key, value?.name)
    }

    /** Throws if no value was stored. */
    override fun deserialize(bundle: Bundle, key: String): E = fromName(bundle.getString(key)!!)
}

/** An optional enum stored by its name; an unset or null value reads back as null. */
class OptEnumArgSerializer<E : Enum<E>>(private val fromName: (String) -> E) : ArgSerializer<E?, E?> {

    override fun serialize(bundle: Bundle, key: String, value: E?) {
        bundle.putString(key, value?.name)
    }

    override fun deserialize(bundle: Bundle, key: String): E? = bundle.getString(key)?.let(fromName)
}

/**
 * A data object of class [clazz]: stored as itself when it is Parcelable, otherwise as JSON.
 * Throws on reading if no value was stored.
 */
class ObjectArgSerializer<T : Any>(private val clazz: Class<T>) : ArgSerializer<T, T> {

    override fun serialize(bundle: Bundle, key: String, value: T) = putObject(bundle, key, value)

    override fun deserialize(bundle: Bundle, key: String): T = getObject(bundle, key, clazz)!!
}

/** Like [ObjectArgSerializer], for an optional object; an unset or null value reads back as null. */
class OptionalObjectArgSerializer<T : Any>(private val clazz: Class<T>) : ArgSerializer<T?, T?> {

    override fun serialize(bundle: Bundle, key: String, value: T?) = putObject(bundle, key, value)

    override fun deserialize(bundle: Bundle, key: String): T? = getObject(bundle, key, clazz)
}

/** An optional Parcelable; an unset or null value reads back as null. */
class OptParcelableArgSerializer<P : Parcelable> : ArgSerializer<P?, P?> {

    override fun serialize(bundle: Bundle, key: String, value: P?) {
        bundle.putParcelable(key, value)
    }

    @Suppress("DEPRECATION")
    override fun deserialize(bundle: Bundle, key: String): P? = bundle.getParcelable(key)
}

/**
 * A list of Parcelables, stored as an ArrayList. An ArrayList is stored as it is, so changes made
 * to the list read from the property stay in the args. Throws on reading if no list was stored.
 */
class ParcelableArrayListArgSerializer<P : Parcelable> : ArgSerializer<List<P>, ArrayList<P>> {

    override fun serialize(bundle: Bundle, key: String, value: List<P>) {
        bundle.putParcelableArrayList(key, value as? ArrayList<P> ?: ArrayList(value))
    }

    @Suppress("DEPRECATION")
    override fun deserialize(bundle: Bundle, key: String): ArrayList<P> = bundle.getParcelableArrayList(key)!!
}

/**
 * The app's Gson adapters (dates, post-processing) without its rule that leaves out `_id` and
 * `dirtyAt` when writing: an argument must read back with its local database id.
 */
private val argGson: Gson by lazy {
    GsonBuilder()
            .registerTypeAdapterFactory(PostProcessingEnabler())
            .registerTypeAdapterFactory(TypeAdapters())
            .create()
}

private fun putObject(bundle: Bundle, key: String, value: Any?) {
    when (value) {
        null -> bundle.remove(key)
        is Parcelable -> bundle.putParcelable(key, value)
        else -> bundle.putString(key, argGson.toJson(value))
    }
}

private fun <T : Any> getObject(bundle: Bundle, key: String, clazz: Class<T>): T? =
        if (Parcelable::class.java.isAssignableFrom(clazz)) {
            @Suppress("DEPRECATION")
            clazz.cast(bundle.getParcelable<Parcelable>(key))
        } else {
            bundle.getString(key)?.let { argGson.fromJson(it, clazz) }
        }
