/*
 * Extends WeakHashMap with a one-entry cache of the last key and value put or read, checked before
 * the normal lookup; remove and clear reset it.
 */
package com.misaren.dependencyinjection

import java.lang.ref.WeakReference
import java.util.WeakHashMap

// WeakHashMap that remembers the most recently used entry for faster repeated lookups
class MRUMap<K, V> : WeakHashMap<K, V>() {
    /**
     * Only this WeakReference holds the Pair, so any garbage collection can drop it, and lookups
     * then fall back to the map.
     */
    private var lastPair: WeakReference<Pair<K, V>>? = null

    override fun containsKey(key: K) = key == lastPair?.get()?.first || super.containsKey(key)

    override operator fun get(key: K): V? {
        val last = lastPair?.get()
        return when (key) {
            // An equal key returns the cached value without touching the underlying map.
            last?.first -> last!!.second
            else -> super.get(key).also { setLast(key, it) }
        }
    }

    operator fun set(key: K, value: V) = put(key, value)

    override fun put(key: K, value: V): V? {
        setLast(key, value)
        return super.put(key, value)
    }

    override fun remove(key: K): V? {
        val last = lastPair?.get()
        return when (key) {
            last?.first -> {
                setLast(null, null)
                super.remove(key)
            }
            else -> super.remove(key)
        }
    }

    override fun clear() {
        super.clear()
        setLast(null, null)
    }

    private fun setLast(key: K?, value: V?) {
        lastPair = when {
            // A null key or value is never cached, so such lookups always go to the map.
            key != null && value != null -> WeakReference(key to value)
            else -> null
        }
    }
}
