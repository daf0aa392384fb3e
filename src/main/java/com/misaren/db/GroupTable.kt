/*
 * Describes the Groups table columns and a default query that lists all groups by name in
 * ascending order.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.Query

class GroupTable {
    companion object : TableCompanion() {
        val NAME = Column("name", "TEXT NOT NULL")
        val OWNER_ID = Column("owner_id", "INTEGER")
        val OWNER_LOCAL_ID = Column("owner_local_id", "INTEGER")
        /**
         * UPDATED_AT is INTEGER NOT NULL, so the V6 rebuild fills it with 0 for rows copied from
         * the old table.
         */
        val UPDATED_AT = Column("updated_at", "INTEGER NOT NULL")
        val DIRTY = Column("dirty", "INTEGER")

        override val TABLE_NAME = "Groups"

        override val COLUMNS: List<Column> = listOf(
            CommonColumns.EXTERNAL_ID,
            NAME,
            OWNER_ID,
            OWNER_LOCAL_ID,
            UPDATED_AT,
            DIRTY,
        )

        override val ALL_QUERY: Query = Query.builder()
            .table(TABLE_NAME)
            .orderBy("$NAME ASC")
            .build()
    }
}
