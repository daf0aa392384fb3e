/*
 * Fills ContentValues for a group membership row and always writes all four id columns, even when
 * they are null.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.GroupUser
import com.misaren.extensions.put

internal class GroupUserPut : (ContentValues, GroupUserTable.Companion, GroupUser, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: GroupUserTable.Companion, model: GroupUser, cursor: Cursor?) {
        values.put(table.GROUP_ID, model.remoteGroupId)
        values.put(table.LOCAL_GROUP_ID, model.localGroupId)
        values.put(table.USER_ID, model.remoteUserId)
        values.put(table.LOCAL_USER_ID, model.localUserId)

        // addedAt and addedById are written only when known, so an update lacking them keeps the
        // stored values. addedAt is stored as epoch milliseconds.
        if (model.addedAt != null) {
            values.put(table.ADDED_AT, model.addedAt!!.time)
        }
        if (model.addedById != null) {
            values.put(table.ADDED_BY_ID, model.addedById)
        }
    }
}
