/*
 * Describes the Prayers SQLite table and builds the StorIO queries used against it. The companion
 * object declares each column with its SQL type and lists them in COLUMNS. Its factory methods
 * return read or delete queries that filter by status, prayer type and owner. The status queries
 * share the private orderBy helper, so their sort column depends on the requested status. Single
 * values are bound through ? placeholders, with argument arrays built in the same order as the
 * clauses, while id lists are joined straight into the SQL text.
 */
package com.misaren.db

import com.misaren.datamodel.PrayerSortOrder
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query

class PrayerTable {
    /**
     * Acts as the TableCompanion for this table by overriding TABLE_NAME and COLUMNS.
     */
    companion object : TableCompanion() {

        val TITLE = Column("title", "TEXT NOT NULL")
        val DESCRIPTION = Column("description", "TEXT NOT NULL")
        val IMAGES = Column("images", "TEXT NOT NULL")
        val STATUS = Column("status", "TEXT NOT NULL")
        val CREATED_AT = Column("created_at", "INTEGER NOT NULL")
        val UPDATED_AT = Column("updated_at", "INTEGER NOT NULL")
        val ANSWERED_AT = Column("answered_at", "INTEGER")
        val TAGS = Column("tags", "TEXT NOT NULL")
        val USER_ID = Column("user_id", "INTEGER")
        val TYPE = Column("type", "TEXT NOT NULL")
        val OWNER_ID = Column("owner_id", "INTEGER")
        val OWNER_LOCAL_ID = Column("owner_local_id", "INTEGER")
        val DIRTY = Column("dirty", "INTEGER")
        val PRAYER_FOR = Column("prayer_for", "TEXT")
        val PRAYER_FOR_IDS = Column("prayer_for_ids", "TEXT")
        val PRAYER_FOR_LOCAL_IDS = Column("prayer_for_local_ids", "TEXT")

        override val TABLE_NAME = "Prayers"

        // Declared after the columns so that they are initialized when the list is built
        override val COLUMNS: List<Column> = listOf(
            CommonColumns.EXTERNAL_ID,
            PrayerTable.TITLE,
            PrayerTable.DESCRIPTION,
            PrayerTable.IMAGES,
            PrayerTable.STATUS,
            PrayerTable.CREATED_AT,
            PrayerTable.UPDATED_AT,
            PrayerTable.ANSWERED_AT,
            PrayerTable.TAGS,
            PrayerTable.USER_ID,
            PrayerTable.TYPE,
            PrayerTable.OWNER_ID,
            PrayerTable.OWNER_LOCAL_ID,
            PrayerTable.DIRTY,
            PrayerTable.PRAYER_FOR,
            PrayerTable.PRAYER_FOR_IDS,
            PrayerTable.PRAYER_FOR_LOCAL_IDS
        )

        /**
         * Selects prayers of the given type whose OWNER_ID is one of ownerIds. The ids are written
         * into the SQL text, so [3, 7] becomes IN (3,7), and only the type is bound as an
         * argument.
         */
        fun ownersQuery(type: PrayerType, ownerIds: List<Long>): Query =
             Query.builder()
                .table(TABLE_NAME)
                .where("${OWNER_ID} IS NOT NULL AND ${OWNER_ID} IN (${ownerIds.joinToString(",")}) AND $TYPE = ?")
                .whereArgs(type.dbValue)
                .build()

        /**
         * Owner filters are applied only inside the type block, so when type is null any
         * localOwnerId or remoteOwnerId is ignored and only status is matched.
         */
        fun statusQuery(status: PrayerStatus, type: PrayerType?, sortOrder: PrayerSortOrder?, localOwnerId: Long? = null, remoteOwnerId: Long? = null): Query {
            var where = "$STATUS = ?"
            var args = arrayOf<Any?>(status.dbValue)
            type?.let {
                where += " AND $TYPE = ?"
                args += type.dbValue
                // With both owner ids a row may match either one. For example, type GROUP, local 5
                // and remote 12 gives args [status value, GROUP value, 5, 12], matching the
                // placeholder order of status, type, OWNER_LOCAL_ID, OWNER_ID.
                if (localOwnerId != null && remoteOwnerId != null) {
                    where += " AND ($OWNER_LOCAL_ID = ? OR $OWNER_ID = ?)"
                    args += localOwnerId
                    args += remoteOwnerId
                } else if (localOwnerId != null) {
                    where += " AND $OWNER_LOCAL_ID = ?"
                    args += localOwnerId
                } else if (remoteOwnerId != null) {
                    where += " AND $OWNER_ID = ?"
                    args += remoteOwnerId
                }
            }

            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .orderBy(orderBy(sortOrder, status))
                .build()
        }

        /**
         * Matches the status across every type except GUIDED, sorted by the same rules as
         * statusQuery.
         */
        fun statusQueryWithoutGuided(status: PrayerStatus, sortOrder: PrayerSortOrder?): Query {
            var where = "$STATUS = ?"
            var args = arrayOf<Any?>(status.dbValue)

            where += " AND $TYPE != ?"
            args += PrayerType.GUIDED.dbValue

            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .orderBy(orderBy(sortOrder, status))
                .build()
        }

        fun statusGuidedQuery(status: PrayerStatus, type: PrayerType?, sortOrder: PrayerSortOrder?, remoteOwnerId: Long?): Query {
            var where = "$STATUS = ?"
            var args = arrayOf<Any?>(status.dbValue)

            type?.let {
                where += " AND $TYPE = ?"
                args += type.dbValue
                where += " AND $TYPE = ?"
                args += type.dbValue
            }

            // Unlike statusQuery, the remote owner filter is added whether or not a type is given,
            // and there is no local owner filter.
            remoteOwnerId?.let {
                where += " AND $OWNER_ID = ?"
                args += remoteOwnerId
            }

            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .orderBy(orderBy(sortOrder, status))
                .build()
        }

        /**
         * Arguments follow the placeholder order: the GROUP type, then the remote id for OWNER_ID,
         * then the local id for OWNER_LOCAL_ID.
         */
        fun groupQuery(localGroupId: Long?, remoteGroupId: Long?) =
            Query.builder()
                .table(TABLE_NAME)
                .where("$TYPE = ? AND ($OWNER_ID = ? OR $OWNER_LOCAL_ID = ?)")
                .whereArgs(PrayerType.GROUP.dbValue, remoteGroupId, localGroupId)
                .build()

        /**
         * Same shape as groupQuery, but for FEED prayers.
         */
        fun feedQuery(localFeedId: Long?, remoteFeedId: Long?) =
            Query.builder()
                .table(TABLE_NAME)
                .where("$TYPE = ? AND ($OWNER_ID = ? OR $OWNER_LOCAL_ID = ?)")
                .whereArgs(PrayerType.FEED.dbValue, remoteFeedId, localFeedId)
                .build()

        fun guidedQuery(localFeedId: Long?, remoteFeedId: Long?) =
            Query.builder()
                .table(TABLE_NAME)
                .where("$TYPE = ? AND ($OWNER_ID = ? OR $OWNER_LOCAL_ID = ?)")
                .whereArgs(PrayerType.GUIDED.dbValue, remoteFeedId, localFeedId)
                .build()

        /**
         * Deletes rows of the given type whose external id is set but not in ids; rows with no
         * external id are kept. The ids are joined into the SQL text.
         */
        fun deleteNotInSetWithTypeQuery(ids: List<Long>, type: PrayerType) =
            DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("${CommonColumns.EXTERNAL_ID} IS NOT NULL AND ${CommonColumns.EXTERNAL_ID} NOT IN (${ids.joinToString(",")}) AND $TYPE = ?")
                .whereArgs(type.dbValue)
                .build()

        /**
         * Removes every GUIDED prayer regardless of owner or status.
         */
        fun deleteGuidedTypeQuery() =
            DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$TYPE = ?")
                .whereArgs(PrayerType.GUIDED.dbValue)
                .build()

        /**
         * Builds the ORDER BY text. ACTIVE sorts by CREATED_AT and any other status by
         * ANSWERED_AT; a null sort order falls back to TITLE ascending. For example, an answered
         * status with NEWEST_TO_OLDEST yields ANSWERED_AT followed by DESC.
         */
        private fun orderBy(sortOrder: PrayerSortOrder?, status: PrayerStatus): String {
            val orderByColumn = if (status == PrayerStatus.ACTIVE) {
                CREATED_AT
            } else {
                ANSWERED_AT
            }
            return when (sortOrder) {
                PrayerSortOrder.OLDEST_TO_NEWEST -> "$orderByColumn ASC"
                PrayerSortOrder.NEWEST_TO_OLDEST -> "$orderByColumn DESC"
                else -> "$TITLE ASC"
            }
        }
    }
}
