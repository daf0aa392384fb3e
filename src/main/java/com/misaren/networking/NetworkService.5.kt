package com.misaren.networking

import android.content.SharedPreferences
import com.misaren.datamodel.Comment
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupOwner
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.extensions.current
import com.misaren.extensions.doInTransaction
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putBlocking
import com.misaren.extensions.putListAsSingle
import com.misaren.extensions.setHasFetchedEarliestMessagesForGroup
import com.misaren.extensions.setNextMessageTimestampForGroup
import com.misaren.util.AccountManager
import com.misaren.util.ApiException
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.text.SimpleDateFormat
import java.util.Date

class NetworkService(
        private val db: StorIOSQLite,
        private val sharedPrefs: SharedPreferences,
        private val accountManager: AccountManager,
        private val connectivityHandler: ConnectivityHandler,
        private val iso8601DateFormat: ThreadLocal<SimpleDateFormat>,
        private val retrofitService: RetrofitService) {
    fun removeCurrentUserFromGroup(localGroupId: Long?, remoteGroupId: Long?): Single<Unit> {
        // Without a server response (no error, or status code 0) the action is queued for later
        val resumeOnError = fun(e: Throwable?): Single<Unit> {
            // Any other error skips both the queued action and the local change, and reaches the
            // caller.
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                return db.putAsSingle(OfflineAction(
                        type = OfflineActionType.GROUP_LEFT,
                        time = Date(),
                        group = remoteGroupId,
                        localGroup = localGroupId)).map {
                    Unit
                }
            }
            return Single.error(e)
        }
        val doAlways = fun(): Single<Unit> = db.putAsSingle(Group(
                _id = localGroupId,
                id = remoteGroupId,
                isMember = false))
                .flatMap { updateGroupPrayers(remoteGroupId).onErrorReturnItem(Unit) }
                .map { Unit }

        // Offline or without a remote ID, the server is never called; the action is queued and the
        // local change is applied at once.
        if (connectivityHandler.isNetworkConnected.current && remoteGroupId != null) {
            return retrofitService.removeCurrentUserFromGroup(remoteGroupId)
                    .onErrorResumeNext(Function<Throwable, SingleSource<Unit>> { resumeOnError(it) })
                    .flatMap { doAlways() }
        }
        return resumeOnError(null)
                .flatMap { doAlways() }
    }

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

    fun muteGroup(groupId: Long?): Single<Unit> {
        if (groupId == null) {
            return Single.error(RuntimeException("Group has no remote ID"))
        }
        return retrofitService.muteGroup(groupId).doOnSuccess {
            // With no settings loaded, the server call still succeeds but the muted list is left
            // unchanged.
            accountManager.settings?.let {
                accountManager.settings = it.copy(mutedGroupIds =
                it.mutedGroupIds + groupId)
            }
        }
    }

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

    fun deleteGroup(localGroupId: Long?, remoteGroupId: Long?): Single<Unit> {
        // Without a server response (no error, or status code 0) the action is queued for later
        val resumeOnError = fun(e: Throwable?): Single<Unit> {
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                return db.putAsSingle(OfflineAction(
                        type = OfflineActionType.GROUP_DELETED,
                        time = Date(),
                        group = remoteGroupId,
                        localGroup = localGroupId)).map {
                    Unit
                }
            }
            return Single.error(e)
        }
        // The local row is removed by local _id alone, whether the server call ran or was queued.
        val doAlways = fun(): Single<Unit> = db.delete()
                .`object`(Group(_id = localGroupId))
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

    fun transferGroupOwnership(group: Group, localUserId: Long?, remoteUserId: Long?): Single<Unit> {
        // Without a server response (no error, or status code 0) the action is queued for later
        val resumeOnError = fun(e: Throwable?): Single<Unit> {
            if (e == null || (e is ApiException && e.statusCode == 0)) {
                return db.putAsSingle(OfflineAction(
                        type = OfflineActionType.GROUP_OWNERSHIP_TRANSFERRED,
                        time = Date(),
                        group = group.id,
                        groupProperty = remoteUserId?.toString(),
                        localGroup = group._id,
                        localUser = localUserId)).map {
                    Unit
                }
            }
            return Single.error(e)
        }
        val doAlways = fun(): Single<Unit> = db.putAsSingle(group.copy(ownership = GroupOwner(localUserId,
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
     * SimpleDateFormat is not thread-safe, so each thread formats with its own instance from the
     * ThreadLocal.
     */
    fun fetchGroupMessages(groupId: Long, before: Date?, after: Date?): Single<Unit> {
        val beforeString = before?.let { iso8601DateFormat.get()!!.format(before) }
        val afterString = after?.let { iso8601DateFormat.get()!!.format(after) }
        return retrofitService.fetchGroupComments(groupId, beforeString,
                afterString).doOnSuccess {
            // With no lower bound, hasMore false means the oldest messages are now stored. A page
            // bounded by after that still has more means a gap remains, so the flag is cleared
            // again.
            if (after == null && !it.hasMore) {
                sharedPrefs.setHasFetchedEarliestMessagesForGroup(groupId, true)
            } else if (after != null && it.hasMore) {
                sharedPrefs.setHasFetchedEarliestMessagesForGroup(groupId, false)
            }
            // Only the newest page (no before bound) sets the stored next timestamp, so paging
            // back through older messages never overwrites it.
            if (before == null && it.nextTimestamp != null) {
                sharedPrefs.setNextMessageTimestampForGroup(groupId, it.nextTimestamp)
            }
        }.flatMap { response ->
            db.doInTransaction {
                db.put().objects(response.data).prepare().executeAsBlocking()
                Unit
            }
        }
    }

    fun postGroupMessage(comment: Comment, groupId: Long?): Single<Unit> {
        if (groupId == null) {
            return Single.error(RuntimeException("Group has no remote ID"))
        }
        return retrofitService.postGroupComment(groupId, comment.text).flatMap { response ->
            db.doInTransaction {
                // The pending comment is saved again with the server's ID, and isPending is
                // cleared.
                db.putBlocking(comment.copy(id = response.id, isPending = false))
                Unit
            }
        }.doOnError {
            comment.copy(isFailed = true).let {
                db.putBlocking(it)
            }
        }.map {
            Unit
        }
    }

}
