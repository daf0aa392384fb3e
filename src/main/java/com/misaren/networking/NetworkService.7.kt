package com.misaren.networking

import com.misaren.datamodel.Comment
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.deleteListAsSingle
import com.misaren.extensions.doInTransaction
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListAsSingle
import com.misaren.extensions.setCurrent
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import java.util.Date
import kotlin.Pair

// Asks the server through retrofitService and then stores the results in the local database.
class NetworkService(private val retrofitService: RetrofitService, private val db: StorIOSQLite) {
    /**
     * These stay null until the first successful fetch.
     */
    private var lastGuidedFetch: Date? = null
    private var lastFeedsFetch: Date? = null
    private val isFetchingGuided = BehaviorRelay.createDefault(false)
    private val isFetchingFeeds = BehaviorRelay.createDefault(false)
    private var hasFetchedFeaturedFeeds = false

    fun deletePrayerComment(comment: Comment, prayerId: Long, ownerId: Long, ownerType: ObjectType): Single<Unit> =
            when (ownerType) {
                // A comment with no remote id throws here, before any request is made. isDeleted
                // is set only after the server confirms.
                ObjectType.FEED -> retrofitService.deleteFeedPrayerComment(ownerId, prayerId, comment.id!!)
                ObjectType.GROUP -> retrofitService.deleteGroupPrayerComment(ownerId, prayerId, comment.id!!)
                else -> Single.error<Unit>(RuntimeException("Can't delete prayer comments for type $ownerType"))
            }.doOnSuccess { comment.isDeleted = true }

    fun likePrayerComment(commentId: Long, prayerId: Long, ownerId: Long, ownerType: ObjectType): Single<Unit> =
            when (ownerType) {
                ObjectType.FEED -> retrofitService.likeFeedPrayerComment(ownerId, prayerId, commentId)
                ObjectType.GROUP -> retrofitService.likeGroupPrayerComment(ownerId, prayerId, commentId)
                else -> Single.error(RuntimeException("Can't like prayer comments for type $ownerType"))
            }

    fun unlikePrayerComment(commentId: Long, prayerId: Long, ownerId: Long, ownerType: ObjectType): Single<Unit> =
            when (ownerType) {
                ObjectType.FEED -> retrofitService.unlikeFeedPrayerComment(ownerId, prayerId, commentId)
                ObjectType.GROUP -> retrofitService.unlikeGroupPrayerComment(ownerId, prayerId, commentId)
                else -> Single.error(RuntimeException("Can't like prayer comments for type $ownerType"))
            }

    fun createFeed(feed: Feed): Single<Feed> =
            retrofitService.createFeed(feed).flatMap {
                val (createdFeed, sub) = it
                db.putAsSingle(createdFeed).flatMap {
                    // The server may return no subscription. The feed is stored first, and the
                    // created feed is the result either way.
                    sub?.let { db.putAsSingle(sub).map { createdFeed } } ?: Single.just(createdFeed)
                }
            }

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
                        db.deleteListAsSingle(matchingPrayers)
                                .flatMap {
                                    // Reminders are matched by the prayers' remote ids, which were
                                    // read before the prayers were deleted. Prayers with no remote
                                    // id are skipped.
                                    db.deleteAsSingle(
                                            ReminderTable.deleteForObjectsQuery(
                                                    ObjectType.PRAYER, matchingPrayers.mapNotNull { it.id }))
                                }
                                .flatMap {
                                    // The feed's own reminders go last, after the prayer
                                    // reminders.
                                    db.deleteAsSingle(
                                            ReminderTable.deleteForObjectQuery(
                                                    ObjectType.FEED, feed.id!!))
                                }
                    }.map { Unit }

    fun followFeed(feed: Feed, authKey: String?, existingSubscription: Subscription?): Single<Subscription> {

        // An existing subscription is switched back to SUBSCRIBED instead of following again.
        // authKey is used only for a new follow.
        val call = if (existingSubscription != null) {
            retrofitService.setSubscriptionStatus(feed.id!!, existingSubscription.id, SubscriptionStatus.SUBSCRIBED)
        } else {
            retrofitService.followFeed(feed.id!!, authKey)
        }

        // The subscription is stored before the feed, and the server's subscription is what is
        // returned.
        return call.flatMap { subscription ->
            db.putAsSingle(subscription).map { subscription }
        }.flatMap { newSub ->
            db.putAsSingle(feed).map { newSub }
        }
    }

    fun fetchFeed(feedId: Long?, authKey: String?): Single<Unit> {
        // A missing remote id gives an error Single rather than throwing.
        if (feedId == null) {
            return Single.error(RuntimeException("Feed has no remote ID"))
        }

        return retrofitService.fetchFeed(feedId, authKey)
                .flatMap { (feed, subscription) ->
                    db.doInTransaction {
                        db.put().`object`(feed).prepare().executeAsBlocking()
                        if (subscription != null) {
                            db.put().`object`(subscription).prepare().executeAsBlocking()
                        }
                    }
                }
    }

    fun fetchGuided(feedId: Long?, authKey: String?): Single<Unit> {
        if (feedId == null) {
            return Single.error(RuntimeException("Guided has no remote ID"))
        }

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

    fun updateFeedNotifications(feedId: Long, subscription: Subscription): Single<Unit> =
            retrofitService.updateFeedNotifications(feedId, subscription.id, subscription)
                    .flatMap { db.putAsSingle(subscription) }
                    .map { Unit }

    fun fetchGuidedPrayers(): Single<Unit> {
        // The relay reads true while the request runs and false after success or error. The
        // timestamp is recorded only on success.
        return retrofitService.fetchGuidedPrayers().flatMap { response ->
            db.doInTransaction {
                db.put().objects(response.guided).prepare().executeAsBlocking()
                db.put().objects(response.subscriptions).prepare().executeAsBlocking()
                Unit
            }
        }
                .doOnSubscribe { isFetchingGuided.setCurrent(true) }
                .doAfterTerminate { isFetchingGuided.setCurrent(false) }
                .doOnSuccess { lastGuidedFetch = Date() }
    }

    fun fetchFeeds(): Single<Unit> {
        // This works like fetchGuidedPrayers: one transaction for feeds and subscriptions, the
        // busy relay around the call, and the timestamp only on success.
        return retrofitService.fetchFeeds().flatMap { response ->
            db.doInTransaction {
                db.put().objects(response.feeds).prepare().executeAsBlocking()
                db.put().objects(response.subscriptions).prepare().executeAsBlocking()
                Unit
            }
        }
                .doOnSubscribe { isFetchingFeeds.setCurrent(true) }
                .doAfterTerminate { isFetchingFeeds.setCurrent(false) }
                .doOnSuccess { lastFeedsFetch = Date() }
    }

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


                        // Local featured feeds missing from the server's list lose the popular
                        // flag, and every server feed gains it. Both go out in one write. Matching
                        // relies on Feed equality through contains.
                        val toGet = local.filter { !featured.contains(it) }
                        val toUpdate = featured
                        val list = toGet.map {
                            it.isPopular = false
                            return@map it
                        } + toUpdate.map {
                            it.isPopular = true
                            return@map it
                        }

                        db.putListAsSingle(list).map { Unit }
                    }
                    .doOnSuccess { hasFetchedFeaturedFeeds = true }
        }

        return Single.just(Unit)
    }

}
