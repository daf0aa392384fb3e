package com.misaren.util

import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import java.util.Collections
import java.util.WeakHashMap

/**
 * A Glide [Lifecycle] driven by a controller: [GlideSupport] calls [onStart] when the controller's
 * view attaches, [onStop] when it detaches and [onDestroy] when the controller goes away, so the
 * controller's RequestManager runs its requests only while the view is attached and clears them
 * at the end.
 */
class ControllerLifecycle : Lifecycle {

    // Weak, so a listener that is no longer used elsewhere does not stay registered.
    private val listeners: MutableSet<LifecycleListener> =
        Collections.newSetFromMap(WeakHashMap<LifecycleListener, Boolean>())
    private var isStarted = false
    private var isDestroyed = false

    /** A new listener is told the current state at once. */
    override fun addListener(listener: LifecycleListener) {
        listeners.add(listener)

        when {
            isDestroyed -> listener.onDestroy()
            isStarted -> listener.onStart()
            else -> listener.onStop()
        }
    }

    override fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    // Listeners may remove themselves while being notified, so a copy is walked.
    fun onStart() {
        isStarted = true
        listeners.toList().forEach { it.onStart() }
    }

    fun onStop() {
        isStarted = false
        listeners.toList().forEach { it.onStop() }
    }

    fun onDestroy() {
        isDestroyed = true
        listeners.toList().forEach { it.onDestroy() }
    }
}
