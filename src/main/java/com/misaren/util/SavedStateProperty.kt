package com.misaren.util

import android.os.Bundle
import com.misaren.controller.BaseController
import kotlin.reflect.KProperty

/**
 * A property delegate of a [BaseController] whose value is kept across the controller's saved
 * instance state.
 *
 * On first access the property registers itself with the controller under the property's name.
 * The controller then calls [saveToBundle] when it saves its state, and [restoreFromBundle] at
 * registration if it has a saved state and [value] is still unset. Without a restored value the
 * property starts from [initialValue].
 */
abstract class SavedStateProperty<T>(private val initialValue: () -> T) {

    /** The current value; null until it is restored or first read. */
    var value: T? = null

    private var registered = false

    abstract fun restoreFromBundle(name: String, bundle: Bundle)

    abstract fun saveToBundle(name: String, bundle: Bundle)

    operator fun getValue(thisRef: BaseController<*, *>, property: KProperty<*>): T {
        register(thisRef, property)
        return value ?: initialValue().also { value = it }
    }

    open operator fun setValue(thisRef: BaseController<*, *>, property: KProperty<*>, value: T) {
        register(thisRef, property)
        this.value = value
    }

    private fun register(thisRef: BaseController<*, *>, property: KProperty<*>) {
        if (!registered) {
            registered = true
            thisRef.registerSavedStateProperty(property.name, this)
        }
    }
}
