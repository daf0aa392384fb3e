package com.misaren.networking

import android.annotation.SuppressLint
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Guided
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.Payload
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.GuidedTable
import com.misaren.db.PrayerSharedWithTable
import com.misaren.db.PrayerTable
import com.misaren.db.UserTable
import com.misaren.extensions.current
import com.misaren.extensions.getAsSingle
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListBlocking
import com.misaren.extensions.deleteBlocking
import com.misaren.extensions.doInTransaction
import com.misaren.extensions.contains
import com.misaren.util.ApiException
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import java.util.Date

class NetworkService {

    private lateinit var retrofitService: RetrofitService

    private lateinit var connectivityHandler: ConnectivityHandler

    internal lateinit var db: StorIOSQLite

    @SuppressLint("CheckResult")
    fun unsharePrayerWithUser(prayer: Prayer, email: String): Single<Unit> {
        val resumeOnError = { e: Throwable? ->
            if (e is ApiException && e.statusCode == 0 || e == null) {
                db.putAsSingle(OfflineAction(null, OfflineActionType.PRAYER_UNSHARED_WITH_USER,
                        Date(), prayer.id,
                        prayer._id, email = email))
                        .map { Unit }
            } else Single.error(e)
        }
        val doAlways = {
            db.getAsSingle<User>(UserTable.emailQuery(email))
                    .flatMap {
                        when {
                            // A user not stored locally has no relation row to delete, so this
                            // completes with Unit.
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
            // The server is called only when online and the prayer has a remote id; otherwise the
            // unshare is queued as an offline action.
            connectivityHandler.isNetworkConnected.current and (prayer.id != null) -> retrofitService.unsharePrayerWithUser(prayer.id!!, email)
                    .onErrorResumeNext { resumeOnError(it) }
                    .flatMap { doAlways() }
            else -> resumeOnError(null)
                    .flatMap { doAlways() }
        }
    }

    @SuppressLint("CheckResult")
    fun unsharePrayerWithEveryone(localPrayerId: Long?, remotePrayerId: Long?): Single<Unit> {
        val resumeOnError = { e: Throwable? ->
            if (e is ApiException && e.statusCode == 0 || e == null) {
                db.putAsSingle(OfflineAction(null, OfflineActionType.PRAYER_UNSHARED_WITH_ALL,
                        Date(),
                        remotePrayerId,
                        localPrayerId))
                        .map { Unit }
            } else Single.error(e)
        }

        // Removes every share row for the prayer, matched by remote or local id.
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

    /**
     * There is no offline queueing here, so any failure reaches the caller.
     */
    @SuppressLint("CheckResult")
    fun markPrayersPrayedFor(userIds: List<Long>, sharedPrayerIds: List<Long>, groupPrayerIds: List<Long>): Single<Unit> {
        return retrofitService.markPrayersPrayedFor(RetrofitService.PrayedForIds(userIds, sharedPrayerIds, groupPrayerIds))
    }

    @SuppressLint("CheckResult")
    fun updatePrayer(prayer: Prayer, title: String, description: String, images: List<String>,
                     prayerFor: PrayerFor?, prayerForUsers: List<User>?): Single<Prayer> {
        val resumeOnError = { e: Throwable? ->
            if (e is ApiException && e.statusCode == 0 || e == null) {
                db.putAsSingle(OfflineAction(
                        type = OfflineActionType.UPDATE_PRAYER,
                        date = Date(),
                        remotePrayerId = prayer.id,
                        localPrayerId = prayer._id,
                        prayer = prayer.copy(detail = description, title = title, photos = images)
                ))
                        .map { action ->
                            prayer.copy(detail = description, title = title, photos = images,
                                    _offlineActionId = action._id, isModifiedOfflineFlag = true)
                        }
            } else Single.error(e!!)
        }

        val onSuccess = { p: Prayer ->
            db.putAsSingle(p)
                    .map { p }
        }

        // onSuccess runs before onErrorResumeNext, so a failed local save also passes through
        // resumeOnError and is queued only if it is a status-0 ApiException.
        return when {
            connectivityHandler.isNetworkConnected.current and (prayer.id != null) -> {
                when (prayer.type) {
                    PrayerType.GROUP -> {
                        // every chosen user must already have a remote id
                        val hasAllUserIds = !(prayerForUsers ?: emptyList()).contains { it.id == null }
                        // Without an owner id or a remote id for every chosen user, the group
                        // request cannot be built, so the edit is queued instead.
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
                        // A feed prayer must have ownerId set here.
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
                // PRAYER_DELETED and carries the feed ids.
                db.putAsSingle(OfflineAction(type = if (groupLocalId != null || groupRemoteId != null) OfflineActionType.GROUP_PRAYER_DELETED else OfflineActionType.PRAYER_DELETED,
                        date = Date(), remotePrayerId = remoteId, localPrayerId = localId,
                        groupLocalId = groupLocalId, groupRemoteId = groupRemoteId,
                        feedLocalId = feedLocalId, feedRemoteId = feedRemoteId))
                        .map { Unit }
            } else Single.error(e!!)
        }

        val doAlways = {
            db.deleteAsSingle(PrayerTable.deleteWithRemoteOrLocalQuery(localId, remoteId))
                    .map { Unit }
        }

        return when {
            connectivityHandler.isNetworkConnected.current && remoteId != null -> {
                // Group ids are checked before feed ids. A group or feed with no remote id yet
                // cannot be called remotely, so the delete is queued.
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

    @SuppressLint("CheckResult")
    internal fun saveFeeds(feeds: List<Feed>) {
        // Each prayer is linked to its feed through feed._id.
        db.putListBlocking(feeds)
        val prayers = feeds.flatMap { feed ->
            feed.prayers(db).map { prayer ->
                prayer.copy(_id = null, feedId = feed._id)
            }
        }
        // FEED prayers whose remote id is not in the incoming set are removed before the new rows
        // are written. Every feed prayer must have a remote id.
        db.deleteBlocking(PrayerTable.deleteNotInSetWithTypeQuery(prayers.map { it.id!! }, PrayerType.FEED))
        db.putListBlocking(prayers)
    }

    @SuppressLint("CheckResult")
    internal fun saveGuided(feeds: List<Guided>) {
        // Guided data is replaced wholesale: existing guided rows and their prayers are wiped
        // before the new ones are inserted.
        db.deleteBlocking(GuidedTable.deleteGuided())
        db.deleteBlocking(PrayerTable.deleteGuidedTypeQuery())
        db.putListBlocking(feeds)
        val prayers = feeds.flatMap { feed ->
            feed.prayers(db).map { prayer ->
                prayer.copy(_id = null, feedId = feed._id)
            }
        }
        db.putListBlocking(prayers)
    }

    @SuppressLint("CheckResult")
    private fun savePayload(payload: Payload): Single<Payload> {
        val senders = payload.receivedPrayers.map { it.sender }
        val groupUsers = payload.groups.flatMap { it.usersIfFromNetwork()?.map { it.toUser() } ?: emptyList() }
        // Senders and group users are saved in the same transaction as the payload. Duplicates are
        // not removed here.
        val userSet = senders + groupUsers
        return db.doInTransaction(savePayloadTransaction(payload, userSet))
                .map { payload }
                .doOnSuccess { postProcess(it) }
    }
}
