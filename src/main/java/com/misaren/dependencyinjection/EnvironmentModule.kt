/*
 * Provides environment-level objects, each created lazily on first access and then reused for the
 * module's lifetime.
 */
package com.misaren.dependencyinjection

import android.app.Application
import com.misaren.util.DecorInflater
import com.misaren.util.Environment
import com.misaren.util.ReleaseEnvironment

interface EnvironmentModule {
    val viewContainer: DecorInflater

    class Impl(app: Application) : EnvironmentModule {
        /**
         * Not part of the interface, so only code holding the Impl type can reach it.
         */
        val environment: Environment by lazy { ReleaseEnvironment(app) }

        override val viewContainer: DecorInflater by lazy { DecorInflater.DEFAULT }
    }
}
