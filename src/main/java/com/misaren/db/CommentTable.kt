/*
 * Describes the Comments table schema and builds StorIO queries for one group's comments. Each row
 * is tied to its owner by the owner_id and owner_type pair, so every group query filters on both
 * values.
 */
package com.misaren.db

import com.misaren.datamodel.ObjectType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query

class CommentTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "Comments"
        val USER_ID = Column("user_id", "INTEGER NOT NULL")
        val TEXT = Column("text", "TEXT NOT NULL")
        val CREATED_AT = Column("created_at", "INTEGER NOT NULL")
        val UPDATED_AT = Column("updated_at", "INTEGER NOT NULL")
        val OWNER_ID = Column("owner_id", "INTEGER NOT NULL")
        val OWNER_TYPE = Column("owner_type", "TEXT NOT NULL")
        val IS_EMOJI_ONLY = Column("is_emoji_only", "INTEGER NOT NULL")
        val IS_DELETED = Column("is_deleted", "INTEGER NOT NULL")
        /**
         * Unlike the other added columns this one is nullable, so a comment can exist without a
         * parent comment.
         */
        val PARENT_COMMENT_ID = Column("parent_comment_id", "INTEGER")
        val HAD_ERROR_SENDING = Column("had_error_sending", "INTEGER NOT NULL")
        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID, USER_ID, TEXT, CREATED_AT, UPDATED_AT, OWNER_ID,
                OWNER_TYPE, IS_EMOJI_ONLY, IS_DELETED, PARENT_COMMENT_ID, HAD_ERROR_SENDING
        )

        /**
         * Returns only the group's comments whose is_deleted value is 0, ordered by creation time
         * ascending, which is the SQL default direction.
         */
        fun forGroup(groupId: Long): Query = Query.builder()
                .table(TABLE_NAME)
                .where("$OWNER_ID = ? AND $OWNER_TYPE = ? AND $IS_DELETED = ?")
                .whereArgs(groupId, ObjectType.GROUP.dbValue, 0)
                .orderBy(CREATED_AT.name)
                .build()

        /**
         * Unlike forGroup this does not filter on is_deleted, so it also removes the group's
         * comments flagged as deleted.
         */
        fun deleteForGroup(groupId: Long): DeleteQuery = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$OWNER_ID = ? AND $OWNER_TYPE = ?")
                .whereArgs(groupId, ObjectType.GROUP.dbValue)
                .build()

        /**
         * Has no where clause, so it removes every row in the table.
         */
        val DELETE_ALL_QUERY = DeleteQuery.builder()
                .table(TABLE_NAME)
                .build()
    }
}
