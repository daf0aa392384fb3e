/*
 * Firebase instance-ID service that binds itself to the app-wide dependency context in onCreate
 * and calls the returned unbinder in onDestroy, so its injected token manager follows the service
 * lifecycle.
 */
package com.misaren.receiver

import com.misaren.dependencyinjection.AppContext
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.DependencyInjects
import com.misaren.dependencyinjection.inject
import com.misaren.dependencyinjection.performInjection
import com.misaren.networking.FcmTokenManager
import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseInstanceIDListenerService : FirebaseInstanceIdService(), DependencyInjects<AppContext> {
    private val fcmTokenManager: FcmTokenManager by inject { fcmTokenManager }

    private lateinit var injectionUnbinder: () -> Unit

    override fun onCreate() {
        super.onCreate()
        injectionUnbinder = performInjection(DIService.appContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        // lateinit, so this throws if onCreate never assigned the unbinder.
        injectionUnbinder.invoke()
    }
}
