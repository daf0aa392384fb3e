/*
 * Describes the Users table, meaning its name and column list, through a companion extending
 * TableCompanion, and builds StorIO queries that select users by email.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.Query

@Suppress("UNUSED")
internal class UserTable {

    companion object : TableCompanion() {

        val FIRST_NAME = Column("first_name", "TEXT")

        val LAST_NAME = Column("last_name", "TEXT")

        val EMAIL = Column("email", "TEXT NOT NULL")

        override val TABLE_NAME = "Users"

        override val COLUMNS = listOf<Column>(
                CommonColumns.EXTERNAL_ID,
                FIRST_NAME,
                LAST_NAME,
                EMAIL
        )

        fun emailsQuery(emails: List<String>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$EMAIL IN (${emails.joinToString(",") { "?" }})")
                    .whereArgs(*emails.toTypedArray())
                    .build()

        }

        fun emailQuery(email: String): Query = Query.builder()
            .table(TABLE_NAME)
            .where("$EMAIL = ?")
            .whereArgs(email)
            .build()
    }
}
