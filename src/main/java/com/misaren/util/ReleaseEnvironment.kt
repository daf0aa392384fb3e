/*
 * Release-build Environment that adds no OkHttp interceptors and sends log messages to Firebase
 * Crashlytics.
 */
package com.misaren.util

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.Interceptor

/**
 * The environment for the release version
 */
class ReleaseEnvironment(app: Application): Environment {

    override val okHttpInterceptors = emptyList<Interceptor>()

    /**
     * Looks up the shared Crashlytics instance on every call.
     */
    override fun crashlyticsLog(message: String) = FirebaseCrashlytics.getInstance().log(message)
}
