package com.misaren.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.misaren.datamodel.FeedCommentPermission
import com.misaren.extensions.deleteBlocking
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery

/**
 * Version 23 must match the highest step in onUpgrade, so a new step needs this number raised and
 * a matching line added there.
 */
class DbOpenHelper(private val context: Context) : SQLiteOpenHelper(context, "echo2.db", null, 23) {

    override fun onCreate(db: SQLiteDatabase) {
        Tables.ALL_TABLES.forEach { table ->
            db.execSQL(table.CREATE_TABLE_QUERY)
        }
    }

    /**
     * Steps are cumulative, so a database at version 20 runs the V21, V22 and V23 steps in that
     * order. Later steps rely on earlier ones: V14 adds a column to the subscription table that
     * V13 creates.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 5) performV5Migrations(db)
        if (oldVersion < 6) performV6Migrations(db)
        if (oldVersion < 7) performV7Migrations(db)
        if (oldVersion < 8) performV8Migrations(db)
        if (oldVersion < 9) performV9Migrations(db)
        if (oldVersion < 10) performV10Migrations(db)
        if (oldVersion < 11) performV11Migrations(db)
        if (oldVersion < 12) performV12Migrations(db)
        if (oldVersion < 13) performV13Migrations(db)
        if (oldVersion < 14) performV14Migrations(db)
        if (oldVersion < 15) performV15Migrations(db)
        if (oldVersion < 16) performV16Migrations(db)
        if (oldVersion < 17) performV17Migrations(db)
        if (oldVersion < 18) performV18Migrations(db)
        if (oldVersion < 19) performV19Migrations(db)
        if (oldVersion < 20) performV20Migrations(db)
        if (oldVersion < 21) performV21Migrations(db)
        if (oldVersion < 22) performV22Migrations(db)
        if (oldVersion < 23) performV23Migrations(db)
    }

    /**
     * Deletes the separate database file named echo.db through the Context, then builds every
     * current table in this database.
     */
    private fun performV5Migrations(db: SQLiteDatabase) {
        // Delete the old database file and create all tables from scratch
        context.deleteDatabase("echo.db")
        onCreate(db)
    }

    private fun performV6Migrations(db: SQLiteDatabase) {
        addTable(db, OfflineActionTable)
        alterTableAddColumn(db, PrayerTable, PrayerTable.OWNER_LOCAL_ID)
        alterTableAddColumn(db, PrayerTable, PrayerTable.DIRTY)
        alterTableAddColumn(db, PrayerTable, PrayerTable.UPDATED_AT, "0")
        replaceTable(db, PrayerSharedWithTable, PrayerSharedWithTable.PRAYER_ID, PrayerSharedWithTable.USER_ID)

        replaceTable(db, GroupUserTable, GroupUserTable.GROUP_ID, GroupUserTable.USER_ID)
        replaceTable(db, GroupTable, GroupTable.NAME, GroupTable.OWNER_ID)
    }

