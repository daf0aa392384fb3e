package com.misaren.networking

import com.misaren.datamodel.Comment
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.FeedSubscriptionInfoTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerSharedWithTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.extensions.current
import com.misaren.extensions.contains
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.deleteBlocking
import com.misaren.extensions.deleteListBlocking
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.getListBlocking
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListAsSingle
import com.misaren.extensions.putListBlocking
import com.misaren.util.AccountManager
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DeleteResults
import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet

class NetworkService(
        private val db: StorIOSQLite,
        val accountManager: AccountManager,
        private val connectivityHandler: ConnectivityHandler,
        private val iso8601DateFormat: ThreadLocal<SimpleDateFormat>,
        private val retrofitService: RetrofitService
) {
    //region Group messages
    fun editGroupMessage(comment: Comment, text: String, groupId: Long?): Single<Unit> =
            when { groupId == null -> Single.error(RuntimeException("Group has no remote ID"))

                // Only the server's text and emoji flag are copied into the local comment. All
                // other fields stay as they are.
                comment.id == null -> Single.error(RuntimeException("Comment has no remote ID"))

                else -> retrofitService.editGroupComment(groupId, comment.id, text).flatMap { response ->
                    db.putAsSingle(comment.copy(text = response.comment.text, isEmojiOnly = response.comment.isEmojiOnly))
                }.map { } }

    fun deleteGroupMessage(comment: Comment, groupId: Long?): Single<Unit> =
            if (comment.id == null) {
                // A comment with no remote id exists only locally, so it is deleted without a
                // server call.
                db.deleteAsSingle(comment).map { }
            } else if (groupId == null) {
                Single.error(RuntimeException("Group has no remote ID"))
            } else {
                // The local row is removed only after the server delete succeeds.
                retrofitService.deleteGroupComment(groupId, comment.id).flatMap {
                    db.deleteAsSingle(comment)
                }.map { }
            }

    fun getPrayerComments(
        prayerId: Long,
        ownerId: Long,
        ownerType: ObjectType,
        before: Date?
    ): Single<RetrofitService.FetchGroupCommentsResponse> {
        // The formatter is per thread. A null date sends no cutoff.
        val beforeString = before?.let { iso8601DateFormat.get()!!.format(it) }
        return when (ownerType) {
            ObjectType.FEED -> retrofitService.getFeedPrayerComments(ownerId, prayerId, before = beforeString)
            ObjectType.GROUP -> retrofitService.getGroupPrayerComments(ownerId, prayerId, before = beforeString)
            else -> Single.error(RuntimeException("Can't fetch prayer comments for type $ownerType"))
        }.map { response ->
            response.copy(comments = response.comments.map { it.copy(ownerType = ownerType) })
        }.flatMap { response ->
            response.comments.forEach {
                // Like state comes from a separate id list in the response, not from each comment.
                it.likedByCurrentUser = response.likedCommentIds.contains(it.id)
            }

            if (response.commentView != null) {
                // The comment view is stored when present, and the response passes through
                // unchanged.
                db.putAsSingle(response.commentView).map { response }
            } else {
                Single.just(response)
            }
        }
    }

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
                // The posted comment is tagged with the owner type it was posted under.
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
    private fun deleteFeed(feed: Feed): Single<DeleteResults> =
        db.getListAsSingle<Prayer>(PrayerTable.feedQuery(feed.id))
                .flatMap { matchingPrayers ->
                    db.deleteAsSingle(
                            ReminderTable.deleteForPrayersQuery(matchingPrayers.filter { it.id != null }.map { it.id!! })
                    ).flatMap {
                        // Prayer ids are read before any delete, because the reminder query needs
                        // them after the prayers are gone.
                        db.deleteAsSingle(PrayerSharedWithTable.forFeedQuery(feed.id))
                                .flatMap {
                                    db.deleteAsSingle(NotificationTable.forFeedQuery(feed.id))
                                            .flatMap {
                                                db.deleteAsSingle(
                                                    FeedSubscriptionInfoTable.forFeedQuery(feed.id))
                                            }
                                            .flatMap { db.deleteAsSingle(PrayerTable.feedQuery(feed.id)) }
                                }
                    }
                }

    /**
     * This is the same cascade as deleteFeed, except that FeedSubscriptionInfo rows are kept.
     */
    private fun removeFeedSubscription(feed: Feed): Single<DeleteResults> =
            db.getListAsSingle<Prayer>(PrayerTable.feedQuery(feed.id))
                    .flatMap { matchingPrayers ->
                        db.deleteAsSingle(
                                ReminderTable.deleteForPrayersQuery(matchingPrayers.filter { it.id != null }.map { it.id!! })
                        ).flatMap {
                            db.deleteAsSingle(PrayerSharedWithTable.forFeedQuery(feed.id))
                                    .flatMap {
                                        db.deleteAsSingle(NotificationTable.forFeedQuery(feed.id))
                                                .flatMap { db.deleteAsSingle(PrayerTable.feedQuery(feed.id)) }
                                    }
                        }
                    }

    internal fun saveMyPrayers(prayers: List<Prayer>) {
        // Prayers/sharedWith
        val sharedWith = prayers.map {prayer -> prayer.loadSharedWithBlocking(db).map {
            PrayerSharedWith(
                    prayerId = prayer.id,
                    prayerLocalId = prayer._id,
                    userId = it.id,
                    userLocalId = it._id
            )
        } }.flatten()

        prayers.map { it.loadSharedWithBlocking(db).toList() }.flatten().let { remoteUsers ->
            val unique = ArrayList<User>()
            // This dedupes users by remote id. For example, ids [1, 2, 1, null, null] keep [1, 2,
            // null], because the set accepts null once.
            val added = HashSet<Long?>()

            remoteUsers.forEach {
                if (added.add(it.id)) {
                    unique.add(it)
                }
            }
            unique.toList()
        }.let {
            // The diff runs against every share row in the table. Any row whose prayer/user pair
            // is missing from these prayers is deleted, whichever prayer it belongs to.
            val query = PrayerSharedWithTable.ALL_QUERY
            // Two entries are the same share when they link the same prayer and user
            val matches = { a: PrayerSharedWith, b: PrayerSharedWith -> a.prayerId == b.prayerId && a.userId == b.userId }
            val existing: List<PrayerSharedWith> = db.getListBlocking(query)
            val toRemove = existing.filterNot { e -> sharedWith.contains(e, matches) }
            val toAdd = sharedWith.filterNot { n -> existing.contains(n, matches) }

            // Rows that match by prayer and user are left untouched. Only stale rows are deleted
            // and only new pairs are inserted.
            db.deleteListBlocking(toRemove)
            db.putListBlocking(toAdd)

            db.putListBlocking(it)
        }

        // Every prayer must have a remote id, or this throws. MINE prayers whose ids are absent
        // from the list are deleted before the list is saved.
        db.deleteBlocking(PrayerTable.deleteNotInSetWithTypeQuery(prayers.map { it.id!! }, PrayerType.MINE))
        db.putListBlocking(prayers)
    }
    //endregion

    //region Users
    private fun unblockUser(user: User) {
        // With no settings loaded, nothing changes.
        accountManager.settings?.let { settings ->
            accountManager.settings = settings.copy(blockedUsers = settings.blockedUsers.filterNot { it.id == user.id })
        }
    }
    //endregion

    //region Notifications
    private val notificationsBeingMarkedViewed: MutableList<Long> = mutableListOf()
    fun markNotificationsViewed(notificationIds: List<Long>): Single<Unit> {
        // Ids already being marked by an earlier call are dropped, so overlapping calls never send
        // the same id twice. If nothing is left, the call completes at once.
        val ids = notificationIds.filterNot { notificationsBeingMarkedViewed.contains(it) }

        if (ids.isEmpty()) {
            return Single.just(Unit)
        } else {
            notificationsBeingMarkedViewed.addAll(ids)
        }

        // Server failures are swallowed, so the local rows are still marked read even when the
        // request fails.
        val resumeOnError = { _: Throwable? -> Single.just(Unit) }
        val doAlways = {
            db.getListAsSingle<Notification>(NotificationTable.externalIdsQuery(ids))
                    .flatMap { db.putListAsSingle(it.map { it.copy(isNew = false, isUnread = false) }).map { } }
                    .doAfterTerminate { notificationsBeingMarkedViewed.removeAll(ids) }
        }

        return if (connectivityHandler.isNetworkConnected.current) {
            retrofitService.markNotificationsViewed(RetrofitService.EventIds(ids))
                    .onErrorResumeNext { resumeOnError(it) }
                    .flatMap { doAlways() }
        } else {
            // When offline, no request is made, and the notifications are marked read only
            // locally.
            resumeOnError(null).flatMap { doAlways() }
        }
    }
    //endregion

    //region Prayer comments
    fun editPrayerComment(commentId: Long, prayerId: Long, ownerId: Long, ownerType: ObjectType, text: String): Single<RetrofitService.PostGroupCommentResponse> =
            when (ownerType) {
                // The edited comment is returned but not written to the database.
                ObjectType.FEED -> retrofitService.editFeedPrayerComment(ownerId, prayerId, commentId, text)
                ObjectType.GROUP -> retrofitService.editGroupPrayerComment(ownerId, prayerId, commentId, text)
                else -> Single.error(RuntimeException("Can't edit prayer comments for type $ownerType"))
            }
    //endregion
}
