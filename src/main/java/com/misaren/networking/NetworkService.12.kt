package com.misaren.networking

import com.misaren.datamodel.Account
import com.misaren.datamodel.ExternalDbModel
import com.misaren.datamodel.IAPSubscription
import com.misaren.datamodel.Notification
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.ReceivedPrayerSet
import com.misaren.datamodel.Settings
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.UserActivity
import com.misaren.db.AliasTable
import com.misaren.db.DbOpenHelper
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.db.TableCompanion
import com.misaren.extensions.current
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.deleteBlocking
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListBlocking
import com.misaren.util.AccountManager
import com.misaren.util.ApiException
import com.google.gson.Gson
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import java.util.Date

// Server calls and the local database updates that go with them.
class NetworkService(private val gson: Gson,
                     private val db: StorIOSQLite,
                     private val dbHelper: DbOpenHelper,
                     private val accountManager: AccountManager,
                     private val connectivityHandler: ConnectivityHandler,
                     private val retrofitService: RetrofitService) {

    private var lastPayloadFetch: Date? = null
    private var lastGroupsFetch: Date? = null
    private var lastFeedsFetch: Date? = null
    private var lastNotificationsFetch: Date? = null
    private var hasFetchedFeaturedFeeds: Boolean = false
    private var lastSharedPrayersFetch: Date? = null

    // Replaces the stored rows of the table with the given models.
    private fun <T : ExternalDbModel> updateDbWithModels(models: List<T>, table: TableCompanion<*, *>) {
        // Every model must have an id, or the !! throws before anything is deleted. Rows whose ids
        // are not in the new list are deleted, then the list is written.
        deleteBlocking(db, table.deleteNotInSetQuery(models.map { it.id!!}))
        putListBlocking(db, models)
    }

    private fun saveSubscriptions(subscriptions: List<Subscription>) {
        updateDbWithModels(subscriptions, SubscriptionTable)
    }

    private fun saveNotifications(notifications: List<Notification>) {
        updateDbWithModels(notifications, NotificationTable)
    }

    private fun saveReceivedPrayers(prayerSets: List<ReceivedPrayerSet>) {
        // Senders are stored before their prayers, which point to them through senderAlias.
        putListBlocking(db, prayerSets.map{ it.sender})

        // Each prayer is copied with senderAlias set to the _id of the sender of its set.
        val receivedPrayers = prayerSets.flatMap {rt ->
            rt.prayers.map { p -> p.copy(senderAlias = rt.sender._id)}
        }

        // Received prayers that are no longer sent are removed before the new ones are stored
        deleteBlocking(db, PrayerTable.deleteNotInSetWithTypeQuery(receivedPrayers.map{it.id!!}, PrayerType.RECEIVED))
        putListBlocking(db, receivedPrayers)
    }

    fun saveSortOrder(prayerIds: List<Long>): Single<Unit> {
        return retrofitService.setSortOrder(RetrofitService.PrayerIds(prayerIds))
    }

    fun markAllNotificationsNotNew(fromUserInteraction: Boolean = true): Single<Unit> {
        // Chained after both branches, so a NOTIFICATION_NOT_NEW offline action is stored even
        // when the server call succeeds.
        val doAlways = {
            putAsSingle(db, OfflineAction(actionType = OfflineActionType.NOTIFICATION_NOT_NEW))
                .map {  Unit}
        }

        // Without a connection (or on status code 0) the change is queued as an offline action
        val resumeOnError = {e: Throwable? ->
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                putAsSingle(db, OfflineAction(null, OfflineActionType.NOTIFICATION_NOT_NEW, Date()))
                    .map { Unit }
            } else {
                Single.error<Unit>(e)
            }
        }

        // Connectivity is read once, when the Single is built, not when it is subscribed.
        return if (connectivityHandler.isNetworkConnected.current) {
            retrofitService.markAllNotificationsNotNew()
                .onErrorResumeNext {err -> resumeOnError(err) }
                .flatMap { doAlways()}
        } else {
            resumeOnError(null).flatMap { doAlways() }
        }
    }

    fun updateSettings(settings: Settings): Single<Settings> {
        return retrofitService.updateSettings(
            RetrofitService.WrappedSettings(gson.toJson(settings)))
            .doOnSuccess { accountManager.settings = it }
    }

    fun updateAccount(account: Account): Single<Account> {
        return retrofitService.updateAccount(account)
            .doOnSuccess { accountManager.account = account }
    }

    fun updatePassword(account: Account, oldPassword: String, newPassword: String): Single<Account> {
        return retrofitService.updatePassword(account.firstName, account.lastName, account.email, oldPassword, newPassword)
    }

    fun updateFcmToken(token: String): Single<Unit> {
        return retrofitService.updateFcmToken(token)
    }

    fun logout(fcmTokenManager: FcmTokenManager): Single<Unit> {
        // Throws at call time if there is no token, before any request is made.
        return retrofitService.logout(accountManager.token!!)
            .doOnSuccess { wipeUserData(fcmTokenManager) }
    }

    fun destroyAccount(fcmTokenManager: FcmTokenManager): Single<Unit> {
        return retrofitService.destroyAccount()
            .doOnSuccess { wipeUserData(fcmTokenManager) }
    }

    fun linkAccount(accessToken: String): Single<Unit> {
        return retrofitService.linkAccount(accessToken)
    }

    fun unlinkAccount(email: String): Single<Unit> {
        // The email's local alias rows are deleted only after the server confirms the unlink.
        return retrofitService.unlinkAccount(email)
            .flatMap {
                deleteAsSingle(
                    db,
                    AliasTable.deleteEmailQuery(email)
                )
            }
            .map {Unit}
    }

    fun verifySubscriptionReceipt(subscriptionId: String, token: String): Single<IAPSubscription> {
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
     * Local user data is cleared only after logout or account deletion succeeds on the server. A
     * failed call leaves it in place.
     */
    private fun wipeUserData(fcmTokenManager: FcmTokenManager) {
        fcmTokenManager.clear()
        dbHelper.resetAllTables(db)
        accountManager.logOut()
        // Cleared so that featured feeds are fetched again for the next account.
        hasFetchedFeaturedFeeds = false
    }
}