    private fun performV7Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, PrayerTable, PrayerTable.PRAYER_FOR)
        alterTableAddColumn(db, PrayerTable, PrayerTable.PRAYER_FOR_IDS)
        alterTableAddColumn(db, PrayerTable, PrayerTable.PRAYER_FOR_LOCAL_IDS)
    }

    /**
     * Reads the prayer table's columns and re-runs the V6 step when OWNER_LOCAL_ID is absent and
     * the V7 step when PRAYER_FOR is absent. When both columns are present, nothing changes.
     */
    private fun performV8Migrations(db: SQLiteDatabase) {
        var hasOwnerLocalId = false
        var hasPrayerFor = false

        val query = "PRAGMA table_info(${PrayerTable.TABLE_NAME})"
        db.rawQuery(query, emptyArray()).use { cursor ->
            while (cursor.moveToNext()) {
                val columnName = cursor.getString(cursor.getColumnIndex("name"))
                if (columnName == PrayerTable.OWNER_LOCAL_ID.name) {
                    hasOwnerLocalId = true
                }
                if (cursor.getString(cursor.getColumnIndex("name")) == PrayerTable.PRAYER_FOR.name) {
                    hasPrayerFor = true
                }
            }
        }

        // Re-run the V6/V7 migrations if their columns are missing
        if (!hasOwnerLocalId) {
            performV6Migrations(db)
        }
        if (!hasPrayerFor) {
            performV7Migrations(db)
        }
    }

    private fun performV9Migrations(db: SQLiteDatabase) {
        db.execSQL(CommentTable.CREATE_TABLE_QUERY)
        db.execSQL(CommentViewTable.CREATE_TABLE_QUERY)
    }

    private fun performV10Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, NotificationTable, NotificationTable.CREATED_AT, "0")
    }

    private fun performV11Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, GroupUserTable, GroupUserTable.ADDED_AT)
        alterTableAddColumn(db, GroupUserTable, GroupUserTable.ADDED_BY_ID)
    }

    private fun performV12Migrations(db: SQLiteDatabase) {
        db.execSQL(GroupedPushNotificationTable.CREATE_TABLE_QUERY)
    }

    private fun performV13Migrations(db: SQLiteDatabase) {
        db.execSQL(FeedTable.CREATE_TABLE_QUERY)
        db.execSQL(SubscriptionTable.CREATE_TABLE_QUERY)
    }

    private fun performV14Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.UPDATED_AT, "0")
    }

    private fun performV15Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, FeedTable, FeedTable.HAS_FOLLOWER_REQUESTS, "0")
        alterTableAddColumn(db, OfflineActionTable, OfflineActionTable.ASSOCIATED_TYPE)
    }

    private fun performV16Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.FEED_TITLE, "''")
    }

    private fun performV17Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_NEW_FOLLOWER)
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_NEW_FOLLOWER_REQUEST)
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_DAILY_FEED_DIGEST)
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_NEW_PRAYER)
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_PRAYER_ANSWERED)
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_NEW_PRAYER_COMMENT)
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_MY_COMMENT_REPLY)
        alterTableAddColumn(db, SubscriptionTable, SubscriptionTable.EVENT_MY_COMMENT_LIKE)
    }

    private fun performV18Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, FeedTable, FeedTable.SLUG, "''")
        alterTableAddColumn(db, FeedTable, FeedTable.AUTH_KEY)
    }

    private fun performV19Migrations(db: SQLiteDatabase) {
        // alterTableAddColumn pastes dbValue into the SQL as it stands, so it must already be a
        // valid SQL literal.
        alterTableAddColumn(db, FeedTable, FeedTable.COMMENT_PERMISSION, FeedCommentPermission.NONE.dbValue)
    }

    private fun performV20Migrations(db: SQLiteDatabase) {
        alterTableAddColumn(db, PrayerTable, PrayerTable.IMAGES, "''")
        // Drops can_manage_billing by rebuilding the subscription table with its remaining known
        // columns.
        alterTableRemoveColumn(db, SubscriptionTable, "can_manage_billing")
    }

    private fun performV21Migrations(db: SQLiteDatabase) {
        // Remove groups that have no external ID
        db.execSQL("DELETE FROM ${GroupTable.TABLE_NAME} WHERE ${CommonColumns.EXTERNAL_ID} IS NULL")
    }

    private fun performV22Migrations(db: SQLiteDatabase) {
        addTable(db, GuidedTable)
    }

    private fun performV23Migrations(db: SQLiteDatabase) {
        addTable(db, FeedSubscriptionInfoTable)
    }

    /**
     * Empties every table in Tables.ALL_TABLES with an unfiltered DeleteQuery through
     * deleteBlocking, which leaves the schema and the database version in place.
     */
    fun resetAllTables(db: StorIOSQLite) {
        Tables.ALL_TABLES.forEach { table ->
            val query = DeleteQuery.builder()
                    .table(table.TABLE_NAME)
                    .build()
            db.deleteBlocking(query)
        }
    }

    private fun addTable(db: SQLiteDatabase, table: TableCompanion) {
        db.execSQL(table.CREATE_TABLE_QUERY)
    }

    private fun alterTableAddColumn(db: SQLiteDatabase, table: TableCompanion, column: Column, default: String? = null) {
        var hasColumn = false
        val query = "PRAGMA table_info(${table.TABLE_NAME})"
        db.rawQuery(query, emptyArray()).use { cursor ->
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("name")) == column.name) {
                    hasColumn = true
                    break
                }
            }
        }
        if (!hasColumn) {
            var query = "ALTER TABLE ${table.TABLE_NAME} ADD COLUMN ${column.name} ${column.type}"
            if (default != null) {
                query += " DEFAULT $default"
            }
            query += ";"
            db.execSQL(query)
        }
    }

    /**
     * Rebuilds a table without one column. It keeps the columns found both in the live table and
     * in table.COLUMNS, minus the named one, so a live column missing from COLUMNS is dropped as
     * well. It creates "<name>2", copies the kept columns, drops the old table and then renames
     * the copy. Dropping first would lose the rows, and renaming first would clash with the old
     * name.
     */
    private fun alterTableRemoveColumn(
        db: SQLiteDatabase,
        table: TableCompanion,
        columnNameToRemove: String
    ) {
        val columnsToKeep = mutableListOf<Column>()
        val query = "PRAGMA table_info(${table.TABLE_NAME})"

        db.rawQuery(query, emptyArray()).use { cursor ->
            while (cursor.moveToNext()) {
                val columnName = cursor.getString(cursor.getColumnIndex("name"))
                val column = table.COLUMNS.find { it.name == columnName }

                if (column != null && columnName != columnNameToRemove) {
                    columnsToKeep.add(column)
                }
            }
        }

        val newTableName = "${table.TABLE_NAME}2"
        db.execSQL(table.createTable(newTableName, columnsToKeep))

        db.execSQL("INSERT INTO $newTableName (${columnsToKeep.joinToString(",")}) SELECT ${columnsToKeep.joinToString(",")} FROM ${table.TABLE_NAME}")

        db.execSQL("DROP TABLE ${table.TABLE_NAME}")
        db.execSQL("ALTER TABLE $newTableName RENAME TO ${table.TABLE_NAME}")
    }

    /**
     * Rebuilds a table from the current schema but copies only existingColumns from the old one,
     * with EXTERNAL_ID added when the table has it. Every other target column gets a filler chosen
     * by its exact type. For GroupTable given NAME and OWNER_ID, the select list is EXTERNAL_ID,
     * name, owner_id, null, 0, null, followed by the filler for _ID.
     */
    private fun replaceTable(db: SQLiteDatabase, table: TableCompanion, vararg existingColumns: Column) {
        val newTableName = "${table.TABLE_NAME}2"
        db.execSQL(table.createTable(newTableName))

        // _ID joins the target list after COLUMNS. Unless it is passed in existingColumns, it gets
        // a filler by its type like any other new column.
        val newTableColumns = table.COLUMNS + CommonColumns._ID
        var finalExistingColumns = existingColumns.toList()
        if (table.COLUMNS.contains(CommonColumns.EXTERNAL_ID) && !finalExistingColumns.contains(CommonColumns.EXTERNAL_ID)) {
            finalExistingColumns += CommonColumns.EXTERNAL_ID
        }
        val finalColumns = newTableColumns.map { column ->
            when {
                finalExistingColumns.contains(column) -> column
                // Only the exact type strings match, so a nullable INTEGER column such as
                // OWNER_LOCAL_ID gets null instead of 0.
                column.type == "INTEGER NOT NULL" -> 0
                column.type == "TEXT NOT NULL" -> "''"
                else -> null
            }
        }

        db.execSQL("INSERT INTO $newTableName (${columnListNameString(newTableColumns)}) SELECT ${columnListNameString(finalColumns)} FROM ${table.TABLE_NAME}")

        db.execSQL("DROP TABLE ${table.TABLE_NAME}")
        db.execSQL("ALTER TABLE $newTableName RENAME TO ${table.TABLE_NAME}")
    }

    /**
     * Renders the select list: a null entry becomes the SQL keyword null, a Column becomes its
     * name, and any other value becomes its text, so 0 and '' appear as literals.
     */
    private fun columnListNameString(columns: List<Any?>): String = columns.joinToString(",") { column ->
        when (column) {
            null -> "null"
            is Column -> column.name
            else -> "$column"
        }
    }
}
