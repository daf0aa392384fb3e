package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery

/**
 * Subscription info kept per feed. Its rows go when the feed is deleted and stay when the user
 * only unsubscribes.
 */
class FeedSubscriptionInfoTable {
    companion object : TableCompanion() {
        val FEED_ID = Column("feed_id", "INTEGER NOT NULL")

        override val TABLE_NAME = "FeedSubscriptionInfo"
        override val COLUMNS: List<Column> = listOf(CommonColumns.EXTERNAL_ID, FEED_ID)

        /**
         * Deletes every row of the feed. A null feed id is bound as -1 and deletes nothing.
         */
        fun forFeedQuery(feedId: Long?): DeleteQuery = DeleteQuery.builder().table(TABLE_NAME)
            .where("$FEED_ID = ?")
            .whereArgs(feedId ?: -1L).build()
    }
}
