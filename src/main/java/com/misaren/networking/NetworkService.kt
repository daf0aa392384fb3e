package com.misaren.networking

import android.os.Build
import android.content.SharedPreferences
import com.misaren.datamodel.Notification
import com.misaren.datamodel.Payload
import com.misaren.db.DbOpenHelper
import com.misaren.db.NotificationTable
import com.misaren.extensions.current
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.putListBlocking
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.Environment
import com.misaren.util.RxErrorHandlingCallAdapterFactory
import com.misaren.util.UserExistingCache
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NetworkService(
    baseOkHttpClient: OkHttpClient,
    private val gson: Gson,
    val db: StorIOSQLite,
    private val dbHelper: DbOpenHelper,
    val sharedPrefs: SharedPreferences,
    val accountManager: AccountManager,
    private val analyticsManager: AnalyticsManager,
    private val connectivityHandler: ConnectivityHandler,
    private val environment: Environment
) {

    var lastPayloadFetch: Date? = null
        private set
    private var lastNotificationsFetch: Date? = null
    private var lastSharedPrayersFetch: Date? = null
    private var lastGroupsFetch: Date? = null
    private var lastGuidedFetch: Date? = null
    private var lastFeedsFetch: Date? = null
    private var hasFetchedFeaturedFeeds = false

    private val userExistingCache = UserExistingCache()

    val isFetchingPayload = BehaviorRelay.createDefault(false)
    private val isFetchingNotifications = BehaviorRelay.createDefault(false)
    private val isFetchingSharedPrayers = BehaviorRelay.createDefault(false)
    private val isFetchingGroups = BehaviorRelay.createDefault(false)
    private val isFetchingGuided = BehaviorRelay.createDefault(false)
    private val isFetchingFeeds = BehaviorRelay.createDefault(false)
    val isInForeground = BehaviorRelay.createDefault(false)

    // One formatter per thread, since SimpleDateFormat is not thread-safe
    private val iso8601DateFormat = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
    }

    /**
     * Time now minus 5 minutes is the cutoff. A payload fetch is due when none has run yet or the
     * last one finished before the cutoff. A fetch at 10:00 makes this false until just after
     * 10:05.
     */
    fun needsPayloadFetch() = !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastPayloadFetch)
    /**
     * This and the group and feed checks also wait while a payload fetch is in flight.
     */
    fun needsNotificationsFetch() = !isFetchingNotifications.current && !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastNotificationsFetch)
    fun needsGroupsFetch() = !isFetchingGroups.current && !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastGroupsFetch)
    fun needsFeedsFetch() = !isFetchingFeeds.current && !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastFeedsFetch)

    // True when there was no fetch yet or the last one happened before this threshold
    private fun Date.lastFetchElapsed(date: Date?) = date == null || this.after(date)

    private val retrofit: Retrofit
    private val retrofitService: RetrofitService

    private val notificationsBeingMarkedViewed = mutableListOf<Long>()

    init {

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val headersInterceptor = Interceptor { chain ->
            val original = chain.request()
            val requestBuilder = original.newBuilder()
            requestBuilder.addHeader("Content-Type", "application/json")
            requestBuilder.addHeader("App-Version", "android-3.8.4-207")
            // The date comes from the device's clock and default time zone and is formatted again
            // on every request.
            requestBuilder.addHeader("Local-Date", dateFormat.format(System.currentTimeMillis()))

            // The token is sent as an api_key query parameter, and only when one is present.
            accountManager.token?.let {
                requestBuilder.url(chain.request().url.newBuilder().addQueryParameter("api_key", it).build())
            }

            val request = requestBuilder.build()
            chain.proceed(request)
        }

        //Plus our interceptors
        val httpClient = baseOkHttpClient.newBuilder().apply {
            // OkHttp runs application interceptors in the order they are added, so environment
            // interceptors already see these headers.
            addInterceptor(headersInterceptor)

            for (interceptor in environment.okHttpInterceptors) {
                addInterceptor(interceptor)
            }
        }.build()

        retrofit = Retrofit.Builder()
            .baseUrl("https://api.prod.service.example/")
            .client(httpClient)
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        retrofitService = retrofit.create(RetrofitService::class.java)

    }

    fun fetchNotificationsIfForeground() {
        if (isInForeground.current) {
            @Suppress("DEPRECATION")
            db.getListAsSingle(Notification::class.java, NotificationTable.ALL_QUERY)
                .flatMap { notifications ->
                    val lastNotification = notifications.firstOrNull()
                    // This passes the createdAt of the first row from NotificationTable.ALL_QUERY
                    // as the "since" bound. An empty table passes null, which triggers a full
                    // fetch.
                    fetchNotifications(lastNotification?.createdAt)
                }
                .subscribeIgnoringErrors()
        }
    }

    fun setNeedsPayloadFetch() {
        // Clearing the timestamp makes needsPayloadFetch() true at once. In the background only
        // the flag is reset, and the fetch happens on a later check.
        this.lastPayloadFetch = null
        if (isInForeground.current) {
            fetchPayload()
                .subscribeIgnoringErrors()
        }
    }

    fun createAccount(fcmTokenManager: FcmTokenManager, email: String, password: String, firstName: String, lastName: String): Single<Payload> {
        val model = Build.MODEL

        // The device is named from the first name and model, for example "Ann's Pixel 7".
        return retrofitService.createAccount(email, password, firstName, lastName, "$firstName's $model", "Android")
            .flatMap {
                savePayload(it)
            }
            .doOnSuccess {
                fcmTokenManager.syncIfNeeded()
            }
    }

    fun login(fcmTokenManager: FcmTokenManager, email: String, password: String): Single<Payload> {
        val model = Build.MODEL

        return retrofitService.login(LoginDataClass(email, password, model, "Android"))
            .flatMap {
                savePayload(it)
            }
            .doOnSuccess {
                fcmTokenManager.syncIfNeeded()
            }
    }

    fun fetchPayload(): Single<Payload> {
        return retrofitService
            .getPayload()
            .flatMap {
                savePayload(it)
            }
            .doOnSubscribe {
                // The flag is set on subscribe and cleared after success or error, so it never
                // stays stuck at true.
                isFetchingPayload.current = true
            }
            .doAfterTerminate {
                isFetchingPayload.current = false
            }
    }

    fun fetchNotifications(since: Date? = null): Single<Unit> =
        retrofitService.fetchNotifications(since?.let { iso8601DateFormat.get()!!.format(it)})
            .map {
                // With a since bound, the returned notifications are written over the stored ones.
                // Without one, the whole list goes through saveNotifications.
                if (since != null) {
                    putListBlocking(db, it)
                } else {
                    saveNotifications(it)
                }
            }
            .map {
                Unit
            }
            .doOnSubscribe {
                isFetchingNotifications.current = true
            }
            .doAfterTerminate {
                isFetchingNotifications.current = false
            }
            .doOnSuccess {
                // Only a full fetch resets the notifications timer, so incremental fetches never
                // postpone the next full one.
                if (since == null) {
                    lastNotificationsFetch = Date()
                }
            }

    fun fetchGroups(): Single<Unit> =
        retrofitService.fetchGroups()
            .map {
                saveGroups(it)
            }
            .doOnSubscribe {
                isFetchingGroups.current = true
            }
            .doAfterTerminate {
                isFetchingGroups.current = false
            }
            .doOnSuccess {
                lastGroupsFetch = Date()
            }

    /**
     * Given the input [emails], returns the emails known to belong to users with an app account,
     * asking the server about those not yet in the cache
     */
    @Throws(NoSuchAlgorithmException::class)
    fun checkIfUsersExist(emails: List<String>): Single<List<String>> {
        // Emails found in either cache are skipped. When nothing is left to ask, the whole
        // known-existing list is returned as is.
        val knownExistingUsers = userExistingCache.knownUsers()

        val emailsToRequest = emails
            .minus(knownExistingUsers)
            .minus(userExistingCache.knownNotUsers())

        if (emailsToRequest.isEmpty()) {
            return Single.just(knownExistingUsers)
        }

        // If we have more than 500 users to request, do just 500 for this request,
        // have the rest for the next request.
        val emailsForThisRequest = emailsToRequest.take(500)
        // Requests go out in batches of at most 500. With 1200 emails, 500 are sent now and the
        // other 700 are passed on.
        val emailsForNextRequest = if (emailsToRequest.size > 500) {
            emailsToRequest.subList(500, emailsToRequest.size)
        } else {
            emptyList()
        }

        // One digest instance serves the whole batch, since digest() resets it after each email.
        val md5 = MessageDigest.getInstance("MD5")

        val hashes = emailsForThisRequest.map {
            val digest = md5.digest(it.toByteArray())
            // Signum 1 keeps the value positive. toString(16) drops leading zeros, so a digest
            // that starts with 0x0f gives 31 hex characters instead of 32.
            val bigInt = BigInteger(1, digest)
            bigInt.toString(16)
        }

        return retrofitService.checkIfUsersExist(RetrofitService.EmailHashes(hashes))
            .doOnSuccess { checkIfUsersExistStep28(this, emailsForThisRequest, it) }
            .flatMap { checkIfUsersExistStep29(emailsForNextRequest, knownExistingUsers, this, it) }

    }
}
