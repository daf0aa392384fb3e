package com.misaren.util

import com.misaren.controller.BaseController
import com.jakewharton.rxrelay2.BehaviorRelay
import kotlin.reflect.KProperty

/**
 * An extension of [SavedStateProperty] that is read only and commits mutations to its
 * [BehaviorRelay].
 *
 * Use this as a mechanism to process the restoration and saving of data as reactive streams.
 */
abstract class SavedStateRelay<T>(val valueDefault: () -> T) : SavedStateProperty<BehaviorRelay<T>>({
    /**
     * Each relay created starts from a fresh default value.
     */
    BehaviorRelay.createDefault(valueDefault.invoke())
}) {

    // Values are changed by pushing into the relay, never by replacing the relay.
    override fun setValue(thisRef: BaseController<*, *>, property: KProperty<*>, value: BehaviorRelay<T>) =
            throw RuntimeException("Saved state relays are not read/write!")

}
