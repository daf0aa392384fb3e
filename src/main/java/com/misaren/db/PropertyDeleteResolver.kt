/*
 * Deletes a model's row by matching the _id column against the model's _id. The model is cast with
 * as, so a model that is not a DbModel throws ClassCastException.
 */
package com.misaren.db

import com.misaren.datamodel.DbModel
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery

class PropertyDeleteResolver<T : Any>(private val tableName: String): DefaultDeleteResolver<T>() {
    override fun mapToDeleteQuery(model: T): DeleteQuery {
        return DeleteQuery.builder()
            .table(tableName)
            .where("${CommonColumns._ID} = ?")
            .whereArgs((model as DbModel)._id)
            .build()
    }
}
