/*
 * Saved-state relay for a List<String>, stored in a Bundle as a string ArrayList. If the key is
 * absent, restoring falls back to the default supplier.
 */
package com.misaren.util

import android.os.Bundle
import com.misaren.extensions.current
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Saved state relay implementation for list of string.
 */
class StringListSavedStateRelay(default: () -> List<String>) : SavedStateRelay<List<String>>(default) {

    override fun restoreFromBundle(name: String, bundle: Bundle) {
        val saved = bundle.getStringArrayList(name) ?: valueDefault()
        if (value != null)
            // An existing relay is updated in place, so its current observers receive the restored
            // list.
            value!!.current = saved
        else
            value = BehaviorRelay.createDefault(saved)
    }

    override fun saveToBundle(name: String, bundle: Bundle) {
        // Bundle needs an ArrayList, so the current list is copied into one. The relay must
        // already exist.
        bundle.putStringArrayList(name, ArrayList(value!!.current))
    }
}
