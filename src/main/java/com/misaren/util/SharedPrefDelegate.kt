/*
 * Backs a Controller property with a value kept in the default SharedPreferences, while subclasses
 * define how that value is read from and written under prefKey. The preferences come from the
 * controller's application context on first use and are cached. The last value read is cached as
 * well.
 */
package com.misaren.util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.bluelinelabs.conductor.Controller
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Generic shared pref delegate.
 */
abstract class SharedPrefDelegate<T>(val prefKey: String) : ReadWriteProperty<Controller, T> {

    private var prefs: SharedPreferences? = null
    private var value: T? = null

    private fun prefs(controller: Controller): SharedPreferences {
        if(prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(controller.applicationContext)
        return prefs!!
    }

    abstract fun getValue(prefs: SharedPreferences): T
    abstract fun setValue(editor: SharedPreferences.Editor, value: T): SharedPreferences.Editor

    /**
     * Storage is read only while the cache is empty. Later reads return the cached value without
     * touching the preferences.
     */
    override fun getValue(thisRef: Controller, property: KProperty<*>): T {
        if (value == null)
            value = getValue(prefs(thisRef))
        return value!!
    }

    override fun setValue(thisRef: Controller, property: KProperty<*>, value: T) {
        val prefs = prefs(thisRef)
        val editor = prefs.edit()
        setValue(editor, value).apply()
        // Reads the value back after apply, so the cache holds what storage now returns rather
        // than the argument that was passed.
        this.value = getValue(prefs)
    }
}
