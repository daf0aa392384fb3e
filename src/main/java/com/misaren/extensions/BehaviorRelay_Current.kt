/*
 * Reads the relay's latest value, throwing if it has none yet, and writes by accepting a new one.
 */
package com.misaren.extensions

import com.jakewharton.rxrelay2.BehaviorRelay

public var <T : Any> BehaviorRelay<T>.current: T
    get() = value!!
    set(value) = accept(value)
