/*
 * Fills ContentValues for a Group row, but first keeps unsynced local changes from being replaced
 * by an older clean copy.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.Group
import com.misaren.extensions.booleanOrNull
import com.misaren.extensions.long_
import com.misaren.extensions.put
import java.util.Date

internal class GroupPut : (ContentValues, GroupTable.Companion, Group, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: GroupTable.Companion, model: Group, cursor: Cursor?) {
        // A dirty stored row is only overwritten by a newer or dirty model
        when {
            // The early return leaves values empty. For example, with a stored dirty row at time
            // 100, a clean model at 100 or earlier is skipped, while a model at 101 or a dirty
            // model is written.
            cursor != null && cursor.booleanOrNull(table.DIRTY) == true
                && !model.updatedAt.after(Date(cursor.long_(table.UPDATED_AT)))
                && !model.dirty ->
                return
        }

        values.put(table.NAME, model.name)
        values.put(table.OWNER_LOCAL_ID, model.owner.localId)
        values.put(table.OWNER_ID, model.owner.remoteId)
        values.put(table.UPDATED_AT, model.updatedAt)
        values.put(table.DIRTY, model.dirty)
    }
}
