package com.misaren.networking

import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedStats
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.db.SubscriptionTable
import com.misaren.extensions.contains
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.deleteListAsSingle
import com.misaren.extensions.getAsSingle
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListAsSingle
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single

class NetworkService(private val retrofitService: RetrofitService, val db: StorIOSQLite) {

    /**
     * Every feed in the first list is saved as featured, with orderIndex set to its position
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
            updatedList.add(feed.copy(isFeaturedFeed = true, orderIndex = index))
        }

        // unmark feeds that are no longer featured
        newList.forEach { feed ->
            if (!oldList.contains { it.id == feed.id }) {
                updatedList.add(feed.copy(isFeaturedFeed = false))
            }
        }

        return db.putListAsSingle(updatedList).map {}
    }

    private var hasFetchedFeaturedFeeds = false
    private fun markFeaturedFeedsFetched(unit: Unit) {
        hasFetchedFeaturedFeeds = true
    }

    /***** Admins *******/
    fun fetchSubscriptions(feedId: Long, status: SubscriptionStatus, page: Int): Single<Boolean> {
        // The page is stored before hasMore is returned, so the caller can request the next page.
        return retrofitService.fetchSubscriptions(feedId, status, page).flatMap { response ->
            db.putListAsSingle(response.subscriptions).map { _ -> response.hasMore }
        }
    }

    fun fetchAdminsForFeed(feedId: Long): Single<Unit> {
        return retrofitService.fetchAdminsForFeed(feedId)
            .flatMap { admins -> db.putListAsSingle(admins) }.map {}
    }

    fun inviteAdmin(feedId: Long, email: String, canManagePrayers: Boolean, canManageFollowers: Boolean,
        hasFullPermissions: Boolean): Single<Unit> {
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
        return retrofitService.resendAdminInvite(subscription.feedId, subscription.id)
    }

    fun removeFeedSubscription(subscription: Subscription): Single<Unit> {
        // Each step runs only after the previous one succeeds, so a server failure leaves local
        // data untouched. A local failure stops the remaining cleanup.
        return retrofitService.removeFeedSubscription(subscription.feedId, subscription.id)
            .flatMap { db.deleteAsSingle(subscription) }
            .flatMap { db.getAsSingle<Feed>(FeedTable.externalIdQuery(subscription.feedId)) }
            .flatMap { db.putAsSingle(it.get().copy(hasMoreToLoad = false)) }
            .flatMap { db.getListAsSingle<Prayer>(PrayerTable.feedQuery(null, subscription.feedId)) }
            .flatMap { matchingPrayers ->
                db.deleteListAsSingle(matchingPrayers).flatMap { results ->
                    deleteSubscriptionPrayers(matchingPrayers, results)
                }.flatMap {
                    // Reminders for the feed are deleted last, after its prayers.
                    db.deleteAsSingle(ReminderTable.deleteForObjectQuery(ObjectType.FEED, subscription.feedId))
                }
            }.map {}
    }

    fun removeUserFromFeed(userId: Long, feedId: Long): Single<Unit> {
        // Server errors are swallowed here, so the local subscription row is removed even when the
        // remote call fails.
        return retrofitService.removeUserFromFeed(feedId, userId)
            .onErrorReturn{}
            .flatMap{ db.getAsSingle<Subscription>(SubscriptionTable.userFeedQuery(userId, feedId)) }
            .flatMap{
                // A missing local row is not an error; the result is still Unit.
                if (it.isPresent) {
                    db.deleteAsSingle(it.get()).map {}
                }
                else {
                    Single.just(Unit)
                }
            }
    }

    fun setSubscriptionStatus(subscription: Subscription, status: SubscriptionStatus): Single<Unit> {
        return retrofitService.setSubscriptionStatus(subscription.feedId, subscription.id, status)
            .flatMap { db.putAsSingle(it) }.map {}
    }

    fun approveAllRequests(feedId: Long): Single<Unit> {
        return retrofitService.approveAllRequests(feedId).flatMap {
            // Only REQUESTED rows already cached locally are flipped to SUBSCRIBED; nothing is
            // refetched from the server.
            db.getListAsSingle<Subscription>(SubscriptionTable.feedStatusQuery(feedId, SubscriptionStatus.REQUESTED))
        }.flatMap { subscriptions ->
            db.putListAsSingle(subscriptions.map { subscription ->
                subscription.copy(status = SubscriptionStatus.SUBSCRIBED)
            })
        }.map {}
    }

    fun removeFeedAdmin(subscription: Subscription): Single<Unit> {
        // The local row is deleted only after the server call succeeds.
        return retrofitService.removeFeedAdmin(subscription.feedId, subscription.id)
            .flatMap { db.deleteAsSingle(subscription) }.map {}
    }

    /**** Invites ******/
    fun inviteEmailsToCreateFeed(emails: List<String>): Single<Unit> {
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

}
