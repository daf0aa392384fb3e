/*
 * Describes the OfflineActions table, where each row holds a required action name, the remote and
 * local ids of the object it concerns, associated values and a date, and builds the lookup query
 * for those rows.
 */
package com.misaren.db

import com.misaren.datamodel.OfflineActionType
import com.pushtorefresh.storio3.sqlite.queries.Query

class OfflineActionTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "OfflineActions"

        val ACTION = Column("action", "TEXT NOT NULL")
        val OBJECT_REMOTE_ID = Column("object_remote_id", "INTEGER")
        val OBJECT_LOCAL_ID = Column("object_local_id", "INTEGER")
        val ASSOCIATED_IDENTIFIER = Column("associated_identifier", "INTEGER")
        val ASSOCIATED_STRING = Column("associated_string", "TEXT")
        val ASSOCIATED_TYPE = Column("associated_type", "TEXT")
        val DATE = Column("date", "INTEGER")

        override val COLUMNS: List<Column> = listOf(ACTION, OBJECT_REMOTE_ID, OBJECT_LOCAL_ID,
                ASSOCIATED_IDENTIFIER, ASSOCIATED_STRING, ASSOCIATED_TYPE, DATE)

        /**
         * Matches rows for one action whose remote or local id equals the given one; the arguments
         * bind as action, remoteId, localId, the reverse of the parameter order.
         */
        fun ofTypeForObject(action: OfflineActionType, localId: Long?, remoteId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$ACTION = ? AND ($OBJECT_REMOTE_ID = ? OR $OBJECT_LOCAL_ID = ?)")
                    .whereArgs(action.dbValue, remoteId, localId)
                    .build()
        }
    }
}
