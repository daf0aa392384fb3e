/*
 * Saved-state relay for a String. If the key is absent, restoring uses the default supplier, and
 * an existing relay is updated in place.
 */
package com.misaren.util

import android.os.Bundle
import com.misaren.extensions.current
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Saved state relay implementation for String.
 */
class StringSavedStateRelay(default: () -> String) : SavedStateRelay<String>(default) {

    override fun restoreFromBundle(name: String, bundle: Bundle) {
        // valueDefault() is called even when the bundle holds the key.
        val saved = bundle.getString(name, valueDefault())
        if (value != null)
            value!!.current = saved
        else
            value = BehaviorRelay.createDefault(saved)
    }

    override fun saveToBundle(name: String, bundle: Bundle) {
        // The relay must already exist when saving.
        bundle.putString(name, value!!.current)
    }
}
