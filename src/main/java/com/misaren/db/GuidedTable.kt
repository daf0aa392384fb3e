/*
 * Defines the Guided table's columns and name, and offers a single query that clears the table.
 * The companion adds the shared external id column to its own column list, so the table's schema
 * comes from COLUMNS rather than from the order of the declarations above.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery

class GuidedTable {

    companion object : TableCompanion(){

        val TITLE = Column("title", "TEXT NOT NULL")
        val CREATOR = Column("creator", "TEXT NOT NULL")
        val CREATOR_URL = Column("creator_url", "TEXT")
        val LOCATION = Column("location", "TEXT")
        val DESCRIPTION = Column("description", "TEXT")
        val ICON_URL = Column("icon_url", "TEXT")
        val BANNER_URL = Column("banner_url", "TEXT")
        val FOLLOWER_COUNT = Column("follower_count", "INTEGER")
        val PRIVACY =Column("privacy", "TEXT NOT NULL")
        val COMMENT_PERMISSION = Column("comment_permission", "TEXT NOT NULL")
        val CATEGORY =Column("category", "TEXT NOT NULL")
        val HAS_FOLLOWER_REQUESTS = Column("has_follower_requests","INTEGER NOT NULL")
        val ORDERING = Column("ordering", "INTEGER")
        val SLUG = Column("slug", "TEXT NOT NULL")
        val AUTH_KEY = Column("auth_key", "TEXT")
        val FEATURED = Column("featured", "INTEGER NOT NULL")

        override val TABLE_NAME = "Guided"

        /**
         * FEATURED is listed before SLUG and AUTH_KEY here, unlike the declaration order, so this
         * list is what sets the column order.
         */
        override val COLUMNS = listOf(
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
            AUTH_KEY)

        /**
         * Has no where clause, so running the query removes every row in Guided.
         */
        fun deleteGuided()= DeleteQuery.builder().table(TABLE_NAME).build()

    }

}
