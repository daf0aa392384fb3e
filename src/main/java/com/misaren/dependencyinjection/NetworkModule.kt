/*
 * Builds the networking services from caller-supplied factories, each created lazily and then
 * reused. Most shared inputs arrive as functions, so OkHttpClient, Gson, the database and
 * preferences are only requested when a service first needs them; every call of a factory may
 * return a new or shared instance depending on the caller. Services reference each other through
 * these lazy properties, so the first access to feedCategoryCache, fcmTokenManager or
 * offlineActionHandler also builds networkService and, through it, connectivityHandler.
 */
package com.misaren.dependencyinjection

import android.content.Context
import android.content.SharedPreferences
import com.misaren.db.DbOpenHelper
import com.misaren.networking.CloudinaryService
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.FcmTokenManager
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.Environment
import com.misaren.util.FeedCategoryCache
import com.misaren.util.OfflineActionHandler
import com.google.gson.Gson
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import okhttp3.OkHttpClient

interface NetworkModule {
    val networkService: NetworkService
    val cloudinaryService: CloudinaryService
    val feedCategoryCache: FeedCategoryCache
    val fcmTokenManager: FcmTokenManager
    val connectivityHandler: ConnectivityHandler
    val offlineActionHandler: OfflineActionHandler

    class Impl(context : Context,
                okHttpClient: () -> OkHttpClient,
               gson: () -> Gson,
               db: () -> StorIOSQLite,
               dbHelper: () -> DbOpenHelper,
                sharedPrefs: () -> SharedPreferences,
                accountManager: () -> AccountManager,
                analyticsManager: AnalyticsManager,
                environment: Environment
    ) : NetworkModule {
        /**
         * Reading connectivityHandler here builds it before NetworkService exists, and the same
         * instance is later given to OfflineActionHandler.
         */
        override val networkService by lazy {
            NetworkService(okHttpClient(),
                gson(),
                db(),
                dbHelper(),
                sharedPrefs(),
                accountManager(),
                analyticsManager,
                connectivityHandler,
                environment)
        }

        /**
         * Calls okHttpClient and gson again rather than reusing the instances passed to
         * NetworkService.
         */
        override val cloudinaryService: CloudinaryService by lazy { CloudinaryService(okHttpClient(),
            gson())
        }

        override val feedCategoryCache by lazy { FeedCategoryCache(networkService) }
        override val fcmTokenManager by lazy { FcmTokenManager(networkService, accountManager(), sharedPrefs()) }

        override val connectivityHandler by lazy { ConnectivityHandler(context) }

        /**
         * Shares the single connectivityHandler and networkService with the other services, but
         * calls db() once more.
         */
        override val offlineActionHandler by lazy {
            OfflineActionHandler(context, connectivityHandler, db(), networkService)
        }
    }
}
