/*
 * Holds a category's cached feeds and whether more pages may remain.
 */
package com.misaren.util

import com.misaren.datamodel.Feed

data class FeedCategoryCacheResponse(
        val hasMore: Boolean,
        val results: List<Feed>
)
