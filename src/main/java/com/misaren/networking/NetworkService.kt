/*
 * Sends the app's server calls and keeps the local StorIO SQLite database in step with the
 * server's answers. The init block builds one OkHttp client that adds headers and the api key, and
 * a Retrofit service on top of it that every method uses. Most write operations follow one
 * pattern. When the device is connected and the object has a remote id, they call the server and
 * store what it returns. When there is no server response (a null error or an ApiException with
 * status code 0), they queue an OfflineAction and apply the change locally. Any other error is
 * passed on. The bulk fetches set BehaviorRelay flags while they run and record timestamps, which
 * the needs*Fetch checks compare against a five-minute window. savePayload writes every table in
 * one transaction and then copies the account data into AccountManager.
 */
package com.misaren.networking

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import com.misaren.datamodel.Account
import com.misaren.datamodel.Comment
import com.misaren.datamodel.ExternalDbModel
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.datamodel.FeedStats
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupMetadataUser
import com.misaren.datamodel.GroupOwner
import com.misaren.datamodel.GroupUser
import com.misaren.datamodel.Guided
import com.misaren.datamodel.IAPSubscription
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.Payload
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.ReceivedPrayerSet
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.RepeatType
import com.misaren.datamodel.Settings
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.datamodel.UserActivity
import com.misaren.db.AliasTable
import com.misaren.db.DbOpenHelper
import com.misaren.db.FeedSubscriptionInfoTable
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.GroupUserTable
import com.misaren.db.GuidedTable
import com.misaren.db.NotificationTable
import com.misaren.db.OfflineActionTable
import com.misaren.db.PrayerSharedWithTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.db.SubscriptionTable
import com.misaren.db.TableCompanion
import com.misaren.db.UserTable
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.deleteBlocking
import com.misaren.extensions.deleteListAsSingle
import com.misaren.extensions.deleteListBlocking
import com.misaren.extensions.doInTransaction
import com.misaren.extensions.getAsSingle
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.getListBlocking
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putBlocking
import com.misaren.extensions.putListAsSingle
import com.misaren.extensions.putListBlocking
import com.misaren.extensions.setHasFetchedEarliestMessagesForGroup
import com.misaren.extensions.setNextMessageTimestampForGroup
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.ApiException
import com.misaren.util.Environment
import com.misaren.util.RxErrorHandlingCallAdapterFactory
import com.misaren.util.UserExistingCache
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DeleteResults
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale
import kotlin.Pair

