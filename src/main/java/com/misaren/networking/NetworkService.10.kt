package com.misaren.networking

import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.PrayerSharedWithTable
import com.misaren.db.UserTable
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListAsSingle
import com.misaren.util.AnalyticsManager
import com.misaren.util.ApiException
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import java.util.Date

class NetworkService constructor(private val db: StorIOSQLite, private val analyticsManager: AnalyticsManager, private val connectivityHandler: ConnectivityHandler, private val retrofitService: RetrofitService) {

    fun markPrayerActive(prayer: Prayer): Single<Unit> {

        // Saves the server's copy but keeps type, ownerId and ownerLocalId from the local prayer.
        val onSuccess: (Prayer) -> Single<Unit> = {
            db.putAsSingle(it.copy(
                    type = prayer.type,
                    ownerId = prayer.ownerId,
                    ownerLocalId = prayer.ownerLocalId)).map { }
        }

        val resumeOnError: (Throwable?) -> Single<Unit> = {
            if (it is ApiException && it.statusCode == 0 || it == null) {
                // Marks the row ACTIVE and dirty with answeredDate cleared, then queues a
                // PRAYER_ACTIVE OfflineAction to replay later.
                db.putAsSingle(
                        prayer.copy(
                                status = PrayerStatus.ACTIVE,
                                date = Date(),
                                answeredDate = null,
                                dirty = true))
                        .flatMap {
                            db.putAsSingle(OfflineAction(
                                    null,
                                    OfflineActionType.PRAYER_ACTIVE,
                                    Date(),
                                    prayerId = prayer.id,
                                    prayerLocalId = prayer._id,
                                    ownerLocalId = prayer.ownerLocalId))
                        }
                        .map { }
            } else {
                Single.error(it)
            }
        }

        // The server is called only when connected and the prayer has a remote id. Otherwise the
        // change is queued.
        if (connectivityHandler.isNetworkConnected.current && prayer.id != null) {
            return when (prayer.type) {
                PrayerType.GROUP -> {
                    // GROUP and FEED endpoints need the owner's id. Without it the change is
                    // queued instead.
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
        val onSuccess: (List<User>) -> Single<List<User>> = { users ->
            db.putListAsSingle(users)
                    .map { users }
        }
        val resumeOnError: (Throwable?) -> Single<List<User>> = {
            if (it is ApiException && it.statusCode == 0 || it == null) {
                // The emails are joined with commas into the action data. Emails with no stored
                // user get placeholder users with null ids.
                db.putAsSingle(OfflineAction(
                        null,
                        OfflineActionType.PRAYER_SHARED,
                        Date(),
                        prayerId = prayer.id,
                        prayerLocalId = prayer._id,
                        data = emails.joinToString(",")))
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
                                    // A null id becomes -1L, so a user missing an id does not
                                    // match a row whose id is also null.
                                    it.localUserId == (user._id ?: -1L) || it.remoteUserId == (user.id ?: -1L)
                                }
                            }
                        }
            } else {
                Single.error(it)
            }
        }
        // Runs on both paths and writes a PrayerSharedWith row for each user returned.
        val doAlways: (List<User>) -> Single<Unit> = { users ->
            users.map { PrayerSharedWith(null, prayer.id, prayer._id, it.id, it._id) }
                    .let(db::putListAsSingle)
                    .map { users }
                    .map { }
        }

        if (connectivityHandler.isNetworkConnected.current && prayer.id != null) {
            // Analytics is tracked only after the server succeeds, counting the requested emails.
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
}
