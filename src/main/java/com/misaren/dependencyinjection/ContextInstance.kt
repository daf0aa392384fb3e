/*
 * Collects delegates from required; inject initializes each with the given context, and clear
 * calls clear on each while keeping them registered.
 */
package com.misaren.dependencyinjection

class ContextInstance<C> where C : DIContext {

    private val delegates = mutableListOf<Delegate<C, *>>()

    @Synchronized fun inject(context: C) {
        delegates.forEach { it.initialize(context) }
    }

    fun <T : Any> required(initializer: C.() -> T): Delegate.Required<C, T> {
        val delegate = Delegate.Required(initializer)
        delegates.add(delegate)
        return delegate
    }

    fun clear() {
        delegates.forEach { it.clear() }
    }
}
