/*
 * Rebuilds a Group from a cursor row. The external id may be null, and the owner is built from
 * optional local and remote ids.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupOwner
import com.misaren.extensions.intOrNull
import com.misaren.extensions.long_
import com.misaren.extensions.longOrNull
import com.misaren.extensions.string
import java.util.Date

internal class GroupFromCursor : (GroupTable.Companion, Cursor, Long?) -> Group {
    /**
     * updatedAt is read as epoch milliseconds. dirty is true only when the column holds exactly 1,
     * so null or any other value gives false.
     */
    override fun invoke(table: GroupTable.Companion, cursor: Cursor, id: Long?) = Group(
        _id = id,
        id = cursor.externalIdOrNull(),
        name = cursor.string(table.NAME),
        owner = GroupOwner(
            cursor.longOrNull(table.OWNER_LOCAL_ID),
            cursor.longOrNull(table.OWNER_ID)),
        updatedAt = Date(cursor.long_(table.UPDATED_AT)),
        dirty = cursor.intOrNull(table.DIRTY) == 1)
}
