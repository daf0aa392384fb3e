/*
 * Narrows a storio update to the one comment-view row whose object id and object type both match
 * the given view, with both values bound as arguments.
 */
package com.misaren.db

import com.misaren.datamodel.CommentView
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

internal class CommentViewWhere : (UpdateQuery.CompleteBuilder, CommentView) -> UpdateQuery.CompleteBuilder {
    /**
     * A row with the same id but a different type is not touched.
     */
    override fun invoke(query: UpdateQuery.CompleteBuilder, view: CommentView): UpdateQuery.CompleteBuilder =
            query.where("${CommentViewTable.OBJECT_ID} = ? AND ${CommentViewTable.OBJECT_TYPE} = ?")
                    .whereArgs(
                            // id
                            view.objectId,
                            // type
                            view.objectType.dbValue)
}
