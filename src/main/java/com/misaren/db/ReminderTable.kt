/*
 * Describes the Reminders SQLite table for the shared TableCompanion helpers and adds queries that
 * select or delete reminders by the object they point at. A reminder names its target through the
 * object id and object type columns, and every query here filters on both.
 */
package com.misaren.db

import com.misaren.datamodel.ObjectType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query

class ReminderTable {
    companion object : TableCompanion() {
        val OBJECT_ID = Column("object_id", "INTEGER")
        val OBJECT_TYPE = Column("object_type", "TEXT")
        val TAG = Column("tag", "TEXT")
        val REMINDER_AT = Column("reminder_at", "INTEGER NOT NULL")
        val REPEAT_TYPE = Column("repeat_type", "TEXT NOT NULL")
        val UPCOMING_OCCURRENCES = Column("upcoming_occurrences", "TEXT NOT NULL")

        override val TABLE_NAME = "Reminders"
        /**
         * This order sets the column order in the generated CREATE TABLE, after the _id column
         * that createTable always puts first.
         */
        override val COLUMNS: List<Column> = listOf(
            CommonColumns.EXTERNAL_ID,
            OBJECT_ID,
            OBJECT_TYPE,
            TAG,
            REMINDER_AT,
            REPEAT_TYPE,
            UPCOMING_OCCURRENCES
        )

        fun prayerQuery(prayerId: Long): Query = Query.builder().table(TABLE_NAME)
            .where("$OBJECT_ID = ? AND $OBJECT_TYPE = ?")
            .whereArgs(prayerId, ObjectType.PRAYER.dbValue).build()

        /**
         * Unlike the prayer-only queries, the type is a parameter here, so the same id under two
         * object types names two different targets.
         */
        fun deleteForObjectQuery(objectType: ObjectType, prayerId: Long): DeleteQuery = DeleteQuery.builder().table(TABLE_NAME)
            .where("$OBJECT_ID = ? AND $OBJECT_TYPE = ?")
            .whereArgs(prayerId, objectType.dbValue).build()

        /**
         * The ids are joined into the SQL text, and only the type is a bound argument; ids [3, 7]
         * give IN (3,7), and an empty list gives IN (), which SQLite accepts and which matches no
         * row.
         */
        fun deleteForPrayersQuery(prayerIds: List<Long>): DeleteQuery = DeleteQuery.builder().table(TABLE_NAME)
            .where("$OBJECT_TYPE = ? AND $OBJECT_ID IN (${prayerIds.joinToString(",")})")
            .whereArgs(ObjectType.PRAYER.dbValue).build()
    }
}
