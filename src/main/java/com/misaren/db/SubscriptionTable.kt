/*
 * Describes the Subscriptions table and builds the StorIO queries that read or prune its rows.
 * Each row links a user id to a feed id and carries a status, permission flags, timestamps and
 * per-event notification settings. The flag columns are INTEGER, so the permission and admin
 * queries test them against 1. Every list query that orders its rows puts the most recently
 * updated first, and the delete query removes other users' rows for one feed.
 */
package com.misaren.db

import com.misaren.datamodel.SubscriptionStatus
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query

class SubscriptionTable {
    companion object : TableCompanion() {
        val USER_ID = Column("user_id", "INTEGER NOT NULL")
        val FEED_ID = Column("feed_id", "INTEGER NOT NULL")
        val FEED_TITLE = Column("feed_title", "TEXT")
        val USER_FULL_NAME = Column("user_full_name", "TEXT")
        val USER_EMAIL = Column("user_email", "TEXT NOT NULL")
        val STATUS = Column("status", "TEXT NOT NULL")
        val INVITED_BY_FULL_NAME = Column("invited_by_full_name", "TEXT")
        val IS_ADMIN = Column("is_admin", "INTEGER NOT NULL")
        val HAS_FULL_PERMISSIONS = Column("has_full_permissions", "INTEGER NOT NULL")
        val CAN_MANAGE_PRAYERS = Column("can_manage_prayers", "INTEGER NOT NULL")
        val CAN_MANAGE_FOLLOWERS = Column("can_manage_followers", "INTEGER NOT NULL")
        val SUBSCRIBED_AT = Column("subscribed_at", "INTEGER")
        val CREATED_AT = Column("created_at", "INTEGER NOT NULL")
        val UPDATED_AT = Column("updated_at", "INTEGER NOT NULL")
        val EVENT_NEW_FOLLOWER = Column("event_for_new_feed_follower", "INTEGER")
        val EVENT_NEW_FOLLOWER_REQUEST = Column("event_for_new_feed_follower_request", "INTEGER")
        val EVENT_DAILY_FEED_DIGEST = Column("event_for_feed_daily_digest", "INTEGER")
        val EVENT_NEW_PRAYER = Column("event_for_new_feed_prayer", "INTEGER")
        val EVENT_PRAYER_ANSWERED = Column("event_for_feed_prayer_answered", "INTEGER")
        val EVENT_NEW_PRAYER_COMMENT = Column("event_for_new_feed_prayer_comment", "INTEGER")
        val EVENT_MY_COMMENT_REPLY = Column("event_for_new_feed_prayer_comment_reply", "INTEGER")
        val EVENT_MY_COMMENT_LIKE = Column("event_for_new_feed_prayer_comment_like", "INTEGER")

        override val TABLE_NAME = "Subscriptions"
        override val COLUMNS: List<Column> = listOf(
            CommonColumns.EXTERNAL_ID,
            USER_ID,
            FEED_ID,
            FEED_TITLE,
            USER_FULL_NAME,
            USER_EMAIL,
            STATUS,
            INVITED_BY_FULL_NAME,
            IS_ADMIN,
            HAS_FULL_PERMISSIONS,
            CAN_MANAGE_PRAYERS,
            CAN_MANAGE_FOLLOWERS,
            SUBSCRIBED_AT,
            CREATED_AT,
            UPDATED_AT,
            EVENT_NEW_FOLLOWER,
            EVENT_NEW_FOLLOWER_REQUEST,
            EVENT_DAILY_FEED_DIGEST,
            EVENT_NEW_PRAYER,
            EVENT_PRAYER_ANSWERED,
            EVENT_NEW_PRAYER_COMMENT,
            EVENT_MY_COMMENT_REPLY,
            EVENT_MY_COMMENT_LIKE
        )

        /**
         * The selection starts with the user-id test and, for each status given, adds one argument
         * after the user id; with no statuses it matches every row of the user.
         */
        fun forUser(userId: Long, vararg statuses: SubscriptionStatus): Query {
            var selection = "$USER_ID = ?"
            var args = arrayOf<Any>(userId)

            if (statuses.isNotEmpty()) {
                // The parentheses keep the OR chain inside the user filter; without them, a second
                // status test would match rows of any user.
                selection += " AND ("
                statuses.forEachIndexed { index, status ->
                    if (index > 0) selection += " OR "
                    selection += "$STATUS = ?"
                    args += status
                }
                selection += ")"
            }

            // The spread passes the grown array as separate where arguments, in the same order as
            // the placeholders built above.
            return Query.builder().table(TABLE_NAME).where(selection).whereArgs(*args)
                .orderBy("$UPDATED_AT DESC").build()
        }

        /**
         * Matches the rows that tie this user to this feed.
         */
        fun userFeedQuery(userId: Long, feedId: Long): Query =
            Query.builder().table(TABLE_NAME).where("$USER_ID = ? AND $FEED_ID = ?")
                .whereArgs(userId, feedId).build()

        /**
         * Matches rows where the user is subscribed and the follower-management flag holds 1.
         */
        fun canManageFollowersQuery(userId: Long): Query =
            Query.builder().table(TABLE_NAME)
                .where("$USER_ID = ? AND $STATUS = ? AND $CAN_MANAGE_FOLLOWERS = ?")
                .whereArgs(userId, SubscriptionStatus.SUBSCRIBED.dbValue, 1).build()

        /**
         * The status is bound by its dbValue, and the rows come newest update first.
         */
        fun feedStatusQuery(feedId: Long, status: SubscriptionStatus): Query =
            Query.builder().table(TABLE_NAME).where("$STATUS = ? AND $FEED_ID = ?")
                .whereArgs(status.dbValue, feedId).orderBy("$UPDATED_AT DESC").build()

        /**
         * Deletes the feed's subscriptions that belong to any user other than the given one,
         * keeping that user's rows for the feed.
         */
        fun deleteNotUserQuery(userId: Long, feedId: Long): DeleteQuery =
            DeleteQuery.builder().table(TABLE_NAME).where("$USER_ID != ? AND $FEED_ID = ?")
                .whereArgs(userId, feedId).build()

        /**
         * Selects the feed's rows whose admin flag holds 1.
         */
        fun adminQuery(feedId: Long): Query = Query.builder().table(TABLE_NAME)
            .where("$IS_ADMIN = ? AND $FEED_ID = ?").whereArgs(1L, feedId).build()
    }
}
