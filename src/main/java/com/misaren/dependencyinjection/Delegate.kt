/*
 * Holds a value built from a context by a stored initializer, filled by initialize and emptied by
 * clear; Required exposes that value as a read-only property delegate.
 */
package com.misaren.dependencyinjection

import kotlin.reflect.KProperty

sealed class Delegate<C, T>(private val initializer: (C) -> T) {
    var value: T? = null
        private set

    fun initialize(context: C) {
        value = initializer(context)
    }

    fun clear() {
        value = null
    }

    // Property delegate whose value must have been initialized before first access
    class Required<C, T>(private val initializer: (C) -> T) : Delegate<C, T>(initializer) {
        /**
         * The first read is cached, so later initialize or clear calls do not change what getValue
         * returns; reading before initialize throws IllegalStateException.
         */
        private val lazyValue by lazy { value ?: error("Required value was null.") }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return lazyValue
        }
    }
}
