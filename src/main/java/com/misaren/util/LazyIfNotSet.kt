package com.misaren.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Similar to [lazy], except the user can change the value
 * before the lambda is invoked.
 */
inline fun <T> lazyIfNotSet(crossinline lazyGetter: () -> T): ReadWriteProperty<Any?, T> {
    return object : ReadWriteProperty<Any?, T> {
        /**
         * A sentinel rather than null, so a null stored by set or lazyGetter counts as set and is
         * returned as is.
         */
        private var _value: Any? = NO_VALUE

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (_value == NO_VALUE) {
                _value = lazyGetter()
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

        /**
         * Setting before the first read means lazyGetter never runs.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            _value = value
        }
    }
}
