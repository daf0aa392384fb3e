/*
 * Connects a caller's property delegates to a context and to a lifecycle. A caller declares
 * properties with inject, which adds a delegate to its shared ContextInstance; performInjection
 * then initializes all of them and arranges clear when the Controller's context goes away or the
 * Activity is destroyed.
 */
package com.misaren.dependencyinjection

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bluelinelabs.conductor.Controller

fun <C : DIContext, T : Any> DependencyInjects<C>.inject(initializer: C.() -> T): Delegate.Required<C, T> {
    return ContextInstances[this].required(initializer)
}

fun <C : DIContext> DependencyInjects<C>.performInjection(context: C?): () -> Unit {
    // A null context initializes nothing and hands back a no-op unbinder.
    return if (context == null) {
        { }
    } else {
        val instance = ContextInstances[this]
        instance.inject(context)
        // Delegates added to this instance after this call are not initialized by it.
        return { instance.clear() }
    }
}

fun <C : DIContext> DependencyInjects<C>.performInjection(controller: Controller, context: C?) {
    val unbindListener = performInjection(context)
    controller.addLifecycleListener(object : Controller.LifecycleListener() {
        override fun postContextUnavailable(controller: Controller) {
            unbindListener()
        }
    })
}

fun <C : DIContext> DependencyInjects<C>.performInjection(injectionActivity: Activity, context: C?) {
    val unbindListener = performInjection(context)
    val application = injectionActivity.application
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            // Callbacks are application-wide, so only the destruction of this exact activity
            // clears and unregisters; others pass through.
            if (injectionActivity == activity) {
                unbindListener()
                application.unregisterActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) { }
        override fun onActivityPaused(activity: Activity) { }
        override fun onActivityResumed(activity: Activity) { }
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) { }
        override fun onActivityStarted(activity: Activity) { }
        override fun onActivityStopped(activity: Activity) { }
    })
}
