/*
 * Defines the PrayerSharedWith link table between prayers and users, where each side is stored as
 * a remote id, a local id or both, and builds the queries over it. Every query matches a prayer by
 * either id, so a link stored with only one of its two ids is still found.
 */
package com.misaren.db

import com.misaren.datamodel.PrayerType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery

class PrayerSharedWithTable {

    companion object : TableCompanion() {
        override val TABLE_NAME = "PrayerSharedWith"

        val PRAYER_ID = Column("prayer_id", "INTEGER")
        val LOCAL_PRAYER_ID = Column("local_prayer_id", "INTEGER")
        val USER_ID = Column("user_id", "INTEGER")
        val LOCAL_USER_ID = Column("local_user_id", "INTEGER")

        override val COLUMNS: List<Column> =  listOf(PRAYER_ID, LOCAL_PRAYER_ID, USER_ID, LOCAL_USER_ID)

        /**
         * Unlike the delete queries, this one passes nulls to whereArgs as they are.
         */
        fun forPrayerQuery(localPrayerId: Long?, remotePrayerId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$PRAYER_ID = ? OR $LOCAL_PRAYER_ID = ?")
                    .whereArgs(remotePrayerId, localPrayerId)
                    .build()
        }

        /**
         * Selects only user columns by joining users to links whose user matches by external or
         * local id and whose prayer matches either given id; because both tables are observed,
         * results are emitted again when links or users change.
         */
        fun userQuery(localPrayerId: Long?, remotePrayerId: Long?): RawQuery {
            return RawQuery.builder()
                    .query("SELECT ${UserTable.TABLE_NAME}.* FROM ${UserTable.TABLE_NAME} JOIN $TABLE_NAME " +
                            "ON (${UserTable.TABLE_NAME}.${CommonColumns.EXTERNAL_ID} = $USER_ID OR ${UserTable.TABLE_NAME}.${CommonColumns._ID} = $LOCAL_USER_ID) " +
                            "AND ($PRAYER_ID = ? OR $LOCAL_PRAYER_ID = ?)")
                    .args(remotePrayerId, localPrayerId)
                    .observesTables(TABLE_NAME, UserTable.TABLE_NAME)
                    .build()
        }

        /**
         * Nulls are bound as -1, so each of the four placeholders gets a value; for example
         * prayerId 10 and localUserId 3, with the other ids null, bind 10, -1, -1, 3.
         */
        fun deleteRelationQuery(prayerId: Long?, localPrayerId: Long?, userId: Long?,
                                localUserId: Long?): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("($PRAYER_ID = ? OR $LOCAL_PRAYER_ID = ?) AND ($USER_ID = ? OR $LOCAL_USER_ID = ?)")
                    .whereArgs(prayerId ?: -1, localPrayerId ?: -1, userId ?: -1, localUserId ?: -1)
                    .build()
        }

        fun deleteForPrayerQuery(prayerId: Long?, localPrayerId: Long?): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$PRAYER_ID = ? OR $LOCAL_PRAYER_ID = ?")
                    .whereArgs(prayerId ?: -1, localPrayerId ?: -1)
                    .build()
        }

        /**
         * Deletes the relations of the feed's prayers, matched by remote or local prayer id. The
         * prayers must still be stored when this runs. A null feed id is bound as -1 and deletes
         * nothing.
         */
        fun forFeedQuery(feedId: Long?): DeleteQuery {
            // The shared FROM clause appears in both subqueries, so the feed type and the feed id
            // are bound twice, in that order.
            val feedPrayers = "FROM ${PrayerTable.TABLE_NAME} WHERE ${PrayerTable.TYPE} = ? AND ${PrayerTable.OWNER_ID} = ?"
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$PRAYER_ID IN (SELECT ${CommonColumns.EXTERNAL_ID} $feedPrayers) " +
                            "OR $LOCAL_PRAYER_ID IN (SELECT ${CommonColumns._ID} $feedPrayers)")
                    .whereArgs(PrayerType.FEED.dbValue, feedId ?: -1L, PrayerType.FEED.dbValue, feedId ?: -1L)
                    .build()
        }
    }
}
