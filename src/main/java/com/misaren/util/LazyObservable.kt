package com.misaren.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Same as Kotlin's lazy, except with an additional [onSet] observer that is
 * called with the old and the new value whenever the value is set. Setting the
 * value initializes it first, so the old value passed to [onSet] is always a real one.
 */
class LazyObservable<T> (
    initializer: () -> T,
    private val onSet: (T, T) -> Unit
) : ReadWriteProperty<Any?, T> {

    private var initializer: (() -> T)? = initializer
    /**
     * Compared by identity against the sentinel, so null is a valid stored value.
     */
    private var _value: Any? = UNINITIALIZED_VALUE

    val value: T
        get() {
            if (_value === UNINITIALIZED_VALUE) {
                _value = initializer!!()
                // Dropped after one use so it runs at most once and what it captured can be freed.
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    private val isInitialized: Boolean get() = _value !== UNINITIALIZED_VALUE

    /**
     * Does not force initialization just to print.
     */
    override fun toString(): String =
            if (isInitialized) value.toString() else "Lazy value not initialized yet."

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Reading value runs the initializer if needed, so even the first set passes a real old
        // value.
        val oldValue = this.value
        _value = value
        // Runs after the new value is stored, so reads inside onSet already see it.
        onSet(oldValue, value)
    }
}
