/*
 * Builds a StorIO SQLite type mapping for T from put and get resolvers bound to one table, plus a
 * PropertyDeleteResolver made from that table's TABLE_NAME. The secondary constructor wraps plain
 * transformer lambdas into those resolvers and gives the optional update match only to the put
 * side.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.pushtorefresh.storio3.sqlite.SQLiteTypeMapping
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

class PutReferenceSQLiteTypeMapping<T : Any, K: TableCompanion>(
    table: K,
    private val putResolver: PropertyPutResolver<T, K>,
    getResolver: PropertyGetResolver<T, K>
) : SQLiteTypeMapping<T>(putResolver, getResolver, PropertyDeleteResolver<T>(table.TABLE_NAME)) {

    constructor(
        table: K,
        putTransformer: (ContentValues, K, T, Cursor?) -> Unit,
        getTransformer: (K, Cursor, Long?) -> T,
        updateMatch: ((UpdateQuery.CompleteBuilder, T) -> UpdateQuery.CompleteBuilder)? = null
    ) : this (
        table, PropertyPutResolver(table, putTransformer, updateMatch), PropertyGetResolver(table, getTransformer)
    )
}
