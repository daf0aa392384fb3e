/*
 * Describes the Feeds table as Column objects and builds StorIO queries over it. COLUMNS supplies
 * the table-creation and rebuild helpers in DbOpenHelper.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.Query

class FeedTable {
    companion object : TableCompanion() {
        val TITLE = Column("title", "TEXT NOT NULL")
        val CREATOR = Column("creator", "TEXT NOT NULL")
        val CREATOR_URL = Column("creator_url", "TEXT")
        val LOCATION = Column("location", "TEXT")
        val DESCRIPTION = Column("description", "TEXT")
        val ICON_URL = Column("icon_url", "TEXT")
        val BANNER_URL = Column("banner_url", "TEXT")
        val FOLLOWER_COUNT = Column("follower_count", "INTEGER")
        val PRIVACY = Column("privacy", "TEXT NOT NULL")
        val COMMENT_PERMISSION = Column("comment_permission", "TEXT NOT NULL")
        val CATEGORY = Column("category", "TEXT NOT NULL")
        val HAS_FOLLOWER_REQUESTS = Column("has_follower_requests", "INTEGER NOT NULL")
        val ORDERING = Column("ordering", "INTEGER")
        val SLUG = Column("slug", "TEXT NOT NULL")
        val AUTH_KEY = Column("auth_key", "TEXT")
        val FEATURED = Column("featured", "INTEGER NOT NULL")

        override val TABLE_NAME = "Feeds"

        /**
         * The rebuild helpers read this list, so a column missing here is not recreated or copied
         * when the table is rebuilt.
         */
        override val COLUMNS: List<Column> = listOf(
            CommonColumns.EXTERNAL_ID,
            TITLE,
            CREATOR,
            CREATOR_URL,
            LOCATION,
            DESCRIPTION,
            ICON_URL,
            BANNER_URL,
            FOLLOWER_COUNT,
            PRIVACY,
            COMMENT_PERMISSION,
            CATEGORY,
            HAS_FOLLOWER_REQUESTS,
            ORDERING,
            FEATURED,
            SLUG,
            AUTH_KEY,
        )

        /**
         * Selects feeds whose FEATURED flag equals the bound 1, sorted by ORDERING, which SQL
         * sorts ascending when no direction is given.
         */
        fun featured(): Query = Query.builder()
            .table(TABLE_NAME)
            .where("$FEATURED = ?")
            .whereArgs(1)
            .orderBy(ORDERING.name)
            .build()

        /**
         * The ids are joined straight into the IN list, so [3, 7] gives IN (3,7). Only the flag
         * value 1 is a bound argument.
         */
        fun hasFollowerRequests(fromIds: List<Long>): Query = Query.builder()
            .table(TABLE_NAME)
            .where("$HAS_FOLLOWER_REQUESTS = ? AND ${CommonColumns.EXTERNAL_ID} IN (${fromIds.joinToString(",")})")
            .whereArgs(1)
            .orderBy(ORDERING.name)
            .build()
    }
}
