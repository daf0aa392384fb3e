/*
 * Gives each DependencyInjects caller one ContextInstance, created and stored on first lookup,
 * then returned from the map.
 */
package com.misaren.dependencyinjection

object ContextInstances {
    private val instances = MRUMap<DependencyInjects<*>, ContextInstance<*>>()

    operator fun <C : DIContext> get(caller: DependencyInjects<C>): ContextInstance<C> {
        // The cast relies on the value for a caller having been created below with that caller's
        // own C.
        @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
        val instance = when (val alreadyInstance = instances[caller]) {
            is ContextInstance<*> -> alreadyInstance as ContextInstance<C>
            else -> null
        }

        if (instance != null) {
            return instance
        }

        val instance2 = ContextInstance<C>()
        instances[caller] = instance2
        return instance2
    }
}
