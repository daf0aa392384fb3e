/*
 * Builds a model from each cursor row by handing the table companion, the cursor and the _id value
 * read with longOrNull to the supplied transformer.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.extensions.longOrNull
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver

class PropertyGetResolver<T : Any, K : TableCompanion>(private val table: K, private val transformer: (table: K, cursor: Cursor, id: Long?) -> T) : DefaultGetResolver<T>() {
    override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor) =
        transformer(table, cursor, cursor.longOrNull(CommonColumns._ID))
}
