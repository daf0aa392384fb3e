package com.misaren.util

import android.os.Bundle

/**
 * Interface for something that can serialize a state object to a bundle and vice versa.
 */
interface StateSerializer<S> {
    /**
     * Pass the same key to deserialize to read the value back.
     */
    fun serialize(bundle: Bundle, key: String, value : S)
    fun deserialize(bundle: Bundle, key: String) : S
}