// Server calls and the local database updates that go with them.
// Asks the server through retrofitService and then stores the results in the local database.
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
    /**
     * Read by callers, but written only here: postProcess sets it after a saved payload, and
     * setNeedsPayloadFetch clears it. Null means no payload has been saved by this instance yet,
     * and needsPayloadFetch treats that as due.
     */
    var lastPayloadFetch: Date? = null
        private set
    /**
     * These timestamps are set in doOnSuccess of their fetch, so a failed fetch leaves the old
     * value and the next needs*Fetch check still reports the fetch as due. lastNotificationsFetch
     * is set only by a full notifications fetch, not by an incremental one.
     */
    private var lastNotificationsFetch: Date? = null
    private var lastSharedPrayersFetch: Date? = null
    private var lastGroupsFetch: Date? = null
    private var lastGuidedFetch: Date? = null
    private var lastFeedsFetch: Date? = null
    /**
     * Set after fetchFeaturedFeeds succeeds. wipeUserData clears it, so the next signed-in account
     * fetches featured feeds again.
     */
    private var hasFetchedFeaturedFeeds = false

    /**
     * Remembers, across calls, which emails are known to have an account and which are known not
     * to. checkIfUsersExist fills it one batch at a time and reads it back.
     */
    private val userExistingCache = UserExistingCache()

    /**
     * Public so callers can observe it. It is true from subscribe to terminate of fetchPayload,
     * and while it is true every needs*Fetch check returns false.
     */
    val isFetchingPayload = BehaviorRelay.createDefault(false)
    private val isFetchingNotifications = BehaviorRelay.createDefault(false)
    private val isFetchingSharedPrayers = BehaviorRelay.createDefault(false)
    private val isFetchingGroups = BehaviorRelay.createDefault(false)
    private val isFetchingGuided = BehaviorRelay.createDefault(false)
    private val isFetchingFeeds = BehaviorRelay.createDefault(false)
    /**
     * Set from outside this class. It decides whether fetchNotificationsIfForeground and
     * setNeedsPayloadFetch start a fetch right away.
     */
    val isInForeground = BehaviorRelay.createDefault(false)

    // One formatter per thread, since SimpleDateFormat is not thread-safe
    private val iso8601DateFormat = object : ThreadLocal<SimpleDateFormat>() {
        // The pattern carries milliseconds and a numeric zone offset. It formats every date sent
        // to the server, including reminder times, the notification since value and the message
        // paging bounds.
        override fun initialValue(): SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
    }

    /**
     * The threshold is now minus 300000 ms (five minutes). For example, if the last fetch was six
     * minutes ago the threshold is after it, so the check is true. If it was four minutes ago the
     * check is false.
     */
    fun needsPayloadFetch() = !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastPayloadFetch)
    /**
     * The notifications, groups and feeds checks also wait while a payload fetch runs, because
     * savePayload writes those same tables.
     */
    fun needsNotificationsFetch() = !isFetchingNotifications.current && !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastNotificationsFetch)
    fun needsGroupsFetch() = !isFetchingGroups.current && !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastGroupsFetch)
    fun needsFeedsFetch() = !isFetchingFeeds.current && !isFetchingPayload.current && Date(System.currentTimeMillis() - 5 * 60 * 1000).lastFetchElapsed(lastFeedsFetch)

    // True when there was no fetch yet or the last one happened before this threshold
    private fun Date.lastFetchElapsed(date: Date?) = date == null || this.after(date)

    /**
     * Both are assigned once in init. retrofitService is the generated proxy behind every server
     * call in this class.
     */
    private val retrofit: Retrofit
    private val retrofitService: RetrofitService

    /**
     * Holds the ids of notifications whose viewed-mark is in flight. Every read and write
     * synchronizes on the list itself, so overlapping markNotificationsViewed calls do not send
     * the same id twice.
     */
    private val notificationsBeingMarkedViewed = mutableListOf<Long>()

    init {

        // Day-only format in the device locale. OkHttp may run the interceptor on several threads,
        // so the shared formatter is used only inside synchronized.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Runs for every request this client sends. It rebuilds the request with the fixed headers
        // and, when signed in, the api key.
        val headersInterceptor = Interceptor { chain ->
            val original = chain.request()
            val requestBuilder = original.newBuilder()
            requestBuilder.addHeader("Content-Type", "application/json")
            requestBuilder.addHeader("App-Version", "android-3.8.4-207")
            // The device's local calendar day, formatted from the current time at the moment the
            // request is sent.
            requestBuilder.addHeader("Local-Date", synchronized(dateFormat) { dateFormat.format(System.currentTimeMillis()) })

            // With no token stored (before login or account creation) the URL is left as it is.
            // With a token, the token is appended as the api_key query parameter of the original
            // URL.
            accountManager.token?.let {
                requestBuilder.url(chain.request().url.newBuilder().addQueryParameter("api_key", it).build())
            }

            val request = requestBuilder.build()
            chain.proceed(request)
        }

        //Plus our interceptors
        val httpClient = baseOkHttpClient.newBuilder().apply {
            // The headers interceptor is added before the environment's interceptors. OkHttp runs
            // application interceptors in the order they were added, so the environment's
            // interceptors already see the headers and the api key.
            addInterceptor(headersInterceptor)

            for (interceptor in environment.okHttpInterceptors) {
                addInterceptor(interceptor)
            }
        }.build()

        // The Gson converter uses the injected gson instance, which is the same one updateSettings
        // uses to serialize settings.
        retrofit = Retrofit.Builder()
            .baseUrl(Environment.url("https://api.prod.service.example/"))
            .client(httpClient)
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        retrofitService = retrofit.create(RetrofitService::class.java)

    }

    /**
     * Reads the stored notifications and passes the createdAt of the first row returned by
     * NotificationTable.ALL_QUERY as since, so the server is asked only about notifications after
     * that moment. An empty table gives a null since, which makes this a full fetch that replaces
     * the table. Errors are ignored.
     */
    fun fetchNotificationsIfForeground() {
        if (isInForeground.current) {
            @Suppress("DEPRECATION")
            db.getListAsSingle(Notification::class.java, NotificationTable.ALL_QUERY)
                .flatMap { notifications ->
                    val lastNotification = notifications.firstOrNull()
                    fetchNotifications(lastNotification?.createdAt)
                }
                .subscribeIgnoringErrors()
        }
    }

    /**
     * Clearing the timestamp makes needsPayloadFetch true for the next check. In the foreground
     * the fetch also starts at once, and its errors are ignored.
     */
    fun setNeedsPayloadFetch() {
        this.lastPayloadFetch = null
        if (isInForeground.current) {
            fetchPayload()
                .subscribeIgnoringErrors()
        }
    }

    /**
     * The device name is built from the first name and the device model, for example "Ann's X1"
     * for first name Ann and model X1. The platform is sent as "Android".
     */
    fun createAccount(fcmTokenManager: FcmTokenManager, email: String, password: String, firstName: String, lastName: String): Single<Payload> {
        val model = Build.MODEL

        return retrofitService.createAccount(email, password, firstName, lastName, "$firstName's $model", "Android")
            .flatMap {
                savePayload(it)
            }
            .doOnSuccess {
                // Runs after savePayload has finished, including its postProcess step, so the
                // token from the new payload is already stored when the FCM sync starts.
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

    /**
     * The returned Single is cold. The flag is raised only when it is subscribed to, and lowered
     * on success or error.
     */
    fun fetchPayload(): Single<Payload> {
        return retrofitService
            .getPayload()
            .flatMap {
                savePayload(it)
            }
            .doOnSubscribe {
                isFetchingPayload.current = true
            }
            .doAfterTerminate {
                isFetchingPayload.current = false
            }
    }

    /**
     * With a since value, the returned notifications are only merged into the table and nothing is
     * deleted. Without one, updateDbWithModels replaces the table, deleting every stored
     * notification the server did not return.
     */
    fun fetchNotifications(since: Date? = null): Single<Unit> =
        retrofitService.fetchNotifications(since?.let { iso8601DateFormat.get()!!.format(it)})
            .map {
                if (since != null) {
                    db.putListBlocking(it)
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
                if (since == null) {
                    lastNotificationsFetch = Date()
                }
            }

    /**
     * Only a successful save records lastGroupsFetch. The flag is lowered whether the fetch
     * succeeds or fails.
     */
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
        // The emails already classified either way are dropped from the request. When nothing is
        // left, the answer comes only from the cache.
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
        // For example, 1200 unclassified emails give 500 now and 700 for the next request. The
        // recursive call then takes 500 and leaves 200, so three requests are sent in all.
        val emailsForNextRequest = if (emailsToRequest.size > 500) {
            emailsToRequest.subList(500, emailsToRequest.size)
        } else {
            emptyList()
        }

        // Each email is hashed and written as hex through BigInteger. Leading zero bytes drop out
        // of that form, so a hash can be shorter than 32 characters. existingEmailsIn uses the
        // same conversion, so the strings compared always have the same form.
        val md5 = MessageDigest.getInstance("MD5")

        val hashes = emailsForThisRequest.map {
            val digest = md5.digest(it.toByteArray())
            val bigInt = BigInteger(1, digest)
            bigInt.toString(16)
        }

        // This batch is cached before the recursion, so the next call does not ask about these
        // emails again.
        return retrofitService.checkIfUsersExist(RetrofitService.EmailHashes(hashes))
            .doOnSuccess { cacheExistingUsers(this, emailsForThisRequest, it) }
            .flatMap { checkIfRemainingUsersExist(emailsForNextRequest, knownExistingUsers, this, it) }

    }

    // Two group users are the same membership when they link the same remote group and user.
    private val groupUserMatcher = { a: GroupUser, b: GroupUser -> a.remoteGroupId == b.remoteGroupId && a.remoteUserId == b.remoteUserId }

    /**
     * Save the list of groups to the database.
     */
    internal fun saveGroups(groups : List<Group>) {
        // Pairs each group with each member listed in the network response. A group without
        // network users contributes no pairs.
        val groupMetadataUsers = groups.flatMap { group ->
            (group.usersIfFromNetwork() ?: listOf()).map { user ->
                group to user
            }
        }
        // Each GroupUser is built with a null local id, then remote group id, local group id,
        // remote user id, local user id, the time the member was added and the id of whoever added
        // them.
        val currentGroupUsers = groupMetadataUsers.map { (group, user) ->
            GroupUser(null,
                    group.id,
                    group._id,
                    user.id,
                    user._id,
                    user.addedAt,
                    user.addedById)
        }
        val matcher = groupUserMatcher

        // Delete old group users
        val oldGroupUsers = db.getListBlocking(GroupUser::class.java, GroupUserTable.ALL_QUERY)
        // The diff compares memberships by remote ids only. For example, stored (g1,u1),(g1,u2)
        // against a response with (g1,u2),(g1,u3) deletes (g1,u1), inserts (g1,u3) and leaves
        // (g1,u2) untouched.
        val oldGroupUsersToRemove = oldGroupUsers.filterNot { oldGroupUser ->
            currentGroupUsers.contains(oldGroupUser, matcher)
        }
        val newGroupUsers = currentGroupUsers.filterNot { currentGroupUser ->
            oldGroupUsers.contains(currentGroupUser, matcher)
        }
        db.deleteListBlocking(oldGroupUsersToRemove)

        // Add new group users
        db.putListBlocking(newGroupUsers)
        // Every member in the response is stored as a User row, whether or not the membership is
        // new.
        db.putListBlocking(groupMetadataUsers.map { (_, groupMetadataUser) -> groupMetadataUser.toUser() })
        // Link each owner to the local id of its user
        for (group in groups){
            // The owner's local id is taken from the member whose remote id equals the owner's
            // remote id. It becomes null when the owner is not among the members or the group
            // carries no network users.
            group.owner.localId = group.usersIfFromNetwork()?.find { groupMetadataUser -> groupMetadataUser.id == group.owner.remoteId }?._id
        }

        // Save groups
        updateDbWithModels(groups, GroupTable)

        // Group prayers are re-owned by the local id of their group. Their ids use !!, so every
        // group prayer in the response must have a remote id.
        val prayers = groups.flatMap { group ->
            group.prayers(db).map { prayer ->
                prayer.copy(ownerLocalId = group._id)
            }
        }
        // The query spans all GROUP prayers, not one group, so a group missing from this list also
        // loses its stored prayers.
        val prayersToDeleteQuery = prayers.map { prayer -> prayer.id!! }.let { ids ->
            PrayerTable.deleteNotInSetWithTypeQuery(ids, PrayerType.GROUP)
        }

        // Delete group prayers no longer in the response
        db.deleteBlocking(prayersToDeleteQuery)

        // Save prayers
        db.putListBlocking(prayers)
    }

    /**
     * Records the results of one batch: the emails that were found to exist, and every email that
     * was asked about.
     */
    private fun cacheLatestResults(networkService: NetworkService,
                                   existingEmails : List<String>,
                                   emailsToRequest : List<String>) {
        networkService.userExistingCache.addLatestResults(existingEmails, emailsToRequest)
    }

    /**
     * When no batch is left, the result is the list of users known before this batch plus the
     * emails found now. Otherwise the recursive call starts from the updated cache.
     */
    private fun resolveRemainingUsers(usersToRequest : List<String>,
                                      cachedResult : List<String>,
                                      networkService: NetworkService,
                                      existingEmails: List<String>): SingleSource<List<String>> {
        return if (usersToRequest.isEmpty()) {
            Single.just(cachedResult + existingEmails)
        } else {
            networkService.checkIfUsersExist(usersToRequest)
        }
    }

    /**
     * Caches which of the requested emails have an account. The server may answer with the emails
     * themselves or with their hashes, in the form checkIfUsersExist sends them.
     */
    private fun cacheExistingUsers(networkService: NetworkService,
                                   emailsToRequest: List<String>,
                                   response: List<String>) {
        cacheLatestResults(networkService, existingEmailsIn(emailsToRequest, response), emailsToRequest)
    }

    /**
     * cacheExistingUsers has already cached this batch, so the emails the response names are among
     * the known users.
     */
    private fun checkIfRemainingUsersExist(usersToRequest: List<String>,
                                           cachedResult: List<String>,
                                           networkService: NetworkService,
                                           response: List<String>): SingleSource<List<String>> {
        // Reads the cache again after this batch was added, and keeps the known users that the
        // response names.
        val existingEmails = existingEmailsIn(networkService.userExistingCache.knownUsers(), response)
        return resolveRemainingUsers(usersToRequest, cachedResult, networkService, existingEmails)
    }

    // The emails of the list that the response names, by address or by the hash checkIfUsersExist sends.
    private fun existingEmailsIn(emails: List<String>, response: List<String>): List<String> {
        // An email matches if the response holds it as plain text or as the hex hash
        // checkIfUsersExist sends. For example, a response of only hashes still matches by the
        // second test.
        val md5 = MessageDigest.getInstance("MD5")
        return emails.filter { response.contains(it) || response.contains(BigInteger(1, md5.digest(it.toByteArray())).toString(16)) }
    }

    /**
     * Analytics is recorded only after the server accepts the reminder. The reminder the server
     * returns, not the arguments, is what gets stored.
     */
    fun createReminder(reminderAt : Date,
                       repeatType: RepeatType,
                       objectId : Long?,
                       objectType: ObjectType?,
                       tag: String?) : Single<Unit> {

        val timeString = iso8601DateFormat.get()!!.format(reminderAt)
        return retrofitService.createReminder(timeString, repeatType, objectId, objectType, tag)
                .doOnSuccess{analyticsManager.trackReminderCreated(repeatType)}
                .flatMap{ reminder -> db.putAsSingle(reminder).map{ reminder }}.map{}
    }

    /**
     * The reminder must already have a remote id, because id uses !!. The server's version
     * replaces the stored one.
     */
    fun updateReminder(reminder: Reminder): Single<Unit> {
        val id = reminder.id!!
        val timeString = iso8601DateFormat.get()!!.format(reminder.reminderAt)
        return retrofitService.updateReminder(id, timeString, reminder.repeatType, reminder.objectId, reminder.objectType, reminder.tag)
                .flatMap{ r -> db.putAsSingle(r).map{ r }}.map{}
    }

    /**
     * The local row is deleted by its external id, and only after the server delete succeeds, so a
     * server error leaves it stored.
     */
    fun deleteReminder(reminderId : Long) : Single<Unit> {
        return retrofitService.deleteReminder(reminderId)
                .flatMap{_ ->
                    db.deleteAsSingle(ReminderTable.deleteExternalIdQuery(reminderId)).map{}
                }.map{}
    }

    // True for the signed-in user, matched by remote id or by email.
    private val prayerSelfMatcher = { user: User ->
        accountManager.account?.let { account -> user.id == account.id || user.email == account.email } ?: false
    }

    /**
     * The length check runs before any network or database work. A 256-character title fails with
     * an ApiException, while 255 characters pass.
     */
    fun createPrayer(prayer: Prayer, group: Group?, feed: Feed?): Single<Prayer>{
        // Check character limit
        if (prayer.title.length > 255) {
            return Single.error(ApiException("Sorry, this prayer title is too long. It must be 255 characters or less.", null))
        }

        // Create Prayer
        val prayerType = when {
            group != null -> PrayerType.GROUP
            feed != null -> PrayerType.FEED
            else -> PrayerType.MINE
        }
        // The server's prayer goes to the success handler, and errors (or null for offline) go to
        // the resume handler. Both handlers receive the prayer type chosen above.
        val createPrayerOnSuccess = CreatePrayerOnSuccess(prayer, prayerType, group, feed, this)
        val createMyPrayerResume = CreatePrayerResumeOnError(group, feed, prayer, prayerType, this)
        return when {
            connectivityHandler.isNetworkConnected.current -> {
                val prayerCreated = when {
                    group != null -> {
                        // A group created offline has no remote id yet, so the prayer goes down
                        // the offline path even when the device is connected.
                        if (group.id == null) {
                            return createMyPrayerResume(null)
                        } else {
                            // Users are loaded by either their local or their remote ids from the
                            // prayer-for lists. If the signed-in user is among them, the chain
                            // fails with a status-0 ApiException, which the onErrorResumeNext
                            // below sends to the offline handler.
                            db.getListAsSingle(User::class.java, UserTable.eitherIdsQuery(prayer.prayerForLocalIds
                                    ?: listOf(), prayer.prayerForIds
                                    ?: listOf())
                            ).flatMap { users ->
                                if (users.contains(prayerSelfMatcher)) {
                                    Single.error(ApiException(null, null, 0))
                                } else {
                                    retrofitService.createGroupPrayer(group.id!!,
                                            RetrofitService.GroupPrayerBody(prayer.title, prayer.description, prayer.images, prayer.prayerFor
                                                    ?: PrayerFor.NONE, prayer.prayerForIds ?: listOf()))
                                }
                            }
                        }
                    }
                    feed != null -> retrofitService.createFeedPrayer(feed.id!!, prayer.title, prayer.description, prayer.images)
                    else -> retrofitService.createPrayer(prayer.title, prayer.description, prayer.images)
                }
                // onErrorResumeNext sits after the flatMap, so an error raised while saving the
                // created prayer also goes to the resume handler.
                prayerCreated.doOnSuccess { analyticsManager.trackPrayerAdded(when {
                    group != null -> "group"
                    feed != null -> "feed"
                    else -> "mine"
                })
                }.flatMap { createPrayerOnSuccess(it) }.onErrorResumeNext { t -> createMyPrayerResume(t) }
            }
            else -> createMyPrayerResume(null)
        }
    }

    /**
     * Create a group and add the group to the local database
     */
    fun createGroup(group: Group): Single<Group> {
        // The group, its users and memberships are written in one transaction, and the returned
        // Single emits the group rather than the put result.
        val onSuccess = { createdGroup: Group ->
            db.doInTransaction(CreateGroupOnSuccess(createdGroup, group, this)).map { createdGroup }
        }

        val resumeOnError = { t: Throwable? ->
            when {
                //This happens when there is no internet, or when the request failed without a status code
                t == null || (t is ApiException && t.statusCode == 0) -> {
                    //Get the current user from the local database
                    db.getAsSingle(User::class.java, UserTable.emailQuery(accountManager.account!!.email))
                            .map {
                                //Either the user we found, or a new temporary one
                                if (it.isPresent) it.get() else
                                    with(accountManager.account!!) {
                                        // Built only when no stored user matches the account's
                                        // email. Its local _id is left null and account!! throws if no
                                        // account is set.
                                        User(id = id, _id = null, firstName = firstName, lastName = lastName, email = email)
                                    }
                            }
                            .flatMap { user ->
                                //Mark the group as offline and make the user its only member
                                val newGroup = with(group) {
                                    copy(dirty = true, users = listOf(GroupMetadataUser(user)))
                                }

                                //Create the group locally
                                onSuccess(newGroup)
                                        .flatMap { ng ->
                                            //Add a group created offline action
                                            db.putAsSingle(OfflineAction(_id = null, action = OfflineActionType.GROUP_CREATED,
                                                    date = Date(), objectRemoteId = ng.id, objectLocalId = ng._id))
                                                    .map { newGroup }
                                        }
                            }
                }
                //Any other error is passed on
                else -> Single.error<Group>(t)
            }
        }

        // When connected, the server creates the group, and errors from either the call or the
        // local save go to resumeOnError. When not connected, the offline path runs directly with
        // a null error.
        with(connectivityHandler.isNetworkConnected) {
            return if(current) {
                retrofitService.createGroup(group.name)
                        .doOnSuccess {
                            analyticsManager.trackGroupCreated()
                        }
                        .flatMap { onSuccess(it) }
                        .onErrorResumeNext { t ->
                            resumeOnError(t)
                        }
            } else {
                resumeOnError(null)
            }
        }
    }

    /**
     * Update the name of a group on the server. If it can't be updated, then store it
     * locally as offline together with an offline action so it can be updated later
     */
    fun updateGroupName(group: Group) : Single<Unit> {
        // The caller's group, not the server response, is stored, with the dirty flag cleared.
        val onSuccess = {
           db.putAsSingle(group.copy(dirty = false)).map { Unit }
        }

        val resumeOnError = { throwable : Throwable? ->
            when {
                // The renamed group is stored with dirty set, and a GROUP_UPDATED action is
                // queued. The action points to both the remote and the local id, so it can be
                // matched after the group is synced.
                throwable == null || (throwable is ApiException && throwable.statusCode == 0) -> {
                    db.putAsSingle(group.copy(dirty = true))
                            .flatMap {
                                db.putAsSingle(OfflineAction(_id = null, action = OfflineActionType.GROUP_UPDATED,
                                        date = Date(), objectRemoteId = group.id, objectLocalId = group._id))
                            }.map { Unit }
                }
                else -> {
                    Single.error<Unit>(throwable)
                }
            }
        }

        return with(connectivityHandler.isNetworkConnected) {
            // A group with no remote id takes the offline path even when the device is connected.
            if(current && group.id != null) {
                retrofitService.updateGroupName(group.id, group.name)
                        .flatMap { onSuccess() }
                        .onErrorResumeNext { t -> resumeOnError(t) }
            } else {
                resumeOnError(null)
            }
        }
    }

    fun addUsersToGroup(group: Group, emails: List<String>): Single<RetrofitService.AddUsersToGroupResponse> {
        // New members from the response are stored as User rows first. The chain below then stores
        // their GroupUser links with the server's addedAt and addedById.
        val onSuccess = {users: RetrofitService.AddUsersToGroupResponse -> db.putListAsSingle(users.newMembers.map(GroupMetadataUser::toUser)).map { users }}

        // The queued action carries the emails joined by commas, for example ["a@x","b@y"] gives
        // "a@x,b@y". removeUserFromGroup later edits that same string.
        val resumeOnError = {it: Throwable? ->
            if(it != null && (it !is ApiException || it.statusCode != 0)) {
                Single.error<RetrofitService.AddUsersToGroupResponse>(it)
            } else {
                // Record the action so it can be replayed once the network is available
                db.putAsSingle(OfflineAction(_id = null, action = OfflineActionType.GROUP_USERS_ADDED, date = Date(), objectLocalId = group._id, objectRemoteId = group.id, associatedString = emails.joinToString(",")))
                        .flatMap { db.getListAsSingle(User::class.java, UserTable.emailsQuery(emails)) }
                        .flatMap {
                            existingUsers ->
                            val newEmails = emails.filterNot { email -> existingUsers.contains { it.email == email } }
                            // Emails without a stored user get a placeholder User with no ids and
                            // empty names, so the offline membership rows have a user to point to.
                            val newUsers = newEmails.map { User(null, null, "", "", it) }
                            db.putListAsSingle(newUsers).map { existingUsers + newUsers }
                        }
                        // Get all users who are already assigned to this group
                        .flatMap { users -> db.getListAsSingle(GroupUser::class.java, GroupUserTable.forGroup(group._id, group.id)).map { Pair(it, users) } }
                        // Filter out users that are already assigned
                        .map { (existingGroupUsers, users) ->
                            users.filter {user ->
                                !existingGroupUsers.contains { it.localUserId == user._id ?: -1L || it.remoteUserId == user.id ?: -1L  }
                            }
                        }
                        // Create relations for each user in the group
                        .flatMap { users -> db.putListAsSingle(users.map { GroupUser(null, group.id, group._id, it.id, it._id, Date(), accountManager.account?.id) } ).map {users} }
                        .map { users -> RetrofitService.AddUsersToGroupResponse(users.map(::GroupMetadataUser), false)}
            }
        }

        // The resume handler comes after both local writes, so a failure to store the users or the
        // links also takes the offline path when it is status 0 or null.
        return if(connectivityHandler.isNetworkConnected.current && group.id != null) {
            retrofitService.addUsersToGroup(group.id, RetrofitService.Emails(emails))
                    .doOnSuccess { analyticsManager.trackUsersAddedToGroup(emails.size) }
                    .flatMap(onSuccess)
                    .flatMap { users -> db.putListAsSingle(users.newMembers.map { GroupUser(null, group.id, group._id, it.id, it._id, it.addedAt, it.addedById)}).map { users } }
                    .onErrorResumeNext(resumeOnError)
        } else {
            resumeOnError(null)
        }
    }

    fun removeUserFromGroup(localUserId: Long?, remoteUserId: Long?, email: String?, group: Group): Single<Unit> {
        // In the offline case, the removal is queued and the email is also taken out of any
        // pending GROUP_USERS_ADDED action for this group that still lists it.
        val resumeOnError = {it: Throwable? ->
            if(it != null && (it !is ApiException || it.statusCode != 0)) {
                Single.error<Unit>(it)
            } else {
                // The local user id goes in associatedIdentifier and the remote user id as a string
                // in associatedString.
                db.putAsSingle(OfflineAction(_id = null, action = OfflineActionType.GROUP_USER_REMOVED, date = Date(), objectLocalId = group._id, objectRemoteId = group.id, associatedIdentifier = localUserId, associatedString = remoteUserId?.toString()))
                        .flatMap { db.getListAsSingle(OfflineAction::class.java, OfflineActionTable.ofTypeForObject(OfflineActionType.GROUP_USERS_ADDED, group._id, group.id)) }
                        .flatMap { addUserActions ->
                            val actions = addUserActions.map {a -> Pair(a, a.associatedString!!.split(",")) }
                                    .filter {it.second.contains(email) }

                            // For example, a pending list "a@x,b@y" becomes "a@x" when removing
                            // b@y. A null email matches no list, so nothing is changed.
                            if(actions.isNotEmpty()) {
                                // Drop the email from pending offline add actions
                                actions.forEach {it.first.associatedString = (it.second - email).joinToString(",") }
                                db.putListAsSingle(actions.map { it.first }).map { }
                            } else {
                                Single.just(Unit)
                            }
                        }
            }
        }

        // Runs on every path that does not fail: the local membership row is deleted by the local
        // or remote group and user ids.
        val doAlways = {
            db.deleteAsSingle(GroupUserTable.deleteRelationQuery(group._id, group.id, localUserId, remoteUserId)).map { }
        }

        // The server is called only when the group and the user both have remote ids. After the
        // call, or after a queued fallback, the group row is written again before the membership
        // is deleted.
        return if(connectivityHandler.isNetworkConnected.current && group.id != null && remoteUserId != null) {
            retrofitService.removeUserFromGroup(group.id, remoteUserId)
                    .onErrorResumeNext(resumeOnError)
                    .flatMap { db.putAsSingle(group).map { } }
                    .flatMap { doAlways() }
        } else {
            // Offline, or with an id missing: the action is queued first and the local relation is
            // deleted after it.
            resumeOnError(null).flatMap { doAlways() }
        }
    }

    fun removeCurrentUserFromGroup(localGroupId: Long?, remoteGroupId: Long?): Single<Unit> {
        // Without a server response (no error, or status code 0) the action is queued for later
        val resumeOnError = fun(e: Throwable?): Single<Unit> {
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                return db.putAsSingle(OfflineAction(
                        _id = null, action = OfflineActionType.GROUP_LEFT,
                        date = Date(),
                        objectRemoteId = remoteGroupId,
                        objectLocalId = localGroupId)).map {
                    Unit
                }
            }
            return Single.error(e)
        }
        // The user is no longer a member, so the group is removed from the local database.
        val doAlways = fun(): Single<Unit> = db.deleteAsSingle(GroupTable.deleteEitherIdQuery(
                localGroupId,
                remoteGroupId))
                .flatMap { updateGroupPrayers(remoteGroupId).onErrorReturnItem(Unit) }
                .map { Unit }

        // After leaving, doAlways deletes the group and refreshes group prayers. A failed refresh,
        // including the error returned for a null remote id, becomes Unit, so leaving still
        // succeeds.
        if (connectivityHandler.isNetworkConnected.current && remoteGroupId != null) {
            return retrofitService.removeCurrentUserFromGroup(remoteGroupId)
                    .onErrorResumeNext(Function<Throwable, SingleSource<Unit>> { resumeOnError(it) })
                    .flatMap { doAlways() }
        }
        return resumeOnError(null)
                .flatMap { doAlways() }
    }

    /**
     * The returned prayers are only upserted here. Prayers the server no longer lists are not
     * deleted.
     */
    fun updateGroupPrayers(groupId: Long?): Single<Unit> {
        if (groupId == null) {
            return Single.error(RuntimeException("Group has no remote ID"))
        }
        return retrofitService.updateGroupPrayers(groupId).flatMap {
            db.putListAsSingle(it)
        }.map {
            Unit
        }
    }

    /**
     * The mute is recorded in the local settings only after the server succeeds, and only when
     * settings are already loaded.
     */
    fun muteGroup(groupId: Long?): Single<Unit> {
        if (groupId == null) {
            return Single.error(RuntimeException("Group has no remote ID"))
        }
        return retrofitService.muteGroup(groupId).doOnSuccess {
            accountManager.settings?.let {
                accountManager.settings = it.copy(mutedGroupIds =
                it.mutedGroupIds + groupId)
            }
        }
    }

    /**
     * Mirrors muteGroup: the id is removed from mutedGroupIds after the server succeeds.
     */
    fun unmuteGroup(groupId: Long?): Single<Unit> {
        if (groupId == null) {
            return Single.error(RuntimeException("Group has no remote ID"))
        }
        return retrofitService.unmuteGroup(groupId).doOnSuccess {
            accountManager.settings?.let {
                accountManager.settings = it.copy(mutedGroupIds =
                it.mutedGroupIds - groupId)
            }
        }
    }

    /**
     * Follows the same online, queued or error pattern as removeCurrentUserFromGroup, with
     * GROUP_DELETED as the queued action.
     */
    fun deleteGroup(localGroupId: Long?, remoteGroupId: Long?): Single<Unit> {
        // Without a server response (no error, or status code 0) the action is queued for later
        val resumeOnError = fun(e: Throwable?): Single<Unit> {
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                return db.putAsSingle(OfflineAction(
                        _id = null, action = OfflineActionType.GROUP_DELETED,
                        date = Date(),
                        objectRemoteId = remoteGroupId,
                        objectLocalId = localGroupId)).map {
                    Unit
                }
            }
            return Single.error(e)
        }
        // The local row is looked up by the local group id; the remote id is passed as null to the
        // query.
        val doAlways = fun(): Single<Unit> = db.delete()
                .byQuery(GroupTable.deleteEitherIdQuery(localGroupId, null))
                .prepare()
                .asRxSingle()
                .map { Unit }

        if (connectivityHandler.isNetworkConnected.current && remoteGroupId != null) {
            return retrofitService.deleteGroup(remoteGroupId)
                    .onErrorResumeNext(Function<Throwable, SingleSource<Unit>> { resumeOnError(it) })
                    .flatMap { doAlways() }
        }
        return resumeOnError(null)
                .flatMap { doAlways() }
    }

    /**
     * The queued action stores the new owner's remote id as text in associatedString and the
     * owner's local id in associatedIdentifier.
     */
    fun transferGroupOwnership(group: Group, localUserId: Long?, remoteUserId: Long?): Single<Unit> {
        // Without a server response (no error, or status code 0) the action is queued for later
        val resumeOnError = fun(e: Throwable?): Single<Unit> {
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                return db.putAsSingle(OfflineAction(
                        _id = null, action = OfflineActionType.GROUP_OWNERSHIP_TRANSFERRED,
                        date = Date(),
                        objectRemoteId = group.id,
                        associatedString = remoteUserId?.toString(),
                        objectLocalId = group._id,
                        associatedIdentifier = localUserId)).map {
                    Unit
                }
            }
            return Single.error(e)
        }
        // The new owner is written locally on every path that does not fail, both after a server
        // success and after a queued fallback.
        val doAlways = fun(): Single<Unit> = db.putAsSingle(group.copy(owner = GroupOwner(localUserId,
                remoteUserId))).map { Unit }

        if (connectivityHandler.isNetworkConnected.current && group.id != null &&
                remoteUserId != null) {
            return retrofitService.transferGroupOwnership(group.id, remoteUserId)
                    .onErrorResumeNext(Function<Throwable, SingleSource<Unit>> { resumeOnError(it) })
                    .flatMap { doAlways() }
        }
        return resumeOnError(null).flatMap { doAlways() }
    }

    /**
     * before pages toward older messages and after toward newer ones. Either bound can be null.
     */
    fun fetchGroupMessages(groupId: Long, before: Date?, after: Date?): Single<Unit> {
        val beforeString = before?.let { iso8601DateFormat.get()!!.format(before) }
        val afterString = after?.let { iso8601DateFormat.get()!!.format(after) }
        return retrofitService.fetchGroupComments(groupId, beforeString,
                afterString).doOnSuccess {
            // A fetch without after that returns no more messages means the oldest message has
            // been reached. A fetch with after that still has more resets that flag.
            if (after == null && !it.hasMore) {
                sharedPrefs.setHasFetchedEarliestMessagesForGroup(groupId, true)
            } else if (after != null && it.hasMore) {
                sharedPrefs.setHasFetchedEarliestMessagesForGroup(groupId, false)
            }
            // The next timestamp is stored only from fetches without a before bound, so paging
            // back into older messages does not change it.
            if (before == null && it.nextTimestamp != null) {
                sharedPrefs.setNextMessageTimestampForGroup(groupId, it.nextTimestamp)
            }
        }.flatMap { response ->
            db.doInTransaction {
                db.put().objects(response.comments).prepare().executeAsBlocking()
                Unit
            }
        }
    }

    /**
     * The comment the caller passes is the one stored locally before sending. The server's id is
     * written onto it when the post succeeds.
     */
    fun postGroupMessage(comment: Comment, groupId: Long?): Single<Unit> {
        if (groupId == null) {
            return Single.error(RuntimeException("Group has no remote ID"))
        }
        return retrofitService.postGroupComment(groupId, comment.text).flatMap { response ->
            db.doInTransaction {
                // The pending comment is saved again with the server's ID, and its error flag is
                // cleared.
                db.putBlocking(comment.copy(id = response.comment.id, hadErrorSending = false))
                Unit
            }
        }.doOnError {
            // On failure the comment is stored again with the error flag set, and the error still
            // reaches the subscriber.
            comment.copy(hadErrorSending = true).let {
                db.putBlocking(it)
            }
        }.map {
            Unit
        }
    }

    //region Group messages
    fun editGroupMessage(comment: Comment, text: String, groupId: Long?): Single<Unit> =
            when { groupId == null -> Single.error(RuntimeException("Group has no remote ID"))

                // A comment without a remote id cannot be edited on the server. Only the server's
                // text and emoji flag are copied onto the local comment.
                comment.id == null -> Single.error(RuntimeException("Comment has no remote ID"))

                else -> retrofitService.editGroupComment(groupId, comment.id, text).flatMap { response ->
                    db.putAsSingle(comment.copy(text = response.comment.text, isEmojiOnly = response.comment.isEmojiOnly))
                }.map { } }

    /**
     * A comment that was never sent has no remote id, so it is only deleted locally and no server
     * call is made.
     */
    fun deleteGroupMessage(comment: Comment, groupId: Long?): Single<Unit> =
            if (comment.id == null) {
                db.deleteAsSingle(comment).map { }
            } else if (groupId == null) {
                Single.error(RuntimeException("Group has no remote ID"))
            } else {
                retrofitService.deleteGroupComment(groupId, comment.id).flatMap {
                    db.deleteAsSingle(comment)
                }.map { }
            }

    /**
     * Comments can be fetched for feed and group owners only; any other owner type fails without a
     * call.
     */
    fun getPrayerComments(
        prayerId: Long,
        ownerId: Long,
        ownerType: ObjectType,
        before: Date?
    ): Single<RetrofitService.FetchGroupCommentsResponse> {
        val beforeString = before?.let { iso8601DateFormat.get()!!.format(it) }
        return when (ownerType) {
            ObjectType.FEED -> retrofitService.getFeedPrayerComments(ownerId, prayerId, before = beforeString)
            ObjectType.GROUP -> retrofitService.getGroupPrayerComments(ownerId, prayerId, before = beforeString)
            else -> Single.error(RuntimeException("Can't fetch prayer comments for type $ownerType"))
        }.map { response ->
            response.copy(comments = response.comments.map { it.copy(ownerType = ownerType) })
        }.flatMap { response ->
            response.comments.forEach {
                // Each comment is marked as liked when its id is in likedCommentIds. The comment
                // objects are changed in place before the response is returned.
                it.likedByCurrentUser = response.likedCommentIds.contains(it.id)
            }

            // The comment view is stored when the response carries one, and the response is
            // returned either way.
            if (response.commentView != null) {
                db.putAsSingle(response.commentView).map { response }
            } else {
                Single.just(response)
            }
        }
    }

    /**
     * Like getPrayerComments, only feed and group owners are handled. The returned comment is
     * tagged with the owner type before its comment view is stored.
     */
    fun postPrayerComment(
        prayerId: Long,
        ownerId: Long,
        ownerType: ObjectType,
        text: String,
        parentCommentId: Long?
    ): Single<RetrofitService.PostGroupCommentResponse> =
            when (ownerType) {
                ObjectType.FEED -> retrofitService.postFeedPrayerComment(ownerId, prayerId, text, parentCommentId)
                ObjectType.GROUP -> retrofitService.postGroupPrayerComment(ownerId, prayerId, text, parentCommentId)
                else -> Single.error(RuntimeException("Can't post prayer comments for type $ownerType"))
            }.map {
                it.copy(comment = it.comment.copy(ownerType = ownerType))
            }.flatMap {response ->
                if (response.commentView != null) {
                    db.putAsSingle(response.commentView).map { response }
                } else {
                    Single.just(response)
                }
            }
    //endregion

    //region Prayers
    private fun removeFeedSubscription(feed: Feed): Single<DeleteResults<Prayer>> =
            db.getListAsSingle(Prayer::class.java, PrayerTable.feedQuery(feed._id, feed.id))
                    .flatMap { matchingPrayers ->
                        db.deleteAsSingle(
                                ReminderTable.deleteForPrayersQuery(matchingPrayers.filter { it.id != null }.map { it.id!! })
                        ).flatMap {
                            db.deleteAsSingle(PrayerSharedWithTable.forFeedQuery(feed.id))
                                    .flatMap {
                                        db.deleteAsSingle(NotificationTable.forFeedQuery(feed.id))
                                                .flatMap { db.deleteListAsSingle(matchingPrayers) }
                                    }
                        }
                    }

    /**
     * Builds one PrayerSharedWith link for every prayer and each user it is shared with, by both
     * remote and local ids.
     */
    internal fun saveMyPrayers(prayers: List<Prayer>) {
        // Prayers/sharedWith
        val sharedWith = prayers.map {prayer -> prayer.loadSharedWithBlocking(db).map {
            PrayerSharedWith(
                    _id = null,
                    remotePrayerId = prayer.id,
                    localPrayerId = prayer._id,
                    remoteUserId = it.id,
                    localUserId = it._id
            )
        } }.flatten()

        // Users are made unique by remote id, keeping the first one. A HashSet takes null once, so
        // among users with no id only the first is kept. For example, [u1(5), u2(5), u3(null),
        // u4(null)] gives [u1, u3].
        prayers.map { it.loadSharedWithBlocking(db).toList() }.flatten().let { remoteUsers ->
            val unique = ArrayList<User>()
            val added = HashSet<Long?>()

            remoteUsers.forEach {
                if (added.add(it.id)) {
                    unique.add(it)
                }
            }
            unique.toList()
        }.let {
            val query = PrayerSharedWithTable.ALL_QUERY
            // Two entries are the same share when they link the same prayer and user
            val matches = { a: PrayerSharedWith, b: PrayerSharedWith -> a.remotePrayerId == b.remotePrayerId && a.remoteUserId == b.remoteUserId }
            // Same diff as in saveGroups, but matched on the remote prayer and user ids. Links
            // already stored are left untouched.
            val existing: List<PrayerSharedWith> = db.getListBlocking(PrayerSharedWith::class.java, query)
            val toRemove = existing.filterNot { e -> sharedWith.contains(e, matches) }
            val toAdd = sharedWith.filterNot { n -> existing.contains(n, matches) }

            db.deleteListBlocking(toRemove)
            db.putListBlocking(toAdd)

            // Writes the unique shared-with users collected above.
            db.putListBlocking(it)
        }

        // MINE prayers missing from the payload are deleted before the new list is written. Each
        // prayer needs a remote id, because of !!.
        db.deleteBlocking(PrayerTable.deleteNotInSetWithTypeQuery(prayers.map { it.id!! }, PrayerType.MINE))
        db.putListBlocking(prayers)
    }
    //endregion

    //region Notifications
    fun markNotificationsViewed(notificationIds: List<Long>): Single<Unit> {
        // Ids already in flight are skipped. For example, with [1,2] in flight, a call for [2,3]
        // sends only [3], and a call for [1,2] returns at once. The return inside the inline also
        // leaves the whole function.
        val ids = synchronized(notificationsBeingMarkedViewed) {
            notificationIds.filterNot { notificationsBeingMarkedViewed.contains(it) }.also { ids ->
                if (ids.isEmpty()) {
                    return Single.just(Unit)
                } else {
                    notificationsBeingMarkedViewed.addAll(ids)
                }
            }
        }

        // Any server error is swallowed, so the local rows are marked viewed even when the server
        // did not record it.
        val resumeOnError = { _: Throwable? -> Single.just(Unit) }
        // Marks the stored rows as not new and not unviewed, then releases the ids from the
        // in-flight list whether the write succeeded or failed.
        val doAlways = {
            db.getListAsSingle(Notification::class.java, NotificationTable.externalIdsQuery(ids))
                    .flatMap { db.putListAsSingle(it.map { it.copy(isNew = false, isUnviewed = false) }).map { } }
                    .doAfterTerminate { synchronized(notificationsBeingMarkedViewed) { notificationsBeingMarkedViewed.removeAll(ids) } }
        }

        return if (connectivityHandler.isNetworkConnected.current) {
            retrofitService.markNotificationsViewed(RetrofitService.EventIds(ids))
                    .onErrorResumeNext { resumeOnError(it) }
                    .flatMap { doAlways() }
        } else {
            resumeOnError(null).flatMap { doAlways() }
        }
    }
    //endregion

    //region Prayer comments
    fun editPrayerComment(commentId: Long, prayerId: Long, ownerId: Long, ownerType: ObjectType, text: String): Single<RetrofitService.PostGroupCommentResponse> =
            when (ownerType) {
                // Only the server is updated. The edited comment is returned to the caller without
                // being stored.
                ObjectType.FEED -> retrofitService.editFeedPrayerComment(ownerId, prayerId, commentId, text)
                ObjectType.GROUP -> retrofitService.editGroupPrayerComment(ownerId, prayerId, commentId, text)
                else -> Single.error(RuntimeException("Can't edit prayer comments for type $ownerType"))
            }
    //endregion

    fun deletePrayerComment(comment: Comment, prayerId: Long, ownerId: Long, ownerType: ObjectType): Single<Unit> =
            when (ownerType) {
                // The comment needs a remote id, because of !!. On success only the in-memory
                // comment is flagged as deleted; the database is not touched.
                ObjectType.FEED -> retrofitService.deleteFeedPrayerComment(ownerId, prayerId, comment.id!!)
                ObjectType.GROUP -> retrofitService.deleteGroupPrayerComment(ownerId, prayerId, comment.id!!)
                else -> Single.error<Unit>(RuntimeException("Can't delete prayer comments for type $ownerType"))
            }.doOnSuccess { comment.isDeleted = true }

    fun likePrayerComment(commentId: Long, prayerId: Long, ownerId: Long, ownerType: ObjectType): Single<Unit> =
            when (ownerType) {
                // Feed and group owners are handled; any other owner type fails without a call.
                // Nothing is stored locally.
                ObjectType.FEED -> retrofitService.likeFeedPrayerComment(ownerId, prayerId, commentId)
                ObjectType.GROUP -> retrofitService.likeGroupPrayerComment(ownerId, prayerId, commentId)
                else -> Single.error(RuntimeException("Can't like prayer comments for type $ownerType"))
            }

    fun unlikePrayerComment(commentId: Long, prayerId: Long, ownerId: Long, ownerType: ObjectType): Single<Unit> =
            when (ownerType) {
                // Same branching as likePrayerComment. The error message for an unsupported owner
                // type is the same text as well.
                ObjectType.FEED -> retrofitService.unlikeFeedPrayerComment(ownerId, prayerId, commentId)
                ObjectType.GROUP -> retrofitService.unlikeGroupPrayerComment(ownerId, prayerId, commentId)
                else -> Single.error(RuntimeException("Can't like prayer comments for type $ownerType"))
            }

    /**
     * The server returns the created feed and an optional subscription. The feed is stored, then
     * the subscription when present, and the feed is emitted.
     */
    fun createFeed(feed: Feed): Single<Feed> =
            retrofitService.createFeed(feed).flatMap {
                val (createdFeed, sub) = it
                db.putAsSingle(createdFeed).flatMap {
                    sub?.let { db.putAsSingle(sub).map { createdFeed } } ?: Single.just(createdFeed)
                }
            }

    /**
     * The feed must have a remote id. The lambda's feed is the server's version, which shadows the
     * argument, and that version is what gets stored and returned.
     */
    fun updateFeed(feed: Feed): Single<Feed> =
            retrofitService.updateFeed(feed.id!!, feed).flatMap { feed ->
                db.putAsSingle(feed).map { feed }
            }

    // Once the server has deleted the feed, removes it locally together with its prayers and reminders.
    fun deleteFeed(feed: Feed): Single<Unit> =
            retrofitService.deleteFeed(feed.id!!)
                    .flatMap { db.deleteAsSingle(feed) }
                    .flatMap { db.getListAsSingle(Prayer::class.java, PrayerTable.feedQuery(feed._id, feed.id)) }
                    .flatMap { matchingPrayers ->
                        db.deleteAsSingle(
                                ReminderTable.deleteForPrayersQuery(matchingPrayers.filter { it.id != null }.map { it.id!! })
                        ).flatMap {
                            // The prayers' shared-with links, the feed's notifications and its
                            // subscription info are removed before the prayers themselves.
                            db.deleteAsSingle(PrayerSharedWithTable.forFeedQuery(feed.id))
                                    .flatMap {
                                        db.deleteAsSingle(NotificationTable.forFeedQuery(feed.id))
                                                .flatMap {
                                                    db.deleteAsSingle(
                                                        FeedSubscriptionInfoTable.forFeedQuery(feed.id))
                                                }
                                                .flatMap { db.deleteListAsSingle(matchingPrayers) }
                                    }
                        }
                                .flatMap {
                                    // Finally, reminders set on the feed object itself are
                                    // removed.
                                    db.deleteAsSingle(
                                            ReminderTable.deleteForObjectQuery(
                                                    ObjectType.FEED, feed.id!!))
                                }
                    }.map { Unit }

    fun followFeed(feed: Feed, authKey: String?, existingSubscription: Subscription?): Single<Subscription> {

        // An existing subscription is switched back to SUBSCRIBED instead of creating a new
        // follow. authKey is sent only with a new follow.
        val call = if (existingSubscription != null) {
            retrofitService.setSubscriptionStatus(feed.id!!, existingSubscription.id, SubscriptionStatus.SUBSCRIBED)
        } else {
            retrofitService.followFeed(feed.id!!, authKey)
        }

        // The subscription returned by the server is stored, then the feed as the caller passed
        // it.
        return call.flatMap { subscription ->
            db.putAsSingle(subscription).map { subscription }
        }.flatMap { newSub ->
            db.putAsSingle(feed).map { newSub }
        }
    }

    /**
     * The feed and its optional subscription are saved in one transaction by FetchFeedSave.
     */
    fun fetchFeed(feedId: Long?, authKey: String?): Single<Unit> {
        if (feedId == null) {
            return Single.error(RuntimeException("Feed has no remote ID"))
        }

        return retrofitService.fetchFeed(feedId, authKey)
                .flatMap { (feed, subscription) ->
                    db.doInTransaction(FetchFeedSave(this, feed, subscription))
                }
    }

    fun fetchGuided(feedId: Long?, authKey: String?): Single<Unit> {
        if (feedId == null) {
            return Single.error(RuntimeException("Guided has no remote ID"))
        }

        // The guided item is written, then the subscription when the response carries one, both in
        // one transaction.
        return retrofitService.fetchGuided(feedId, authKey)
                .flatMap { (guided, subscription) ->
                    db.doInTransaction {
                        db.put().`object`(guided).prepare().executeAsBlocking()
                        if (subscription != null) {
                            db.put().`object`(subscription).prepare().executeAsBlocking()
                        }
                    }
                }
    }

    /**
     * The subscription the caller passed is stored, not the server's response, once the server
     * accepts the change.
     */
    fun updateFeedNotifications(feedId: Long, subscription: Subscription): Single<Unit> =
            retrofitService.updateFeedNotifications(feedId, subscription.id, subscription)
                    .flatMap { db.putAsSingle(subscription) }
                    .map { Unit }

    /**
     * saveGuided replaces all stored guided items and their prayers inside the same transaction
     * that writes the subscriptions.
     */
    fun fetchGuidedPrayers(): Single<Unit> {
        return retrofitService.fetchGuidedPrayers().flatMap { response ->
            db.doInTransaction {
                saveGuided(response.feeds)
                db.put().objects(response.subscriptions).prepare().executeAsBlocking()
                Unit
            }
        }
                .doOnSubscribe { isFetchingGuided.current = true }
                .doAfterTerminate { isFetchingGuided.current = false }
                .doOnSuccess { lastGuidedFetch = Date() }
    }

    /**
     * Feeds and subscriptions are upserted only. Feeds missing from the response stay stored.
     */
    fun fetchFeeds(): Single<Unit> {
        return retrofitService.fetchFeeds().flatMap { response ->
            db.doInTransaction {
                db.put().objects(response.feeds).prepare().executeAsBlocking()
                db.put().objects(response.subscriptions).prepare().executeAsBlocking()
                Unit
            }
        }
                .doOnSubscribe { isFetchingFeeds.current = true }
                .doAfterTerminate { isFetchingFeeds.current = false }
                .doOnSuccess { lastFeedsFetch = Date() }
    }

    /**
     * Search results go straight back to the caller, one page at a time, and are not stored.
     */
    fun searchFeeds(query: String, category: FeedCategory?, page: Int): Single<RetrofitService.FeedSearchResponse> =
            retrofitService.searchFeeds(query, category, page)

    fun fetchFeedsForCategory(category: FeedCategory, page: Int): Single<RetrofitService.FeedSearchResponse> =
            retrofitService.fetchFeedsForCategory(category, page)

    // Fetched only once per instance; later calls complete right away.
    fun fetchFeaturedFeeds(): Single<Unit> {
        // The flag is set only on success, so a failed fetch is tried again on the next call.
        if (!hasFetchedFeaturedFeeds) {
            return retrofitService.fetchFeaturedFeeds()
                    .flatMap { featured ->
                        db.getListAsSingle(Feed::class.java, FeedTable.featured()).map {
                            Pair(featured, it)
                        }
                    }
                    .flatMap { localAndRemote ->

                        val (featured, local) = localAndRemote

                        // Local featured feeds missing from the server's list lose the featured
                        // flag, and every server feed gains it. Both go out in one write. Matching
                        // relies on Feed equality through contains.
                        val toGet = local.filter { !featured.contains(it) }
                        val toUpdate = featured
                        val list = toGet.map {
                            return@map it.copy(featured = false)
                        } + toUpdate.map {
                            return@map it.copy(featured = true)
                        }

                        db.putListAsSingle(list).map { Unit }
                    }
                    .doOnSuccess { hasFetchedFeaturedFeeds = true }
        }

        return Single.just(Unit)
    }

    /**
     * Every feed in the first list is saved as featured, with ordering set to its position
     * (third entry gets 2). Feeds only in the second list are saved with the flag cleared. A feed
     * in both lists is written once, from the first list. An empty first list unmarks every feed
     * in the second.
     */
    private fun fetchFeaturedFeedsChanges(
        pair: Pair<List<Feed>, List<Feed>>): Single<Unit> {
        val (oldList, newList) = pair
        val updatedList = arrayListOf<Feed>()

        // add featured feeds
        oldList.forEachIndexed { index, feed ->
            updatedList.add(feed.copy(featured = true, ordering = index))
        }

        // unmark feeds that are no longer featured
        newList.forEach { feed ->
            if (!oldList.contains { it.id == feed.id }) {
                updatedList.add(feed.copy(featured = false))
            }
        }

        return db.putListAsSingle(updatedList).map {}
    }

    private fun markFeaturedFeedsFetched(unit: Unit) {
        hasFetchedFeaturedFeeds = true
    }

    /***** Admins *******/
    fun fetchSubscriptions(feedId: Long, status: SubscriptionStatus, page: Int): Single<Boolean> {
        // Stores one page of subscriptions and emits whether the server has more pages.
        return retrofitService.fetchSubscriptions(feedId, status, page).flatMap { response ->
            db.putListAsSingle(response.subscriptions).map { _ -> response.hasMore }
        }
    }

    /**
     * Admins are upserted only. Admins missing from the response stay stored.
     */
    fun fetchAdminsForFeed(feedId: Long): Single<Unit> {
        return retrofitService.fetchAdminsForFeed(feedId)
            .flatMap { admins -> db.putListAsSingle(admins) }.map {}
    }

    fun inviteAdmin(feedId: Long, email: String, canManagePrayers: Boolean, canManageFollowers: Boolean,
        hasFullPermissions: Boolean): Single<Unit> {
        // The subscription the server returns for the invite is stored.
        return retrofitService.inviteAdmin(feedId, email, canManagePrayers, canManageFollowers,
            hasFullPermissions).flatMap { subscription -> db.putAsSingle(subscription)
        }.map {}
    }

    fun updateAdmin(subscription: Subscription, canManagePrayers: Boolean, canManageFollowers: Boolean,
        hasFullPermissions: Boolean): Single<Unit> {
        return retrofitService.updateAdmin(subscription.feedId, subscription.id,
            canManagePrayers, canManageFollowers, hasFullPermissions)
            .flatMap { db.putAsSingle(it) }.map {  }
    }

    fun resendAdminInvite(subscription: Subscription): Single<Unit> {
        // The invite is only resent on the server; nothing is stored.
        return retrofitService.resendAdminInvite(subscription.feedId, subscription.id)
    }

    fun removeFeedSubscription(subscription: Subscription): Single<Unit> {
        // After the server removes the subscription, the local subscription row is deleted and the
        // feed is written again when present. The feed's prayers are then looked up by remote feed
        // id and deleted, followed by reminders on those prayers and reminders on the feed object.
        return retrofitService.removeFeedSubscription(subscription.feedId, subscription.id)
            .flatMap { db.deleteAsSingle(subscription) }
            .flatMap { db.getAsSingle(Feed::class.java, FeedTable.externalIdQuery(subscription.feedId)) }
            .flatMap { if (it.isPresent) db.putAsSingle(it.get()).map {} else Single.just(Unit) }
            .flatMap { db.getListAsSingle(Prayer::class.java, PrayerTable.feedQuery(null, subscription.feedId)) }
            .flatMap { matchingPrayers ->
                db.deleteListAsSingle(matchingPrayers).flatMap { results ->
                    deleteSubscriptionPrayers(matchingPrayers, results)
                }.flatMap {
                    db.deleteAsSingle(ReminderTable.deleteForObjectQuery(ObjectType.FEED, subscription.feedId))
                }
            }.map {}
    }

    // Deletes the reminders of the feed prayers that were deleted.
    private fun deleteSubscriptionPrayers(prayers: List<Prayer>, results: DeleteResults<Prayer>) =
        db.deleteAsSingle(ReminderTable.deleteForPrayersQuery(prayers.filter { results.wasDeleted(it) }.mapNotNull { it.id }))

    fun removeUserFromFeed(userId: Long, feedId: Long): Single<Unit> {
        // Server errors are turned into success, so the local subscription for this user and feed
        // is deleted even when the server call fails.
        return retrofitService.removeUserFromFeed(feedId, userId)
            .onErrorReturn{}
            .flatMap{ db.getAsSingle(Subscription::class.java, SubscriptionTable.userFeedQuery(userId, feedId)) }
            .flatMap{
                if (it.isPresent) {
                    db.deleteAsSingle(it.get()).map {}
                }
                else {
                    Single.just(Unit)
                }
            }
    }

    fun setSubscriptionStatus(subscription: Subscription, status: SubscriptionStatus): Single<Unit> {
        // The server's updated subscription replaces the local row.
        return retrofitService.setSubscriptionStatus(subscription.feedId, subscription.id, status)
            .flatMap { db.putAsSingle(it) }.map {}
    }

    fun approveAllRequests(feedId: Long): Single<Unit> {
        // After the server approves all requests, the local REQUESTED subscriptions of the feed
        // are switched to SUBSCRIBED without reading the server's version back.
        return retrofitService.approveAllRequests(feedId).flatMap {
            db.getListAsSingle(Subscription::class.java, SubscriptionTable.feedStatusQuery(feedId, SubscriptionStatus.REQUESTED))
        }.flatMap { subscriptions ->
            db.putListAsSingle(subscriptions.map { subscription ->
                subscription.copy(status = SubscriptionStatus.SUBSCRIBED)
            })
        }.map {}
    }

    fun removeFeedAdmin(subscription: Subscription): Single<Unit> {
        // The local subscription row is deleted only after the server succeeds.
        return retrofitService.removeFeedAdmin(subscription.feedId, subscription.id)
            .flatMap { db.deleteAsSingle(subscription) }.map {}
    }

    /**** Invites ******/
    fun inviteEmailsToCreateFeed(emails: List<String>): Single<Unit> {
        // These invite, resend, stats and share calls only reach the server and change nothing
        // locally.
        return retrofitService.inviteEmailsToCreateFeed(RetrofitService.Emails(emails))
    }

    fun inviteUsersToFeed(feedId: Long, emails: List<String>): Single<Unit> {
        return retrofitService.inviteUsersToFeed(feedId, RetrofitService.Emails(emails))
    }

    fun resendInvite(subscription: Subscription): Single<Unit> {
        return retrofitService.resendInvite(subscription.feedId, subscription.id)
    }

    /*** Stats ****/
    fun fetchFeedStats(feedId: Long): Single<FeedStats> {
        return retrofitService.fetchFeedStats(feedId)
    }

    /*** Share ****/
    fun shareFeedPublicly(feedId: Long): Single<Unit> {
        return retrofitService.shareFeedPublicly(feedId)
    }

	/**
	 * Online, the server call runs first. A status-0 error queues the removal instead, and any
	 * other error ends the chain before local data is touched. On success or after queueing, the
	 * prayer and its reminders are deleted locally.
	 */
	fun removeSharedPrayer(prayerId: Long): Single<Unit> {

		// Queues the removal as an offline action
		fun offlineFallback() = db.putAsSingle(OfflineAction(
			null,
			OfflineActionType.PRAYER_REMOVE_SHARED,
			Date(),
			prayerId))

            .map { }

		// Deletes the prayer by its remote id, then the reminders on that prayer.
		fun localFallback() = db.deleteAsSingle(PrayerTable.deleteExternalIdQuery(prayerId))

            .flatMap { db.deleteAsSingle(ReminderTable.deleteForObjectQuery(ObjectType.PRAYER, prayerId)) }

            .map { }

		fun remoteCall() = retrofitService

			.removeSharedPrayer(prayerId)

			.onErrorResumeNext { if (it is ApiException && it.statusCode == 0) offlineFallback() else Single.error(it) }

			.flatMap { localFallback() }

		// Offline, the removal is queued and then applied locally.
		return when (connectivityHandler.isNetworkConnected.current) {
			true -> remoteCall()
			false -> offlineFallback().flatMap { localFallback() }
		}
	}

	fun muteUser(userId: Long?): Single<Unit> {

		// A null id fails without a server call. After success, the id is added to the local muted
		// list when settings are loaded.
		return userId

			?.let { id -> retrofitService

				.muteUser(id)

				.doOnSuccess { accountManager.settings

					?.let { settings -> accountManager.settings = settings.copy(mutedUserIds = settings.mutedUserIds + id) } } }

			?: Single.error(RuntimeException("Selection has no remote ID"))
	}

	fun unmuteUser(userId: Long?): Single<Unit> {

		// Mirrors muteUser, removing the id from mutedUserIds.
		return userId

			?.let { id ->  retrofitService

				.unmuteUser(id)

				.doOnSuccess { accountManager.settings

					?.let { settings -> accountManager.settings = settings.copy(mutedUserIds = settings.mutedUserIds - id) } } }

			?: Single.error(RuntimeException("Selection has no remote ID"))
	}

	fun blockUser(user: User): Single<Unit> {

		// The whole User object is added to the local blocked list.
		return user.id

			?.let { id ->  retrofitService

				.blockUser(id)

				.doOnSuccess { accountManager.settings

					?.let { settings -> accountManager.settings = settings.copy(blockedUsers = settings.blockedUsers + user) } } }

			?: Single.error(RuntimeException("Selection has no remote ID"))
	}

	fun unblockUser(user: User): Single<Unit> {

		// Unblocking removes, by remote id, every blocked entry that matches the user.
		return user.id

			?.let { id ->  retrofitService

				.unblockUser(id)

				.doOnSuccess {
					// Local settings are changed only when they are already loaded.
					accountManager.settings?.let { settings ->
						accountManager.settings = settings.copy(blockedUsers = settings.blockedUsers.filterNot { it.id == user.id })
					} } }

			?: Single.error(RuntimeException("Selection has no remote ID"))
	}

	fun markPrayerAnswered(prayer: Prayer): Single<Unit> {
		// The server's prayer is stored with type and owner ids copied from the local prayer.
		fun onSuccess(updatedPrayer: Prayer) =
			db.putAsSingle(updatedPrayer.copy(
				type = prayer.type,
				ownerId = prayer.ownerId,
				ownerLocalId = prayer.ownerLocalId
			))
				.map { }

		// Stores the answered prayer locally and queues it as an offline action
		fun offlineFallback() =
			db.putAsSingle(prayer.copy(
				answeredAt = Date(),
				updatedAt = Date(),
				status = PrayerStatus.ANSWERED))

				.flatMap { db.putAsSingle(OfflineAction(null, OfflineActionType.PRAYER_ANSWERED, Date(), prayer.id, prayer._id, prayer.ownerLocalId)) }

				.map { }

		// Removes the reminders of the answered prayer, looked up by its remote id.
		fun localFallback(): Single<Unit> =
			 db.deleteAsSingle(ReminderTable.deleteForObjectQuery(ObjectType.PRAYER, prayer.id ?: -1L))

				.map { }

		// A prayer without a remote id is queued offline and then has its reminders removed.
		fun remoteCall(): Single<Unit> {
			return prayer.id

				?.let { id ->

					when (prayer.type) {

						// A group or feed prayer without an owner id returns from remoteCall with
						// only the offline fallback, so localFallback does not run on this path.
						PrayerType.GROUP -> prayer.ownerId

							?.let { ownerId -> retrofitService.setGroupPrayerAnswered(ownerId, id) }

							?: return offlineFallback()

						PrayerType.FEED -> prayer.ownerId

							?.let { ownerId -> retrofitService.setFeedPrayerAnswered(ownerId, id) }

							?: return offlineFallback()

						else -> retrofitService.markPrayerAnswered(id)
					}

						.flatMap { onSuccess(it) }

						.onErrorResumeNext { if (it is ApiException && it.statusCode == 0) offlineFallback() else Single.error(it) }

						.flatMap { localFallback() } }

				?: offlineFallback().flatMap { localFallback() }
		}

			// Offline, the answered state is stored locally and queued, and the reminders are
			// removed.
			return when (connectivityHandler.isNetworkConnected.current) {
			true -> remoteCall()
			false -> offlineFallback().flatMap { localFallback() }
		}
	}

    fun markPrayerActive(prayer: Prayer): Single<Unit> {

        // The server's prayer is stored with the local type and owner ids kept.
        val onSuccess: (Prayer) -> Single<Unit> = {
            db.putAsSingle(it.copy(
                    type = prayer.type,
                    ownerId = prayer.ownerId,
                    ownerLocalId = prayer.ownerLocalId)).map { }
        }

        // Offline, or with status 0, the prayer is stored as ACTIVE with answeredAt cleared and
        // dirty set. A PRAYER_ACTIVE action carrying the owner's local id is queued.
        val resumeOnError: (Throwable?) -> Single<Unit> = {
            if (it is ApiException && it.statusCode == 0 || it == null) {
                db.putAsSingle(
                        prayer.copy(
                                status = PrayerStatus.ACTIVE,
                                updatedAt = Date(),
                                answeredAt = null,
                                dirty = true))
                        .flatMap {
                            db.putAsSingle(OfflineAction(
                                    null,
                                    OfflineActionType.PRAYER_ACTIVE,
                                    Date(),
                                    objectRemoteId = prayer.id,
                                    objectLocalId = prayer._id,
                                    associatedIdentifier = prayer.ownerLocalId))
                        }
                        .map { }
            } else {
                Single.error(it)
            }
        }

        // The server is used only when connected and the prayer has a remote id. A group or feed
        // prayer without an owner id takes the offline path. Errors raised while storing the
        // server result also go to resumeOnError.
        if (connectivityHandler.isNetworkConnected.current && prayer.id != null) {
            return when (prayer.type) {
                PrayerType.GROUP -> {
                    if (prayer.ownerId != null)
                        retrofitService.setGroupPrayerActive(prayer.ownerId!!, prayer.id)
                    else
                        return resumeOnError(null)
                }
                PrayerType.FEED -> {
                    if (prayer.ownerId != null)
                        retrofitService.setFeedPrayerActive(prayer.ownerId!!, prayer.id)
                    else
                        return resumeOnError(null)
                }
                else -> retrofitService.markPrayerActive(prayer.id)
            }
                    .flatMap(onSuccess)
                    .onErrorResumeNext(resumeOnError)
        } else {
            return resumeOnError(null)
        }
    }

    fun sharePrayer(prayer: Prayer, emails: List<String>): Single<Unit> {
        // Stores the users the server returns for the share, and passes them on to doAlways.
        val onSuccess: (List<User>) -> Single<List<User>> = { users ->
            db.putListAsSingle(users)
                    .map { users }
        }
        // Offline, the share is queued with the emails joined by commas. Placeholder users are
        // created for unknown emails, and users already linked to the prayer are filtered out.
        val resumeOnError: (Throwable?) -> Single<List<User>> = {
            if (it is ApiException && it.statusCode == 0 || it == null) {
                db.putAsSingle(OfflineAction(
                        null,
                        OfflineActionType.PRAYER_SHARED,
                        Date(),
                        objectRemoteId = prayer.id,
                        objectLocalId = prayer._id,
                        associatedString = emails.joinToString(",")))
                        .flatMap { db.getListAsSingle(User::class.java, UserTable.emailsQuery(emails)) }
                        .flatMap { existingUsers ->
                            emails.filter { email -> !existingUsers.contains { it.email == email } }
                                    .map { User(null, null, "", "", it) }
                                    .let { users -> db.putListAsSingle(users).map { existingUsers + users } }
                        }
                        .flatMap { users ->
                            db.getListAsSingle(PrayerSharedWith::class.java, PrayerSharedWithTable.forPrayerQuery(prayer._id, prayer.id))
                                    .map { existingSharedPrayers -> existingSharedPrayers to users }
                        }
                        .map { (existingSharedPrayers, users) ->
                            users.filter { user ->
                                !existingSharedPrayers.contains {
                                    // A user counts as already linked when its local or remote id
                                    // equals the row's. A null id on the user side is replaced by
                                    // -1L before comparing.
                                    it.localUserId == (user._id ?: -1L) || it.remoteUserId == (user.id ?: -1L)
                                }
                            }
                        }
            } else {
                Single.error(it)
            }
        }
        // Writes one shared-with link per user. On the online path this covers every user the
        // server returned, without checking for existing links.
        val doAlways: (List<User>) -> Single<Unit> = { users ->
            users.map { PrayerSharedWith(null, prayer.id, prayer._id, it.id, it._id) }
                    .let(db::putListAsSingle)
                    .map { users }
                    .map { }
        }

        if (connectivityHandler.isNetworkConnected.current && prayer.id != null) {
            return retrofitService.sharePrayer(prayer.id, RetrofitService.Emails(emails))
                    .doOnSuccess { analyticsManager.trackPrayerShared(emails.size) }
                    .flatMap(onSuccess)
                    .onErrorResumeNext(resumeOnError)
                    .flatMap(doAlways)
        } else {
            return resumeOnError(null)
                    .flatMap(doAlways)
        }
    }

    @SuppressLint("CheckResult")
    fun unsharePrayerWithUser(prayer: Prayer, email: String): Single<Unit> {
        // Offline, the unshare is queued with the email in associatedString.
        val resumeOnError = { e: Throwable? ->
            if (e is ApiException && e.statusCode == 0 || e == null) {
                db.putAsSingle(OfflineAction(null, OfflineActionType.PRAYER_UNSHARED_WITH_USER,
                        Date(), prayer.id,
                        prayer._id, associatedString = email))
                        .map { Unit }
            } else Single.error(e)
        }
        // Deletes the link only when a user with that email is stored; otherwise there is nothing
        // to remove.
        val doAlways = {
            db.getAsSingle(User::class.java, UserTable.emailQuery(email))
                    .flatMap {
                        when {
                            it.isPresent -> {
                                val user = it.get()
                                db.deleteAsSingle(PrayerSharedWithTable.deleteRelationQuery(prayer.id, prayer._id, user.id, user._id))
                                        .map { Unit }
                            }
                            else -> Single.just(Unit)
                        }
                    }
        }

        return when {
            connectivityHandler.isNetworkConnected.current and (prayer.id != null) -> retrofitService.unsharePrayerWithUser(prayer.id!!, email)
                    .onErrorResumeNext { resumeOnError(it) }
                    .flatMap { doAlways() }
            else -> resumeOnError(null)
                    .flatMap { doAlways() }
        }
    }

    @SuppressLint("CheckResult")
    fun unsharePrayerWithEveryone(localPrayerId: Long?, remotePrayerId: Long?): Single<Unit> {
        // The queued action carries the remote and local prayer ids.
        val resumeOnError = { e: Throwable? ->
            if (e is ApiException && e.statusCode == 0 || e == null) {
                db.putAsSingle(OfflineAction(null, OfflineActionType.PRAYER_UNSHARED_WITH_ALL,
                        Date(),
                        remotePrayerId,
                        localPrayerId))
                        .map { Unit }
            } else Single.error(e)
        }

        // Removes every shared-with link of the prayer, matched by remote or local id, on every
        // path that does not fail.
        val doAlways = {
            db.deleteAsSingle(PrayerSharedWithTable.deleteForPrayerQuery(remotePrayerId, localPrayerId))
                    .map { Unit }
        }

        return when {
            connectivityHandler.isNetworkConnected.current && remotePrayerId != null -> retrofitService.unsharePrayerWithEveryone(remotePrayerId)
                    .onErrorResumeNext { resumeOnError(it) }
                    .flatMap { doAlways() }
            else -> resumeOnError(null)
                    .flatMap { doAlways() }
        }
    }

    @SuppressLint("CheckResult")
    fun markPrayersPrayedFor(userIds: List<Long>, sharedPrayerIds: List<Long>, groupPrayerIds: List<Long>): Single<Unit> {
        // Sends the three id lists in one body; nothing is stored locally.
        return retrofitService.markPrayersPrayedFor(RetrofitService.PrayedForIds(userIds, sharedPrayerIds, groupPrayerIds))
    }

    @SuppressLint("CheckResult")
    fun updatePrayer(prayer: Prayer, title: String, description: String, images: List<String>,
                     prayerFor: PrayerFor?, prayerForUsers: List<User>?): Single<Prayer> {
        val resumeOnError = { e: Throwable? ->
            if (e is ApiException && e.statusCode == 0 || e == null) {
                // The edited prayer is stored before the action is queued, since the action is
                // replayed from the stored prayer.
                db.putAsSingle(prayer.copy(description = description, title = title, images = images, dirty = true))
                        .flatMap { db.putAsSingle(OfflineAction(
                        _id = null, action = OfflineActionType.UPDATE_PRAYER,
                        date = Date(),
                        objectRemoteId = prayer.id,
                        objectLocalId = prayer._id
                )) }
                        .map {
                            // On the offline path the edited copy is emitted to the caller, marked
                            // dirty.
                            prayer.copy(description = description, title = title, images = images,
                                    dirty = true)
                        }
            } else Single.error(e!!)
        }

        val onSuccess = { p: Prayer ->
            db.putAsSingle(p)
                    .map { p }
        }

        return when {
            connectivityHandler.isNetworkConnected.current and (prayer.id != null) -> {
                when (prayer.type) {
                    // A group prayer is sent only when its owner id is known and every chosen user
                    // has a remote id. For example, users with ids [4, null] send the edit down
                    // the offline path even while connected.
                    PrayerType.GROUP -> {
                        // every chosen user must already have a remote id
                        val hasAllUserIds = !(prayerForUsers ?: emptyList()).contains { it.id == null }
                        return when {
                            hasAllUserIds && prayer.ownerId != null -> retrofitService.updateGroupPrayer(prayer.ownerId!!,
                                    prayer.id!!, RetrofitService.GroupPrayerBody(title, description, images,
                                    prayerFor ?: PrayerFor.NONE, prayerForUsers?.map { it.id!! }
                                    ?: emptyList()))
                                    .flatMap { onSuccess(it) }
                                    .onErrorResumeNext { resumeOnError(it) }
                            else -> resumeOnError(null)
                        }
                    }
                    PrayerType.FEED -> {
                        // A feed prayer is updated through its owner feed. The server's prayer
                        // replaces the stored one.
                        retrofitService.updateFeedPrayer(prayer.ownerId!!, prayer.id!!,
                                RetrofitService.PrayerUpdate(title, description, images))
                                .flatMap { onSuccess(it) }
                                .onErrorResumeNext { resumeOnError(it) }
                    }
                    else -> retrofitService.updatePrayer(prayer.id!!, RetrofitService.PrayerUpdate(title, description, images))
                            .flatMap { onSuccess(it) }
                            .onErrorResumeNext { resumeOnError(it) }
                }
            }
            else -> resumeOnError(null)
        }
    }

    @SuppressLint("CheckResult")
    fun deletePrayer(localId: Long?, remoteId: Long?, groupLocalId: Long?, groupRemoteId: Long?,
                     feedLocalId: Long?, feedRemoteId: Long?): Single<Unit> {
        val resumeOnError = { e: Throwable? ->
            if (e is ApiException && e.statusCode == 0 || e == null) {
                // Any group id makes this a group delete. A feed delete is queued as
                // PRAYER_DELETED and carries the feed ids (local id, and remote id as text).
                val isGroup = groupLocalId != null || groupRemoteId != null
                db.putAsSingle(OfflineAction(_id = null, action = if (isGroup) OfflineActionType.GROUP_PRAYER_DELETED else OfflineActionType.PRAYER_DELETED,
                        date = Date(), objectRemoteId = remoteId, objectLocalId = localId,
                        associatedIdentifier = if (isGroup) groupLocalId else feedLocalId,
                        associatedString = (if (isGroup) groupRemoteId else feedRemoteId)?.toString(),
                        associatedObjectType = if (isGroup) ObjectType.GROUP else ObjectType.FEED))
                        .map { Unit }
            } else Single.error(e!!)
        }

        // The local prayer is deleted by either id on every path that does not fail.
        val doAlways = {
            db.deleteAsSingle(PrayerTable.deleteEitherIdQuery(localId, remoteId))
                    .map { Unit }
        }

        return when {
            connectivityHandler.isNetworkConnected.current && remoteId != null -> {
                // Group ids take precedence over feed ids. For example, groupLocalId 7 with
                // groupRemoteId null queues GROUP_PRAYER_DELETED with associatedIdentifier 7 and a
                // null associatedString, then deletes locally.
                when {
                    (groupLocalId != null) or (groupRemoteId != null) -> {
                        when (groupRemoteId) {
                            null -> resumeOnError(null)
                                    .flatMap { doAlways() }
                            else -> retrofitService.removeGroupPrayer(groupRemoteId, remoteId)
                                    .onErrorResumeNext { resumeOnError(it) }
                                    .flatMap { doAlways() }
                        }
                    }
                    (feedLocalId != null) or (feedRemoteId != null) -> {
                        when (feedRemoteId) {
                            null -> resumeOnError(null)
                                    .flatMap { doAlways() }
                            else -> retrofitService.removeFeedPrayer(feedRemoteId, remoteId)
                                    .onErrorResumeNext { resumeOnError(it) }
                                    .flatMap { doAlways() }
                        }
                    }
                    else -> retrofitService.deletePrayer(remoteId)
                            .onErrorResumeNext { resumeOnError(it) }
                            .flatMap { doAlways() }
                }
            }
            else -> resumeOnError(null)
                    .flatMap { doAlways() }
        }
    }

    /**
     * A feed prayer is deleted from its feed and a group prayer from its group; the owner ids say
     * which one.
     */
    fun deletePrayer(prayer: Prayer): Single<Unit> =
        when (prayer.type) {
            // A feed prayer passes its owner ids as the feed ids, and a group prayer passes them
            // as the group ids. Any other prayer passes neither.
            PrayerType.FEED -> deletePrayer(prayer._id, prayer.id, null, null, prayer.ownerLocalId, prayer.ownerId)
            PrayerType.GROUP -> deletePrayer(prayer._id, prayer.id, prayer.ownerLocalId, prayer.ownerId, null, null)
            else -> deletePrayer(prayer._id, prayer.id, null, null, null, null)
        }

    @SuppressLint("CheckResult")
    internal fun saveFeeds(feeds: List<Feed>) {
        // Feeds are written first. Each feed's prayers are copied with the local id cleared and
        // ownerLocalId set to the feed's local id.
        db.putListBlocking(feeds)
        val prayers = feeds.flatMap { feed ->
            feed.prayers(db).map { prayer ->
                prayer.copy(_id = null, ownerLocalId = feed._id)
            }
        }
        // FEED prayers missing from these feeds are deleted before the new ones are written. Every
        // prayer needs a remote id, because of !!.
        db.deleteBlocking(PrayerTable.deleteNotInSetWithTypeQuery(prayers.map { it.id!! }, PrayerType.FEED))
        db.putListBlocking(prayers)
    }

    @SuppressLint("CheckResult")
    internal fun saveGuided(feeds: List<Guided>) {
        // Unlike the other save helpers, this replaces everything: all guided items and all guided
        // prayers are deleted before the new ones are written.
        db.deleteBlocking(GuidedTable.deleteGuided())
        db.deleteBlocking(PrayerTable.deleteGuidedTypeQuery())
        db.putListBlocking(feeds)
        val prayers = feeds.flatMap { feed ->
            feed.prayers(db).map { prayer ->
                prayer.copy(_id = null, ownerLocalId = feed._id)
            }
        }
        db.putListBlocking(prayers)
    }

    @SuppressLint("CheckResult")
    private fun savePayload(payload: Payload): Single<Payload> {
        // Users come from the senders of received prayers and from group members in the network
        // response. They are written first inside the transaction.
        val senders = payload.receivedPrayers.map { it.sender }
        val groupUsers = payload.groups.flatMap { it.usersIfFromNetwork()?.map { it.toUser() } ?: emptyList() }
        val userSet = senders + groupUsers
        // postProcess runs in doOnSuccess, so AccountManager changes only after the transaction
        // has succeeded.
        return db.doInTransaction(savePayloadTransaction(payload, userSet))
                .map { payload }
                .doOnSuccess { postProcess(it) }
    }

    /**
     * Writes every table the payload carries. Runs inside one transaction, so a failure leaves the
     * stored rows as they were.
     */
    private fun savePayloadTransaction(payload: Payload, users: List<User>): () -> Unit = {
        db.putListBlocking(users)
        saveMyPrayers(payload.prayers)
        updateDbWithModels(payload.reminders, ReminderTable)
        saveReceivedPrayers(payload.receivedPrayers)
        saveGroups(payload.groups)
        saveFeeds(payload.feeds + payload.requestedFeeds)
        saveSubscriptions(payload.subscriptions)
        saveNotifications(payload.events)
        // Aliases have no remote id, so the stored ones are replaced as a whole.
        db.deleteBlocking(DeleteQuery.builder().table(AliasTable.TABLE_NAME).build())
        db.putListBlocking(payload.aliases)
    }

    /**
     * Keeps what the payload says about the signed-in user. The token is set first, so listeners of
     * the account change already see a signed-in user. A payload without a token keeps the stored
     * one.
     */
    private fun postProcess(payload: Payload) {
        payload.token?.let { accountManager.token = it }
        accountManager.account = payload.account
        accountManager.settings = payload.settings
        accountManager.iapSubscription = payload.iapSubscription
        accountManager.currentStreak = payload.currentStreak
        accountManager.streak = payload.streak
        // Keys are converted to Long with toLong, and the values are kept as they are.
        accountManager.prayerSortOrder = payload.prayerSortOrder.mapKeys { it.key.toLong() }
        // Recorded last, so needsPayloadFetch stays true until the whole payload is stored.
        lastPayloadFetch = Date()
    }

    // Replaces the stored rows of the table with the given models.
    private fun <T : ExternalDbModel> updateDbWithModels(models: List<T>, table: TableCompanion) {
        // Every model needs a remote id, because of !!. For example, stored ids {1,2,3} with
        // models {2,4} deletes rows 1 and 3, then writes 2 and 4.
        db.deleteBlocking(table.deleteNotInSetQuery(models.map { it.id!!}))
        db.putListBlocking(models)
    }

    internal fun saveSubscriptions(subscriptions: List<Subscription>) {
        // Subscriptions missing from the list are deleted before the list is written.
        updateDbWithModels(subscriptions, SubscriptionTable)
    }

    /**
     * Used for a full notifications fetch and for a payload: notifications missing from the list
     * are deleted.
     */
    private fun saveNotifications(notifications: List<Notification>) {
        updateDbWithModels(notifications, NotificationTable)
    }

    private fun saveReceivedPrayers(prayerSets: List<ReceivedPrayerSet>) {
        // Senders are stored before their prayers, which point to them through ownerLocalId.
        db.putListBlocking(prayerSets.map{ it.sender})

        // Each prayer is copied with ownerLocalId set to the _id of the sender of its set.
        val receivedPrayers = prayerSets.flatMap {rt ->
            rt.prayers.map { p -> p.copy(ownerLocalId = rt.sender._id)}
        }

        // Received prayers that are no longer sent are removed before the new ones are stored
        db.deleteBlocking(PrayerTable.deleteNotInSetWithTypeQuery(receivedPrayers.map{it.id!!}, PrayerType.RECEIVED))
        db.putListBlocking(receivedPrayers)
    }

    fun saveSortOrder(prayerIds: List<Long>): Single<Unit> {
        // The chosen order is only sent to the server; the local sort order is not changed here.
        return retrofitService.setSortOrder(RetrofitService.PrayerIds(prayerIds))
    }

    fun markAllNotificationsNotNew(fromUserInteraction: Boolean = true): Single<Unit> {
        // Chained after both branches, so the stored notifications are marked not new whether
        // the server call ran or was queued.
        val doAlways = {
            db.getListAsSingle(Notification::class.java, NotificationTable.NEW_QUERY)
                .flatMap { db.putListAsSingle(it.map { it.copy(isNew = false) }) }
                .map {  Unit}
        }

        // Without a connection (or on status code 0) the change is queued as an offline action
        val resumeOnError = {e: Throwable? ->
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                db.putAsSingle(OfflineAction(null, OfflineActionType.NOTIFICATION_NOT_NEW, Date()))
                    .map { Unit }
            } else {
                Single.error<Unit>(e)
            }
        }

        return if (connectivityHandler.isNetworkConnected.current) {
            retrofitService.markAllNotificationsNotNew()
                .onErrorResumeNext {err -> resumeOnError(err) }
                .flatMap { doAlways()}
        } else {
            resumeOnError(null).flatMap { doAlways() }
        }
    }

    /**
     * Settings are sent as a JSON string made by the shared gson. The settings the server returns
     * become the local settings.
     */
    fun updateSettings(settings: Settings): Single<Settings> {
        return retrofitService.updateSettings(
            RetrofitService.WrappedSettings(gson.toJson(settings)))
            .doOnSuccess { accountManager.settings = it }
    }

    fun updateAccount(account: Account): Single<Account> {
        // The account the server returns replaces the one stored in AccountManager.
        return retrofitService.updateAccount(account)
            .doOnSuccess { accountManager.account = it }
    }

    fun updatePassword(account: Account, oldPassword: String, newPassword: String): Single<Account> {
        // The result is returned without updating AccountManager.
        return retrofitService.updatePassword(account.firstName, account.lastName, account.email, oldPassword, newPassword)
    }

    fun updateFcmToken(token: String): Single<Unit> {
        return retrofitService.updateFcmToken(token)
    }

    fun logout(fcmTokenManager: FcmTokenManager): Single<Unit> {
        // Requires a stored token, because of !!. Local data is wiped only after the server
        // confirms the logout, so a failed call keeps the user signed in.
        return retrofitService.logout(accountManager.token!!)
            .doOnSuccess { wipeUserData(fcmTokenManager) }
    }

    fun destroyAccount(fcmTokenManager: FcmTokenManager): Single<Unit> {
        // As with logout, local data is wiped only after the server succeeds.
        return retrofitService.destroyAccount()
            .doOnSuccess { wipeUserData(fcmTokenManager) }
    }

    fun linkAccount(accessToken: String): Single<Unit> {
        return retrofitService.linkAccount(accessToken)
    }

    fun unlinkAccount(email: String): Single<Unit> {
        // The alias row for the email is deleted only after the server unlinks it.
        return retrofitService.unlinkAccount(email)
            .flatMap {
                db.deleteAsSingle(
                    AliasTable.deleteEmailQuery(email)
                )
            }
            .map {Unit}
    }

    fun verifySubscriptionReceipt(subscriptionId: String, token: String): Single<IAPSubscription> {
        // The receipt check result is returned to the caller and not stored here.
        return retrofitService.verifySubscriptionReceipt(subscriptionId, token)
    }

    fun setPrayerGoal(minutes: Int): Single<Unit> {
        return retrofitService.setPrayerGoal(minutes)
    }

    fun logPrayer(userIds: List<Long>,
                  myPrayerIds: List<Long>,
                  sharedPrayerIds: List<Long>,
                  groupPrayerIds: List<Long>,
                  feedPrayerIds: List<Long>,
                  secondsPrayed: Long,
                  feedPrayers: List<RetrofitService.PrayedForFeedPrayer>,
                  isNewPrayerSession: Boolean): Single<Unit> {
        // All the prayed-for lists, the duration and the session flag are sent in one body.
        return retrofitService.logPrayer(
            RetrofitService.PrayerLog(
                userIds,
                myPrayerIds,
                sharedPrayerIds,
                groupPrayerIds,
                feedPrayerIds,
                secondsPrayed,
                feedPrayers,
                isNewPrayerSession))
    }

    fun getUserStats(): Single<UserActivity> {
        return retrofitService.getUserStats()
    }

    fun logAppOpen(): Single<Unit> {
        return retrofitService.logAppOpen()
    }

    /**
     * Runs in order: the FCM token is cleared, every table is reset, the account is logged out,
     * and the featured-feeds flag is cleared so the next account fetches featured feeds again.
     */
    private fun wipeUserData(fcmTokenManager: FcmTokenManager) {
        fcmTokenManager.clear()
        dbHelper.resetAllTables(db)
        accountManager.logOut()
        hasFetchedFeaturedFeeds = false
    }
}
