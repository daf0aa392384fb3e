/*
 * Holds columns shared by several tables: an autoincrement local key and a nullable external id.
 */
package com.misaren.db

class CommonColumns {
    companion object {
        val _ID = Column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL")
        val EXTERNAL_ID = Column("id", "INTEGER")
    }
}
