/*
 * Base for each table's companion object: a subclass gives its table name and column list, and
 * inherits DDL generation plus StorIO select and delete queries keyed by the local _id or the
 * external id. CREATE_TABLE_QUERY and ALL_QUERY are recomputed on each read from those two
 * abstract members.
 */
package com.misaren.db

import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query

abstract class TableCompanion {
    abstract val TABLE_NAME: String
    abstract val COLUMNS: List<Column>
    public val CREATE_TABLE_QUERY: String
        get() = createTable(TABLE_NAME)
    public open val ALL_QUERY: Query
        get() = Query.builder().table(TABLE_NAME).build()

    public fun createTable(tableName: String): String = createTable(tableName, COLUMNS)
    fun createTable(tableName: String, columns: List<Column>): String {
        // _id always comes first and is not taken from the column list, so subclasses list only
        // their own columns; a table T with one column a INTEGER gives "CREATE TABLE T (_id
        // column, a INTEGER);".
        var query = "CREATE TABLE " + tableName + " (" +
                CommonColumns._ID.name + " " + CommonColumns._ID.type

        columns.forEach { c -> query += ", ${c.name} ${c.type}" }
        query += ");"

        return query
    }

    fun idQuery(id: Long): Query = Query.builder().table(TABLE_NAME).where("${CommonColumns._ID} = ?")
        .whereArgs(id).build()

    fun externalIdQuery(id: Long): Query = Query.builder().table(TABLE_NAME).where("${CommonColumns.EXTERNAL_ID} = ?")
        .whereArgs(id).build()

    /**
     * A null id is bound as -1, not null, because = NULL never matches in SQL; eitherIdQuery(null,
     * 42) tests external id 42 or _id -1.
     */
    fun eitherIdQuery(localId: Long?, remoteId: Long?): Query = Query.builder().table(TABLE_NAME)
        .where("${CommonColumns._ID} = ? OR ${CommonColumns.EXTERNAL_ID} = ?")
        .whereArgs(localId ?: -1L, remoteId ?: -1L).build()

    /**
     * Both id lists are joined into the SQL text with no bound arguments; an empty list gives IN
     * (), which matches nothing in SQLite, so the other list alone decides.
     */
    fun eitherIdsQuery(localIds: List<Long>, remoteIds: List<Long>): Query = Query.builder().table(TABLE_NAME)
        .where("${CommonColumns._ID} IN (${localIds.joinToString(",")}) OR ${CommonColumns.EXTERNAL_ID} IN (${remoteIds.joinToString(",")})")
        .build()

    fun externalIdsQuery(ids: List<Long>): Query = Query.builder().table(TABLE_NAME)
        .where("${CommonColumns.EXTERNAL_ID} IN (${ids.joinToString(",")})").build()

    fun deleteIdQuery(id: Long): DeleteQuery = DeleteQuery.builder().table(TABLE_NAME).where("${CommonColumns._ID} = ?")
        .whereArgs(id).build()

    fun deleteExternalIdQuery(id: Long): DeleteQuery = DeleteQuery.builder().table(TABLE_NAME)
        .where("${CommonColumns.EXTERNAL_ID} = ?")
        .whereArgs(id).build()

    /**
     * The same -1 rule for null ids as eitherIdQuery applies, with the arguments bound external id
     * first to match the clause order.
     */
    fun deleteEitherIdQuery(localId: Long?, remoteId: Long?): DeleteQuery = DeleteQuery.builder().table(TABLE_NAME)
        .where("${CommonColumns.EXTERNAL_ID} = ? OR ${CommonColumns._ID} = ?")
        .whereArgs(remoteId ?: -1L, localId ?: -1L).build()

    /**
     * Deletes rows whose external id is set but absent from ids; rows with a null external id are
     * never deleted here, and an empty list deletes every row that has one.
     */
    fun deleteNotInSetQuery(ids: List<Long>): DeleteQuery = DeleteQuery.builder().table(TABLE_NAME)
        .where("${CommonColumns.EXTERNAL_ID} IS NOT NULL AND ${CommonColumns.EXTERNAL_ID} NOT IN (${ids.joinToString(",")})")
        .build()
}
