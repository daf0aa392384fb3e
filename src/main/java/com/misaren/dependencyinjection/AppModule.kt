/*
 * Builds the app-wide singletons from the App and Environment passed to Impl. Each value except
 * application is created lazily on first read, and the lazies read each other, so reading
 * accountManager first also creates gson and sharedPreferences.
 */
package com.misaren.dependencyinjection

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.misaren.echoprayer.App
import com.misaren.networking.TypeAdapters
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.Environment
import com.misaren.util.JsonIgnore
import com.misaren.util.NotificationAudioPlayer
import com.misaren.util.PostProcessingEnabler
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient

interface AppModule {

    val application: Application

    val accountManager: AccountManager

    val gson: Gson

    val notificationAudioPlayer: NotificationAudioPlayer

    val analyticsManager: AnalyticsManager

    val sharedPreferences: SharedPreferences

    class Impl(app: App, environment: Environment) : AppModule {
        override val application: App = app
        /**
         * Same object as application, held under the Context type for the preferences lookup.
         */
        private val context : Context = application

        override val sharedPreferences: SharedPreferences by lazy {
            PreferenceManager.getDefaultSharedPreferences(context)
        }

        override val accountManager: AccountManager by lazy {
            // Captures the environment constructor parameter and receives the configured gson
            // below.
            AccountManager(gson, sharedPreferences, environment)
        }


        override val notificationAudioPlayer: NotificationAudioPlayer by lazy {
            NotificationAudioPlayer(application)
        }

        override val analyticsManager: AnalyticsManager by lazy {
            // Not built here: returns the App's own analyticsManager, read once on first access
            // and then cached.
            app.analyticsManager
        }

        val okHttpClient: OkHttpClient by lazy {
            OkHttpClient()
        }

        override val gson: Gson by lazy {
            GsonBuilder()
                    .registerTypeAdapterFactory(PostProcessingEnabler())
                    .registerTypeAdapterFactory(TypeAdapters())
                    // Local database bookkeeping fields and @JsonIgnore fields are never serialized
                    .addSerializationExclusionStrategy(object: ExclusionStrategy {
                        // Matches by name in any class: a model with _id, title and dirtyAt
                        // serializes only title.
                        override fun shouldSkipField(f: FieldAttributes): Boolean {
                            return f.name == "_id" ||
                                    f.name == "dirtyAt" ||
                                    f.getAnnotation(JsonIgnore::class.java) != null
                        }

                        // No class is excluded as a whole; only the field rule applies, and since
                        // the strategy is registered for serialization only, parsing JSON still
                        // fills these fields.
                        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                            return false
                        }
                    })
                    .create();
        }

    }
}
