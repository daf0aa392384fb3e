/*
 * Keeps grouped push notification rows and builds one query that reads the unviewed rows of an
 * action.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.Query

/**
 * Grouped related push notification objects.
 */

class GroupedPushNotificationTable {

    companion object : TableCompanion() {

        val ACTION = Column("action", "TEXT NOT NULL")
        val IS_UNVIEWED = Column("is_unviewed", "INTEGER NOT NULL")
        val SENDER =Column("sender", "TEXT")
        val MESSAGE = Column("message","TEXT" )
        val RELATED_OBJECT_ID = Column("related_object_id", "INTEGER NOT NULL")
        val RELATED_OBJECT_TITLE = Column("related_object_title", "TEXT NOT NULL")
        val CREATED_AT = Column("created_at","INTEGER NOT NULL")

        override val TABLE_NAME = "GroupedPushNotifications"

        override val COLUMNS = listOf(
            ACTION, IS_UNVIEWED, SENDER, MESSAGE, RELATED_OBJECT_ID,RELATED_OBJECT_TITLE, CREATED_AT)

        /**
         * Builds the filter step by step. For example, a relatedId of 5 gives "is_unviewed = ? AND
         * action = ? AND related_object_id = ?" with args [1, action, 5]. A null relatedId leaves
         * the related object unfiltered. Rows come back in ascending created_at order, oldest
         * first.
         */
        fun unviewedOfAction(action:String, relatedId: Long?):Query{
            var s = "$IS_UNVIEWED = ? AND $ACTION = ?"
            var os = arrayOf<Any?>(1,action)
            if (relatedId!=null){
                s +=" AND $RELATED_OBJECT_ID = ?"
                os += relatedId
            }
            return Query.builder()
                .table(TABLE_NAME)
                .where(s)
                .whereArgs(*os)
                .orderBy(CREATED_AT.name)
                .build()
        }

    }
}
