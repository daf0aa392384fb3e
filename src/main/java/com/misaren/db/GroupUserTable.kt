/*
 * Stores links between groups and users, where each side of a link may be held as a remote id, a
 * local row id or both. The companion builds StorIO queries that take both ids of a side and match
 * a row when either column equals its argument.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery

class GroupUserTable{
    companion object : TableCompanion() {
        val GROUP_ID = Column("group_id", "INTEGER")
        val LOCAL_GROUP_ID = Column("local_group_id", "INTEGER")
        val USER_ID = Column("user_id", "INTEGER")
        val LOCAL_USER_ID = Column("local_user_id", "INTEGER")
        val ADDED_AT = Column("added_at", "INTEGER")
        val ADDED_BY_ID = Column("added_by_id", "INTEGER")

        override val TABLE_NAME = "GroupUser"

        override val COLUMNS = listOf(GROUP_ID, LOCAL_GROUP_ID, USER_ID, LOCAL_USER_ID, ADDED_AT, ADDED_BY_ID)

        /**
         * Reads the link rows of one group, passing both ids through as given.
         */
        fun forGroup(localGroupId: Long?, remoteGroupId: Long?) =
            Query.builder()
                .table(TABLE_NAME)
                .where("$GROUP_ID = ? OR $LOCAL_GROUP_ID = ?")
                .whereArgs(remoteGroupId, localGroupId)
                .build()

        /**
         * Returns full UserTable rows joined to this group's links by external id or local _id. A
         * null id becomes -1 and then matches only rows holding -1. Observing both tables makes
         * StorIO re-emit when either one changes.
         */
        fun userQuery(localGroupId: Long?, remoteGroupId: Long?) =
            RawQuery.builder()
                .query("SELECT ${UserTable.TABLE_NAME}.* FROM ${UserTable.TABLE_NAME} JOIN $TABLE_NAME ON (${UserTable.TABLE_NAME}.${CommonColumns.EXTERNAL_ID} = $USER_ID OR ${UserTable.TABLE_NAME}.${CommonColumns._ID} = $LOCAL_USER_ID) AND ($GROUP_ID = ? or $LOCAL_GROUP_ID = ?)")
                .args(remoteGroupId ?: -1, localGroupId ?: -1)
                .observesTables(TABLE_NAME, UserTable.TABLE_NAME)
                .build()


        /**
         * Deletes only links where both the group pair and the user pair match, with null ids
         * turned into -1.
         */
        fun deleteRelationQuery(localGroupId: Long?, remoteGroupId: Long?, localUserId: Long?, remoteUserId: Long?) =
            DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("($GROUP_ID = ? OR $LOCAL_GROUP_ID = ?) AND ($USER_ID = ? OR $LOCAL_USER_ID = ?)")
                .whereArgs(remoteGroupId ?: -1, localGroupId ?: -1, remoteUserId ?: -1, localUserId ?: -1)
                .build()

        /**
         * Uses the same filter as deleteRelationQuery, but nulls are passed through without the -1
         * substitution.
         */
        fun forGroupAndUser(localGroupId: Long?, remoteGroupId:Long?, localUserId: Long?, remoteUserId:Long?) =
            Query.builder()
                .table(TABLE_NAME)
                .where("($GROUP_ID = ? OR $LOCAL_GROUP_ID = ?) AND ($USER_ID = ? OR $LOCAL_USER_ID = ?)")
                .whereArgs(remoteGroupId, localGroupId, remoteUserId, localUserId)
                .build()
    }

}
