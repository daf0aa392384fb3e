/*
 * Describes the CommentViews table schema and builds StorIO lookups for one object's rows.
 * Matching object_id together with object_type keeps a group and a prayer with the same id apart.
 */
package com.misaren.db

import com.misaren.datamodel.ObjectType
import com.pushtorefresh.storio3.sqlite.queries.Query

class CommentViewTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "CommentViews"
        val OBJECT_ID = Column("object_id", "INTEGER NOT NULL")
        val OBJECT_TYPE = Column("object_type", "TEXT NOT NULL")
        val UPDATED_AT = Column("updated_at", "INTEGER NOT NULL")
        override val COLUMNS = listOf(CommonColumns.EXTERNAL_ID, OBJECT_ID, OBJECT_TYPE, UPDATED_AT)

        fun forGroup(groupId: Long): Query = Query.builder()
                .table(TABLE_NAME)
                .where("$OBJECT_ID = ? AND $OBJECT_TYPE = ?")
                .whereArgs(groupId, ObjectType.GROUP.dbValue)
                .build()

        /**
         * Uses the same filter as forGroup but with the prayer type value; neither query sets an
         * order.
         */
        fun forPrayer(prayerId: Long): Query = Query.builder()
                .table(TABLE_NAME)
                .where("$OBJECT_ID = ? AND $OBJECT_TYPE = ?")
                .whereArgs(prayerId, ObjectType.PRAYER.dbValue)
                .build()
    }
}
