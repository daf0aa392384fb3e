/*
 * Writes a model into a table as an upsert. performPut derives one UpdateQuery and uses its table
 * and WHERE clause to look up matching rows inside a transaction. It inserts when none match and
 * updates them otherwise. Rows are matched by the optional updateMatch callback; otherwise by _id,
 * or by external id for an ExternalDbModel with no _id yet. ContentValues start with the model's
 * _id and external id, then the transformer fills the table's own columns and receives the
 * existing row on update. For a DbModel, the resolved row id is written back to _id.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.DbModel
import com.misaren.datamodel.ExternalDbModel
import com.misaren.extensions.long_
import com.misaren.extensions.put
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.put.PutResolver
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

class PropertyPutResolver<T : Any, K : TableCompanion>(
    private val table: K,
    private val transformer: (values: ContentValues, table: K, model: T, previousValue: Cursor?) -> Unit,
    private val updateMatch: ((builder: UpdateQuery.CompleteBuilder, model: T) -> UpdateQuery.CompleteBuilder)?) : PutResolver<T>() {

    override fun performPut(storIOSQLite: StorIOSQLite, model: T): PutResult {
        val query = mapToUpdateQuery(model)
        val lowLevel = storIOSQLite.lowLevel()
        // The lookup and the write share one transaction so they commit together. If an exception
        // skips setTransactionSuccessful, endTransaction rolls both back.
        lowLevel.beginTransaction()
        try {
            val previousValue = lowLevel.query(Query.builder()
                .table(query.table())
                .where(query.where())
                .whereArgs(*query.whereArgs().toTypedArray())
                .build())
            // Insert when no row matches, otherwise update the existing row
            val result = previousValue.use {
                if (it.count == 0) {
                    val insertQuery = InsertQuery.builder()
                        .table(table.TABLE_NAME)
                        .build()
                    val insertId = lowLevel.insert(insertQuery, mapToContentValues(model, null))
                    (model as? DbModel)?._id = insertId
                    PutResult.newInsertResult(insertId, insertQuery.table())
                } else {
                    // Moves the cursor to the first match so the transformer and the _id read
                    // below see that row. If several rows match, all are updated but only the
                    // first row's _id is kept.
                    it.moveToFirst()
                    val updated = lowLevel.update(query, mapToContentValues(model, previousValue))
                    (model as? DbModel)?._id = it.long_(CommonColumns._ID)
                    PutResult.newUpdateResult(updated, query.table())
                }
            }
            lowLevel.setTransactionSuccessful()
            return result
        } finally {
            lowLevel.endTransaction()
        }
    }

    private fun mapToUpdateQuery(model: T): UpdateQuery {
        val builder = UpdateQuery.builder()
            .table(table.TABLE_NAME)
        return when {
            updateMatch == null -> {
                // Without updateMatch the model must be a DbModel; otherwise this throws.
                val dbModel = model as? DbModel ?: throw RuntimeException("Invalid model to update: $model")
                if (dbModel._id == null && model is ExternalDbModel) {
                    builder.where("${CommonColumns.EXTERNAL_ID} = ?")
                        .whereArgs(model.id)
                        .build()
                } else {
                    builder.where("${CommonColumns._ID} = ?")
                        .whereArgs(dbModel._id)
                        .build()
                }
            }
            else -> updateMatch.invoke(builder, model).build()
        }
    }

    private fun mapToContentValues(model: T, previousValue: Cursor?): ContentValues {
        val values = ContentValues()
        (model as? DbModel)?.apply {
            // _id and external id are put only when non-null. The transformer runs after them, so
            // it can add or overwrite any column; on insert it gets a null previous row.
            this._id?.let { values.put(CommonColumns._ID, it) }
        }
        ((model as? ExternalDbModel)?.id)?.apply {
            values.put(CommonColumns.EXTERNAL_ID, this)
        }
        transformer(values, table, model, previousValue)
        return values
    }
}
