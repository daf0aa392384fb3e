/*
 * Caches feeds per category page by page, calling the network service only when a caller asks past
 * the pages already fetched and the category is not marked exhausted. A successful fetch appends
 * the returned feeds to the stored list, records the requested page, and marks the category
 * exhausted when no more remain.
 */
package com.misaren.util

import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.networking.NetworkService
import io.reactivex.Single

class FeedCategoryCache(private val networkService: NetworkService) {
    private val feeds = mutableMapOf<FeedCategory, List<Feed>>()
    private val fetchedPages = mutableMapOf<FeedCategory, Int>()
    private val fullyFetchedCategories = mutableListOf<FeedCategory>()

    fun feedsForCategory(category: FeedCategory, throughPage: Int): Single<FeedCategoryCacheResponse> {
        val alreadyFetchedThough = fetchedPages[category] ?: 0

        // Asking for page 2 after page 3 was fetched returns the cached list with no request.
        return if (alreadyFetchedThough < throughPage && !fullyFetchedCategories.contains(category)) {
            networkService.fetchFeedsForCategory(category, throughPage).doOnSuccess { (newFeeds, hasMore) ->
                fetchedPages[category] = throughPage

                if (!hasMore) {
                    fullyFetchedCategories.add(category)
                }

                val nonNullResults = this.feeds[category]
                val allFeeds = if (nonNullResults != null) {
                    nonNullResults + newFeeds
                } else {
                    newFeeds
                }

                feeds[category] = allFeeds
            }.map {
                FeedCategoryCacheResponse(it.hasMore, feeds[category]!!)
            }
        } else {
            // Reports more pages unless the category is exhausted, even before any fetch.
            Single.just(FeedCategoryCacheResponse(!fullyFetchedCategories.contains(category), feeds[category] ?: emptyList()))
        }
    }

    /**
     * Returns 0 once exhausted, else one past the last fetched page, e.g. 1 before any fetch.
     */
    fun nextPageForCategory(category: FeedCategory): Int {
        return if (fullyFetchedCategories.contains(category)) {
            0
        } else {
            (fetchedPages[category] ?: 0) + 1
        }
    }
}
