/*
 * Keeps a BehaviorRelay's current value in a Bundle through a StateSerializer, keyed by name.
 */
package com.misaren.util

import android.os.Bundle
import com.misaren.extensions.current
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * A [SavedStateRelay] that decodes and serializes the underlying relay using a [StateSerializer].
 */
class SerializerSavedStateRelay<T : Any>(
        private val serializer: StateSerializer<T>,
        default: () -> T
) : SavedStateRelay<T>(default) {

    override fun restoreFromBundle(name: String, bundle: Bundle) {
        // If the serializer returns null, a fresh default value is used instead.
        val restored = serializer.deserialize(bundle, name) ?: valueDefault.invoke()
        // Updating an existing relay keeps its subscribers attached; a relay is created only when
        // none exists.
        if (value != null)
            value!!.current = restored
        else
            value = BehaviorRelay.createDefault(restored)
    }

    /**
     * value!! throws if no relay has been set when saving.
     */
    override fun saveToBundle(name: String, bundle: Bundle) = serializer.serialize(bundle, name, value!!.current)

}
