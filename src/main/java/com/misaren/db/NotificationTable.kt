/*
 * Defines the SQLite Notifications table and builds StorIO queries over it. The companion object
 * holds the table name, the column definitions and the column list. It also builds read queries
 * that filter rows by the is_new or is_unviewed flag, by action, and by object or related-object
 * id and type, plus a delete query for a feed. Each filtered read query binds 1 for its flag as
 * the first argument, and every later placeholder and argument must be appended in the same order.
 * Most of the queries sort by external id descending.
 */
package com.misaren.db

import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.ObjectType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query

class NotificationTable {

    companion object : TableCompanion() {
        override val TABLE_NAME: String = "Notifications"

        val ACTION = Column("action", "TEXT NOT NULL")
        val OBJECT_TITLE = Column("object_title", "TEXT NOT NULL")
        val RELATED_OBJECT_TITLE = Column("related_object_title", "TEXT NOT NULL")
        /**
         * Both flags are stored as integers, and the queries below treat the value 1 as set.
         */
        val IS_NEW = Column("is_new", "INTEGER NOT NULL")
        val IS_UNVIEWED = Column("is_unviewed", "INTEGER NOT NULL")
        /**
         * The object and related-object id and type columns are nullable, unlike the title,
         * action, flag and timestamp columns.
         */
        val OBJECT_ID = Column("object_id", "INTEGER")
        val RELATED_OBJECT_ID = Column("related_object_id", "INTEGER")
        val OBJECT_TYPE = Column("object_type", "TEXT")
        val RELATED_OBJECT_TYPE = Column("related_object_type", "TEXT")
        val CREATED_AT = Column("created_at", "INTEGER NOT NULL")

        /**
         * The shared external id column comes first, followed by this table's own columns.
         */
        override val COLUMNS: List<Column> = listOf(
            CommonColumns.EXTERNAL_ID,
            ACTION,
            OBJECT_TITLE,
            RELATED_OBJECT_TITLE,
            IS_NEW,
            IS_UNVIEWED,
            OBJECT_ID,
            RELATED_OBJECT_ID,
            OBJECT_TYPE,
            RELATED_OBJECT_TYPE,
            CREATED_AT
        )

        /**
         * Applies no filter and returns rows with the highest external id first.
         */
        override val ALL_QUERY: Query =
            Query.builder()
                .table(TABLE_NAME)
                .orderBy("${CommonColumns.EXTERNAL_ID} DESC")
                .build()

        /**
         * Selects only rows whose is_new flag equals 1.
         */
        val NEW_QUERY: Query = Query.builder()
            .table(TABLE_NAME)
            .where("$IS_NEW = ?")
            .whereArgs(1)
            .orderBy("${CommonColumns.EXTERNAL_ID} DESC")
            .build()

        private val UNVIEWED_QUERY: Query =
            Query.builder()
                .table(TABLE_NAME)
                .where("$IS_UNVIEWED = ?")
                .whereArgs(1)
                .orderBy("${CommonColumns.EXTERNAL_ID} DESC")
                .build()

        fun newOfActions(
            actions: List<NotificationAction>,
            relatedId: Long? = null
        ): Query {
            // Shadows the parameter so that the stored string values, not the enum entries, are
            // bound.
            val actions = actions.map { it.value }
            // Emits one placeholder per action, so two actions give "action = ? OR action = ?".
            // The parentheses on the next line keep this OR from escaping the AND with the flag.
            val actionWhere = actions.joinToString(" OR ") { "$ACTION = ?" }
            var where = "$IS_NEW = ? AND ($actionWhere)"
            // The flag value 1 is followed by the action values, in the same order as the
            // placeholders.
            var args = arrayOf<Any>(1, *actions.toTypedArray())

            // Appends the clause and its argument last. For actions A and B with relatedId 5, the
            // query is "is_new = ? AND (action = ? OR action = ?) AND related_object_id = ?" with
            // arguments [1, A, B, 5].
            if (relatedId != null) {
                where += " AND $RELATED_OBJECT_ID = ?"
                args += relatedId
            }
            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .orderBy("${CommonColumns.EXTERNAL_ID} DESC")
                .build()

        }

        fun unviewed(
            actions: List<NotificationAction>,
            relatedId: Long
        ): Query {
            val actionValues = actions.map { it.value }
            val actionWhere = actionValues.joinToString(" OR ") { "$ACTION = ?" }
            val where = "$IS_UNVIEWED = ? AND $RELATED_OBJECT_ID = ? AND ($actionWhere)"
            // The argument order of 1, relatedId, then the action values mirrors the where clause.
            // Here relatedId comes before the actions, unlike in newOfActions.
            var args = arrayOf<Any>(1, relatedId, *actionValues.toTypedArray())

            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .orderBy("${CommonColumns.EXTERNAL_ID} DESC")
                .build()

        }

        fun unviewed(
            objectId: Long,
            type: ObjectType
        ): Query {
            // Matches a single object by its type and id, and applies no ordering.
            return Query.builder()
                .table(TABLE_NAME)
                .where("$IS_UNVIEWED = ? AND $OBJECT_TYPE = ? AND $OBJECT_ID = ?")
                .whereArgs(1, type.dbValue, objectId)
                .build()
        }

        fun unviewedForTag(
            tag: String
        ): Query {
            // A tag is matched by its title rather than by id, restricted to rows whose object
            // type is TAG.
            return Query.builder()
                .table(TABLE_NAME)
                .where("$IS_UNVIEWED = ? AND $OBJECT_TYPE = ? AND $OBJECT_TITLE = ?")
                .whereArgs(1, ObjectType.TAG.dbValue, tag)
                .build()
        }

        fun unviewedOfAction(
            action: NotificationAction,
            objectId: Long? = null,
            relatedId: Long? = null
        ): Query {

            // The optional filters are appended objectId first and relatedId second. Each argument
            // is appended alongside its clause so that the placeholders stay aligned.
            var where = "$IS_UNVIEWED = ? AND $ACTION = ?"
            var args = arrayOf<Any>(1, action.value)

            if (objectId != null) {
                where += " AND $OBJECT_ID = ?"
                args += objectId
            }
            if (relatedId != null) {
                where += " AND $RELATED_OBJECT_ID = ?"
                args += relatedId
            }
            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .build()
        }

        fun newOfAction(
            action: NotificationAction,
            relatedId: Long? = null
        ): Query {
            // Works like newOfActions for a single action, without the parenthesized OR group.
            var where = "$IS_NEW = ? AND $ACTION = ?"
            var args = arrayOf<Any>(1, action.value)
            if (relatedId != null) {
                where += " AND $RELATED_OBJECT_ID = ?"
                args += relatedId
            }
            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .orderBy("${CommonColumns.EXTERNAL_ID} DESC")
                .build()
        }

        fun newNotOfActions(
            vararg actions: NotificationAction
        ): Query {
            // Joins the inequalities with AND, so a row must differ from every given action to
            // match.
            val actionWhere = actions.joinToString(" AND ") { "$ACTION != ?" }
            val where = "$IS_NEW = ? AND ($actionWhere)"
            // Binds 1 and then each given action, in the same order as the placeholders.
            val args = arrayOf<Any>(1, *actions)

            return Query.builder()
                .table(TABLE_NAME)
                .where(where)
                .whereArgs(*args)
                .orderBy("${CommonColumns.EXTERNAL_ID} DESC")
                .build()
        }

        /**
         * Deletes the notifications whose object or related object is the feed. A null feed id is
         * bound as -1 and deletes nothing.
         */
        fun forFeedQuery(feedId: Long?): DeleteQuery = DeleteQuery.builder()
            .table(TABLE_NAME)
            .where("($OBJECT_TYPE = ? AND $OBJECT_ID = ?) OR ($RELATED_OBJECT_TYPE = ? AND $RELATED_OBJECT_ID = ?)")
            .whereArgs(ObjectType.FEED.dbValue, feedId ?: -1L, ObjectType.FEED.dbValue, feedId ?: -1L)
            .build()
    }
}
