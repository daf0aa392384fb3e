/*
 * Defines the Aliases table schema with one required email column, and builds a StorIO delete
 * query that removes every row matching a given email.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery

class AliasTable {

    companion object : TableCompanion() {
        override val TABLE_NAME = "Aliases"
        val EMAIL = Column("email", "TEXT NOT NULL")
        override val COLUMNS = listOf(EMAIL)
        fun deleteEmailQuery(email: String) = DeleteQuery.builder().table(TABLE_NAME)
                .where("$EMAIL = ?")
                .whereArgs(email)
                .build()
    }
}
