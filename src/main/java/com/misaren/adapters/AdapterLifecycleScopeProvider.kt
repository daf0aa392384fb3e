/*
 * Lets an adapter obtain the AutoDispose lifecycle scope that ends its subscriptions.
 */
package com.misaren.adapters

import com.uber.autodispose.lifecycle.LifecycleScopeProvider

interface AdapterLifecycleScopeProvider {
    fun adapterLifecycleScopeProvider(): LifecycleScopeProvider<*>
}
